/*
 * Paints a shared background image under its children, scaled to fill the panel at any size.
 */
package org.jivesoftware.spark.component;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.jivesoftware.resource.Default;

/**
 * A panel painted with the client's secondary background image, stretched to its size.
 */
public class BackgroundPanel extends JPanel {
	private final ImageIcon background = Default.getImageIcon("SECONDARY_BACKGROUND_IMAGE");

	public BackgroundPanel() {
		// Not opaque, so the superclass paint does not fill the background over the image just
		// drawn.
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// When the image resource is missing, the panel shows as transparent.
		if (background != null) {
			g.drawImage(background.getImage(), 0, 0, getWidth(), getHeight(), this);
		}
		super.paintComponent(g);
	}
}
