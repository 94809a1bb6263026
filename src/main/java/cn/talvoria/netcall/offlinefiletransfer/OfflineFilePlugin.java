/*
 * A Spark plugin that hooks offline file transfer into the connection. initialize registers IQ
 * providers for three element and namespace pairs. It then adds a listener for offline proxy
 * packets and one for cancel requests, and finally calls OfflineTransferManager to send its
 * offline file packet. shutdown removes the fileproxy provider and both listeners.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.smackx.packet.FileTransferCancel;
import cn.talvoria.smackx.packet.OfflineProxyPacket;
import cn.talvoria.smackx.provider.FileTransferCancelProvider;
import cn.talvoria.smackx.provider.FileTransferPermissionProvider;
import cn.talvoria.smackx.provider.OfflineProxyProvider;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;

public class OfflineFilePlugin implements Plugin {
	/**
	 * Held in fields so that shutdown removes the very same listener instances that initialize
	 * added.
	 */
	private OfflineFileProxyListener proxyListener = new OfflineFileProxyListener();
	private OfflineFileCancelListener cancelListener = new OfflineFileCancelListener();

	public void initialize() {

		// add proxy packet IQProvider
		OfflineProxyProvider opProvider = new OfflineProxyProvider();
		ProviderManager.getInstance().addIQProvider("fileproxy",
				"ng:iq:fileproxy", opProvider);

		// add FileTransferCancel IQProvider
		FileTransferCancelProvider ftcProvider = new FileTransferCancelProvider();
		ProviderManager.getInstance().addIQProvider("iq",
				"ng:iq:filetransfercancel", ftcProvider);
		
		//add FileTransferPermission IQProvider
		FileTransferPermissionProvider fpProvider = new FileTransferPermissionProvider();
		ProviderManager.getInstance().addIQProvider("query", "ng:iq:filetransferpermission" , fpProvider);
		
		// Matches only packets whose parsed class is OfflineProxyPacket or a subclass of it.
		PacketTypeFilter filter = new PacketTypeFilter(OfflineProxyPacket.class);
		SparkManager.getConnection().addPacketListener(proxyListener, filter);

		// add file transfer cancel packet filter
		PacketFilter cancelFilter = new AndFilter(new PacketFilter[] { new IQTypeFilter(IQ.Type.GET) , new PacketTypeFilter(FileTransferCancel.class)});
		// Only GET cancels reach the listener; the reply it sends is a RESULT IQ and so is never
		// matched again.
		SparkManager.getConnection().addPacketListener(cancelListener, cancelFilter);

		// Runs last, after both listeners are in place.
		invokeOfflineFile();
	}

	public void shutdown() {
		ProviderManager.getInstance().removeIQProvider("fileproxy",
				"ng:iq:fileproxy");

		SparkManager.getConnection().removePacketListener(proxyListener);
		SparkManager.getConnection().removePacketListener(cancelListener);
	}

	public boolean canShutDown() {
		return false;
	}

	public void uninstall() {

	}

	private void invokeOfflineFile() {
		OfflineTransferManager.sendOfflineFilePacket();
	}
}
