/*
 * A coloured strip with a padded title label across it; callers set the text and font after
 * construction.
 */
package org.jivesoftware.spark.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A header strip with a title, as on top of the tray's message window.
 */
public class ImageTitlePanel extends JPanel {
	private final JLabel titleLabel = new JLabel();

	public ImageTitlePanel() {
		super(new BorderLayout());
		setBackground(new Color(255, 166, 0));
		// The empty border keeps the text 2 pixels from top and bottom and 5 from the sides.
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		add(titleLabel, BorderLayout.CENTER);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public void setTitleFont(Font font) {
		titleLabel.setFont(font);
	}
}
