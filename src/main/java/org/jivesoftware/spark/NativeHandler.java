package org.jivesoftware.spark;

import java.awt.Window;
import java.io.File;

/**
 * Platform integration registered with the NativeManager: window flashing, opening files, mail and
 * browser.
 */
public interface NativeHandler {

	void flashWindow(Window window);

	void flashWindowStopWhenFocused(Window window);

	void stopFlashing(Window window);

	boolean handleNotification();

	boolean openFile(File file);

	boolean launchEmailClient(String to, String subject);

	boolean launchBrowser(String url);
}
