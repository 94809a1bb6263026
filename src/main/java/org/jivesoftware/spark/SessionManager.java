/*
 * Keeps the session state that LoginDialog hands over once the login succeeds; until
 * initializeSession runs, all getters return null. initializeSession takes the full and bare JID
 * from the authenticated connection and adds a reconnection hook. changePresence is the one path
 * for the user's own presence: it sends the presence when connected, updates the status bar and
 * tells the listeners, in that order.
 */
package org.jivesoftware.spark;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.ui.PresenceListener;

/**
 * Holds the logged-in session: the connection, the user's names and address, and the user's own
 * presence.
 */
public final class SessionManager {

	private XMPPConnection connection;
	private String username;
	private String JID;
	private String bareAddress;

	private final List<PresenceListener> presenceListeners = new CopyOnWriteArrayList<PresenceListener>();

	/**
	 * Called once the connection is authenticated.
	 */
	public void initializeSession(XMPPConnection connection, String username) {
		this.connection = connection;
		this.username = username;
		// After login the connection reports the full JID, including the resource set at login.
		this.JID = connection.getUser();
		// The bare address is cut from the full JID: tom@host/netcall gives tom@host.
		this.bareAddress = StringUtils.parseBareAddress(JID);
		// the login turns Smack's own presence off, so after a reconnection the user's is sent again
		connection.addConnectionListener(new AbstractConnectionListener() {
			public void reconnectionSuccessful() {
				// Reuses the presence shown in the status bar, so the user keeps the status chosen
				// before the connection dropped.
				changePresence(SparkManager.getWorkspace().getStatusBar().getPresence());
			}
		});
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * @return the user's node name as typed at login, e.g. "tom".
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the full JID, e.g. tom@host/resource.
	 */
	public String getJID() {
		return JID;
	}

	/**
	 * @return the JID without resource, e.g. tom@host.
	 */
	public String getBareAddress() {
		return bareAddress;
	}

	/**
	 * Sends the presence, shows it in the status bar and tells the presence listeners.
	 */
	public void changePresence(Presence presence) {
		// While disconnected nothing is sent, yet the status bar and listeners still change, so
		// the shown status can differ from what the server knows.
		if (connection != null && connection.isConnected()) {
			connection.sendPacket(presence);
		}
		// Requires SparkManager's workspace and its status bar to exist.
		SparkManager.getWorkspace().getStatusBar().changeAvailability(presence);
		for (PresenceListener listener : presenceListeners) {
			listener.presenceChanged(presence);
		}
	}

	/**
	 * The list is copy-on-write, so a listener can be added during a notification; it is told from
	 * the next change on.
	 */
	public void addPresenceListener(PresenceListener listener) {
		presenceListeners.add(listener);
	}
}
