/*
 * Passes only Message packets whose fileServerFile extension was parsed into a
 * FileTransferPacketExtension; a missing extension comes back null, which fails the instanceof
 * test.
 */
package cn.talvoria.smackx.fileTransfer;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts messages that carry a parsed fileServerFile extension.
 */
public class FileTransferPakcetFilter implements PacketFilter {

	public boolean accept(Packet packet) {
		return packet instanceof Message && packet.getExtension(FileTransferPacketExtension.ELEMENT,
				FileTransferPacketExtension.NAMESPACE) instanceof FileTransferPacketExtension;
	}
}
