/*
 * Registers a parser for the "vote" extension in namespace "ng:x:vote" and attaches a
 * VoteMessageListener for messages that carry it. All of this happens once, in the private
 * constructor of a lazily created singleton. The listener is attached to the connection that
 * SparkManager.getConnection returns at the first getInstance call.
 */
package cn.talvoria.netcall.vote;

import cn.talvoria.smackx.provider.VoteMessageProvider;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.SparkManager;

public class VoteManager {

	private static VoteManager instance;
	private static final Object LOCK = new Object();
	
	private VoteManager() {
		
	     ProviderManager.getInstance().addExtensionProvider("vote", "ng:x:vote",
	                new VoteMessageProvider());

		PacketFilter messageFilter = new PacketTypeFilter(Message.class);
		PacketFilter extensionFilter = new PacketExtensionFilter(
				"vote", "ng:x:vote");
		// Only packets that are Message instances and also carry the vote extension pass this
		// filter and reach the listener.
		PacketFilter andFilter = new AndFilter(messageFilter, extensionFilter);
		SparkManager.getConnection().addPacketListener(new VoteMessageListener(),
				andFilter);
	}
	
	public static VoteManager getInstance() {
		// Creation happens under LOCK, so concurrent first calls construct the manager, and
		// therefore register the listener, just once.
		synchronized (LOCK) {
			if (null == instance) {
				instance = new VoteManager();
				return instance;
			}
		}
		return instance;
	}
}
