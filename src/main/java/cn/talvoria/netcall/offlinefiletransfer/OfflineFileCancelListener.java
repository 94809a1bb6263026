/*
 * Handles an incoming file-transfer cancel. It rejects every panel registered for the sender's
 * bare JID and the named file, removes the matching tray requests, and answers with a result IQ.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.common.NetcallUtil;
import cn.talvoria.smackx.packet.FileTransferCancel;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.SparkManager;

public class OfflineFileCancelListener implements PacketListener{

	public void processPacket(Packet packet) {
		// The cast relies on the filter in OfflineFilePlugin, which lets only FileTransferCancel
		// packets of type GET through.
		FileTransferCancel cancel = (FileTransferCancel)packet;
		InnerPanelManager.getInstance().cancelTransfer(NetcallUtil.getBareJID(cancel.getFrom()) , cancel.getFileName());
		InnerPanelManager.getInstance().removeTrayFileInfo(NetcallUtil.getBareJID(cancel.getFrom()) , cancel.getFileName());
		IQ ret = IQ.createResultIQ(cancel);
		SparkManager.getConnection().sendPacket(ret);
	}

}
