/*
 * Wraps JButton so every constructor ends in the same flat styling and a hover listener that shows
 * the border.
 */
package org.jivesoftware.spark.component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A flat button that shows its border only while the pointer is over it. Its tooltip doubles as
 * the preference key that can hide it on the command bar.
 */
public class RolloverButton extends JButton {

	public RolloverButton() {
		decorate();
	}

	public RolloverButton(String text) {
		super(text);
		decorate();
	}

	public RolloverButton(Icon icon) {
		super(icon);
		decorate();
	}

	public RolloverButton(String text, Icon icon) {
		super(text, icon);
		decorate();
	}

	public RolloverButton(Action action) {
		super(action);
		decorate();
	}

	private void decorate() {
		setBorderPainted(false);
		setContentAreaFilled(false);
		setOpaque(false);
		setFocusPainted(false);
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				// A disabled button never shows the border on hover; leaving always hides it, even
				// if the button was disabled in between.
				if (isEnabled()) {
					setBorderPainted(true);
				}
			}

			public void mouseExited(MouseEvent e) {
				setBorderPainted(false);
			}
		});
	}
}
