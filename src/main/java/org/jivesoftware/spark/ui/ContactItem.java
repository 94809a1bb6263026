/*
 * Row that shows a contact's presence icon, name and status, with the name grey when offline. The
 * JID and name are fixed at construction. updatePresence replaces the whole presence and redraws
 * the three labels. isAvailable reads the stored presence, which ContactGroup uses for sorting and
 * counting.
 */
package org.jivesoftware.spark.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.PresenceManager;

/**
 * One row of the contact list: presence icon, name and status message of a roster contact.
 */
public class ContactItem extends JPanel {

	private static final long serialVersionUID = 1L;

	private final String jid;
	private final String displayName;
	private final JLabel iconLabel = new JLabel();
	private final JLabel displayNameLabel = new JLabel();
	private final JLabel descriptionLabel = new JLabel();
	private Presence presence;

	public ContactItem(String jid, String displayName) {
		this.jid = jid;
		this.displayName = displayName;
		setLayout(new GridBagLayout());
		setOpaque(false);
		displayNameLabel.setText(displayName);
		// The colour comes from the look-and-feel defaults; a missing key gives null, so the label
		// takes its parent's colour.
		descriptionLabel.setForeground((Color) UIManager.get("ContactItemDescription.foreground"));
		add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 10, 2, 5), 0, 0));
		add(displayNameLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		// Only the description column takes extra width, so the icon and name keep their preferred
		// widths.
		add(descriptionLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 5), 0, 0));
		// Starting as unavailable means presence is never null, so isAvailable works before the
		// roster's presence is applied.
		updatePresence(new Presence(Presence.Type.unavailable));
	}

	/**
	 * @return the bare JID of the contact.
	 */
	public String getJID() {
		return jid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Icon getIcon() {
		return iconLabel.getIcon();
	}

	public boolean isAvailable() {
		return presence.isAvailable();
	}

	public void updatePresence(Presence presence) {
		this.presence = presence;
		iconLabel.setIcon(PresenceManager.getIconFromPresence(presence));
		// Status text is shown only for an available presence; an offline presence's status is not
		// shown.
		String status = presence.isAvailable() ? presence.getStatus() : null;
		descriptionLabel.setText(status == null ? "" : status);
		displayNameLabel.setForeground(presence.isAvailable() ? Color.BLACK : Color.GRAY);
	}
}
