/*
 * Toolbar button with small margins, no filled background and no focus, so clicking it leaves the
 * focus in the editor. The shorter constructors pass null for the text or the icon.
 */
package org.jivesoftware.spark.ui;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Flat button of a room's toolbar.
 */
public class ChatRoomButton extends JButton {
	private static final long serialVersionUID = 1L;

	public ChatRoomButton() {
		this(null, null);
	}

	public ChatRoomButton(String text) {
		this(text, null);
	}

	public ChatRoomButton(Icon icon) {
		this(null, icon);
	}

	public ChatRoomButton(String text, Icon icon) {
		super(text, icon);
		setMargin(new Insets(2, 2, 2, 2));
		setContentAreaFilled(false);
		setFocusable(false);
	}
}
