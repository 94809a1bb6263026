/*
 * Callbacks from MainWindow: shutdown while the session closes, and changes in window activation.
 */
package org.jivesoftware;

/**
 * Told when the main window is shut down, activated or deactivated.
 */
public interface MainWindowListener {

	void shutdown();

	void mainWindowActivated();

	void mainWindowDeactivated();
}
