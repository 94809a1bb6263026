// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a native icon made from a Swing icon; getImage gives it back as an AWT image.
package com.jniwrapper.win32.gdi;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class Icon {
	private final Component owner;
	private final javax.swing.Icon icon;

	public Icon(Component owner, javax.swing.Icon icon) {
		this.owner = owner;
		this.icon = icon;
	}

	public Image getImage() {
		BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
				BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(owner, image.getGraphics(), 0, 0);
		return image;
	}
}
