/*
 * Plain holder of the main window's x, y, width and height, filled and saved by
 * LayoutSettingsManager. A new instance starts at -1, -1 and 280 by 608.
 */
package org.jivesoftware.sparkimpl.plugin.layout;

/**
 * Saved position and size of the main window.
 */
public class LayoutSettings {
	/**
	 * The setters store any value without checks; -1 is the only marker of a position that was
	 * never saved.
	 */
	private int mainWindowX = -1;
	private int mainWindowY = -1;
	private int mainWindowWidth = 280;
	private int mainWindowHeight = 608;

	/** -1 when never saved (the window is then placed by the system). */
	public int getMainWindowX() {
		return mainWindowX;
	}

	public void setMainWindowX(int x) {
		mainWindowX = x;
	}

	public int getMainWindowY() {
		return mainWindowY;
	}

	public void setMainWindowY(int y) {
		mainWindowY = y;
	}

	public int getMainWindowWidth() {
		return mainWindowWidth;
	}

	public void setMainWindowWidth(int width) {
		mainWindowWidth = width;
	}

	public int getMainWindowHeight() {
		return mainWindowHeight;
	}

	public void setMainWindowHeight(int height) {
		mainWindowHeight = height;
	}
}
