package cn.talvoria.netcall.plugins.fileTransfer.ui;

import cn.talvoria.smackx.fileTransfer.FileTransferPacketExtension;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.spark.SparkManager;

/**
 * Announces a file put in the file server's pool to its receiver, who fetches it by record id.
 */
public class OfflineSendMessage {

	public static void sendFileMessage(String fullJid, String recordId, long fileSize, String fileName) {
		Message message = new Message(fullJid, Message.Type.chat);
		message.setFrom(SparkManager.getConnection().getUser());
		message.addExtension(new FileTransferPacketExtension(fileName, recordId, fileSize));
		SparkManager.getConnection().sendPacket(message);
	}
}
