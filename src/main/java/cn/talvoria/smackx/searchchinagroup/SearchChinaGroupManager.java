/*
 * Sends a group search query to the group component of the connection's server and waits for the
 * answer. getChatGroupInfo builds a SearchChinaGroupIQ from the keyword and type, addresses it,
 * marks it as a GET and blocks in SyncPacketSend until the matching reply arrives. It then reads
 * the group list out of that reply. The only state kept is the connection passed to getInstance.
 */
package cn.talvoria.smackx.searchchinagroup;

import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.SyncPacketSend;

/**
 * Searches the group service chinagroup.&lt;domain&gt; for groups by name.
 */
public class SearchChinaGroupManager {
	private final Connection connection;

	private SearchChinaGroupManager(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Returns a new manager on every call; nothing is cached, so two calls with the same
	 * connection give two managers that behave alike.
	 */
	public static SearchChinaGroupManager getInstance(Connection connection) {
		return new SearchChinaGroupManager(connection);
	}

	/**
	 * Groups whose name contains the keyword; empty when none does. Waits for the answer; an error
	 * answer or none within the packet reply timeout throws.
	 */
	public List<ChinaGroupInfo> getChinaGroupInfo(String keyword, String type) throws XMPPException {
		SearchChinaGroupIQ request = new SearchChinaGroupIQ(keyword, type);
		// The component address comes from the server's service name: a service "host" gives
		// "chinagroup.host".
		request.setTo("chinagroup." + connection.getServiceName());
		request.setType(IQ.Type.GET);
		// Blocks the calling thread until the reply comes or the timeout runs out.
		return ((SearchChinaGroupIQ) SyncPacketSend.getReply(connection, request)).getGroups();
	}
}
