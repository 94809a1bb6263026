/*
 * Static helpers: one finds a contact's best resource through the connection's roster, the other
 * maps a presence to one of four icons by availability and mode.
 */
package org.jivesoftware.spark;

import javax.swing.Icon;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.packet.Presence;

/**
 * Presence look-ups on the roster and the icon shown for a presence.
 */
public class PresenceManager {

	private PresenceManager() {
	}

	/**
	 * @return the full JID of the contact's best available resource; the bare JID while the contact
	 *         is offline.
	 */
	public static String getFullyQualifiedJID(String jid) {
		// Needs a logged-in connection, since the roster is read from it.
		return SparkManager.getConnection().getRoster().getPresence(jid).getFrom();
	}

	public static Icon getIconFromPresence(Presence presence) {
		if (!presence.isAvailable()) {
			return SparkRes.getImageIcon("OFFLINE_IMAGE");
		}
		Presence.Mode mode = presence.getMode();
		// Away and extended away share one icon; chat, available and no mode at all fall through
		// to the main image.
		if (mode == Presence.Mode.away || mode == Presence.Mode.xa) {
			return SparkRes.getImageIcon("MESSAGE_AWAY");
		}
		if (mode == Presence.Mode.dnd) {
			return SparkRes.getImageIcon("MESSAGE_DND");
		}
		return SparkRes.getImageIcon("MAIN_IMAGE");
	}
}
