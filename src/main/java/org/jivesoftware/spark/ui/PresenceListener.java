/*
 * Callback for changes to the user's own presence, given the new presence.
 */
package org.jivesoftware.spark.ui;

import org.jivesoftware.smack.packet.Presence;

/**
 * Told each time the user's own presence is changed through the SessionManager.
 */
public interface PresenceListener {

	void presenceChanged(Presence presence);
}
