/*
 * Gives the rest of the client one static place to reach the logged-in session and its managers.
 * The session, user, native and vCard managers are created once, when the class is first used, and
 * live for the whole run. The other getters hand back the singletons of their own classes.
 * UserManager and VCardManager call back through here, so getters that need the connection assume
 * a connected session.
 */
package org.jivesoftware.spark;

import java.io.File;

import cn.talvoria.netcall.base.ContactManager;

import org.jivesoftware.MainWindow;
import org.jivesoftware.Spark;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.ui.ContactList;

/**
 * Static access to the parts of the logged-in client.
 */
public final class SparkManager {

	private static final SessionManager sessionManager = new SessionManager();
	private static final UserManager userManager = new UserManager();
	private static final NativeManager nativeManager = new NativeManager();
	private static final VCardManager vcardManager = new VCardManager();

	private SparkManager() {
	}

	public static XMPPConnection getConnection() {
		return sessionManager.getConnection();
	}

	public static SessionManager getSessionManager() {
		return sessionManager;
	}

	public static MainWindow getMainWindow() {
		return MainWindow.getInstance();
	}

	public static Workspace getWorkspace() {
		return Workspace.getInstance();
	}

	public static ChatManager getChatManager() {
		return ChatManager.getInstance();
	}

	public static org.jivesoftware.spark.filetransfer.SparkTransferManager getTransferManager() {
		return org.jivesoftware.spark.filetransfer.SparkTransferManager.getInstance();
	}

	public static UserManager getUserManager() {
		return userManager;
	}

	public static NativeManager getNativeManager() {
		return nativeManager;
	}

	public static VCardManager getVCardManager() {
		return vcardManager;
	}

	public static ContactList getContactList() {
		return getWorkspace().getContactList();
	}

	public static ContactManager getContactManager() {
		return ContactManager.getInstance();
	}

	/**
	 * @return the logged-in user's own folder, &lt;user home&gt;/user/&lt;bare JID&gt;, created when missing.
	 */
	public static File getUserDirectory() {
		// Uses the session's current bare address, so it names the folder of whoever is logged in
		// now; for example, alice@host gives <user home>/user/alice@host.
		File userDirectory = new File(Spark.getSparkUserHome(), "user/" + sessionManager.getBareAddress());
		// mkdirs runs on every call and its result is ignored, so an existing folder is fine and a
		// failure surfaces only when the caller writes there.
		userDirectory.mkdirs();
		return userDirectory;
	}
}
