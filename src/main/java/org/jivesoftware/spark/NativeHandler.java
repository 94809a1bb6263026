/*
 * Contract for platform hooks; openFile returns whether the handler managed to open the file.
 */
package org.jivesoftware.spark;

import java.awt.Window;
import java.io.File;

/**
 * Platform integration registered with the NativeManager: window flashing and opening files.
 */
public interface NativeHandler {

	void flashWindow(Window window);

	void stopFlashing(Window window);

	boolean openFile(File file);
}
