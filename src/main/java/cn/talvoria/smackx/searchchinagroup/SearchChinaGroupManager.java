package cn.talvoria.smackx.searchchinagroup;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.SyncPacketSend;

/**
 * Searches the group service chinagroup.&lt;domain&gt; for groups by name.
 */
public class SearchChinaGroupManager {
	private static final Map<Connection, SearchChinaGroupManager> instances = new WeakHashMap<Connection, SearchChinaGroupManager>();

	private final Connection connection;

	private SearchChinaGroupManager(Connection connection) {
		this.connection = connection;
	}

	public static synchronized SearchChinaGroupManager getInstance(Connection connection) {
		SearchChinaGroupManager manager = instances.get(connection);
		if (manager == null) {
			manager = new SearchChinaGroupManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	/**
	 * Groups whose name contains the keyword; empty when none does. Waits for the answer; an error
	 * answer or none within the packet reply timeout throws.
	 */
	public List<ChinaGroupInfo> getChinaGroupInfo(String keyword, String type) throws XMPPException {
		SearchChinaGroupIQ request = new SearchChinaGroupIQ(keyword, type);
		request.setTo("chinagroup." + connection.getServiceName());
		request.setType(IQ.Type.GET);
		return ((SearchChinaGroupIQ) SyncPacketSend.getReply(connection, request)).getGroups();
	}
}
