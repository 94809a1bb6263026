/*
 * Holds static helpers for scaling icons, fetching system file icons and centring windows.
 */
package org.jivesoftware.spark.util;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

/**
 * Image and window helpers.
 */
public final class GraphicUtils {
	public static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
	public static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

	private GraphicUtils() {
	}

	/** The icon shrunk or grown to fit inside width x height, keeping its proportions. */
	public static ImageIcon scaleImageIcon(ImageIcon icon, int height, int width) {
		int w = icon.getIconWidth();
		int h = icon.getIconHeight();
		// Unknown or non-positive sizes return the icon unchanged.
		if (w <= 0 || h <= 0 || width <= 0 || height <= 0) {
			return icon;
		}
		// The smaller ratio keeps both sides inside the box, e.g. 200x100 into 50x50 gives 0.25,
		// so 50x25.
		double ratio = Math.min((double) width / w, (double) height / h);
		// Each side is at least one pixel.
		return scale(icon, Math.max(1, (int) (h * ratio)), Math.max(1, (int) (w * ratio)));
	}

	/** The icon drawn at exactly width x height. */
	public static ImageIcon scale(ImageIcon icon, int height, int width) {
		// Height comes before width in the parameters but after it in getScaledInstance.
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}

	/** The system's icon for the file's type. */
	public static Icon getIcon(File file) {
		return FileSystemView.getFileSystemView().getSystemIcon(file);
	}

	public static void centerWindowOnScreen(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		// Clamped at 0 so a window larger than the screen keeps its top-left corner visible.
		window.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
	}
}
