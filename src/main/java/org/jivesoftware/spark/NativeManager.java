/*
 * Passes native calls to the registered handlers: flashing calls go to every handler in order,
 * while openFile stops at the first handler that succeeds. The copy-on-write list lets handlers
 * register while a call is iterating.
 */
package org.jivesoftware.spark;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands native calls to the registered NativeHandlers.
 */
public class NativeManager {

	private final List<NativeHandler> nativeHandlers = new CopyOnWriteArrayList<NativeHandler>();

	public void addNativeHandler(NativeHandler nativeHandler) {
		nativeHandlers.add(nativeHandler);
	}

	public void flashWindow(Window window) {
		for (NativeHandler handler : nativeHandlers) {
			handler.flashWindow(window);
		}
	}

	public void stopFlashing(Window window) {
		for (NativeHandler handler : nativeHandlers) {
			handler.stopFlashing(window);
		}
	}

	/**
	 * @return true once a handler has opened the file; false when none could (or none is registered).
	 */
	public boolean openFile(File file) {
		for (NativeHandler handler : nativeHandlers) {
			if (handler.openFile(file)) {
				return true;
			}
		}
		return false;
	}
}
