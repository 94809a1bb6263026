/*
 * Pairs a status label with a presence mode, and takes its icon from the presence it builds.
 */
package org.jivesoftware.spark.ui.status;

import javax.swing.JLabel;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.PresenceManager;

/**
 * One status the user can choose in the status bar: its text is the label and the status message of
 * the presence sent.
 */
public class StatusItem extends JLabel {

	private static final long serialVersionUID = 1L;

	private final Presence.Mode mode;

	public StatusItem(String text, Presence.Mode mode) {
		this.mode = mode;
		setText(text);
		setIcon(PresenceManager.getIconFromPresence(getPresence()));
	}

	/**
	 * @return a new presence for this status, so the caller may change it before sending.
	 */
	public Presence getPresence() {
		// Type available, status message equal to the label, priority 1, and this item's mode.
		return new Presence(Presence.Type.available, getText(), 1, mode);
	}

	Presence.Mode getMode() {
		return mode;
	}
}
