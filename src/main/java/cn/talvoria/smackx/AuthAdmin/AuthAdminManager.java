/*
 * Wraps a connection and sends a blocking AuthAdminIQ get to the server's service name, returning
 * the parsed admin flag.
 */
package cn.talvoria.smackx.AuthAdmin;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.SyncPacketSend;

/**
 * Asks the XMPP server whether a user is an administrator.
 */
public class AuthAdminManager {
	private final Connection connection;

	private AuthAdminManager(Connection connection) {
		this.connection = connection;
	}

	public static AuthAdminManager getInstance(Connection connection) {
		// Each call builds a new manager; nothing is cached per connection.
		return new AuthAdminManager(connection);
	}

	/**
	 * Waits for the answer; an error answer or none within the packet reply timeout throws.
	 */
	public boolean authAdmin(String username) throws XMPPException {
		AuthAdminIQ request = new AuthAdminIQ(username);
		request.setTo(connection.getServiceName());
		request.setType(IQ.Type.GET);
		// The cast holds when the reply was parsed by AuthAdminIQ.Provider; a reply without an
		// admin field gives false.
		return ((AuthAdminIQ) SyncPacketSend.getReply(connection, request)).isAdmin();
	}
}
