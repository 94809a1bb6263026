/*
 * Wraps a connection to send one empty FileServerInfoPacket get to the server's service name and
 * return the parsed answer.
 */
package cn.talvoria.smackx.manager;

import cn.talvoria.smackx.packet.FileServerInfoPacket;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.SyncPacketSend;

/**
 * Asks the XMPP server which HTTP file server the client uses.
 */
public class FileServerManager {
	private final Connection connection;

	private FileServerManager(Connection connection) {
		this.connection = connection;
	}

	public static FileServerManager getInstance(Connection connection) {
		// Nothing is cached: each call builds a new manager holding the given connection.
		return new FileServerManager(connection);
	}

	/**
	 * Waits for the answer; an error answer or none within the packet reply timeout throws.
	 */
	public FileServerInfoPacket getFileServerInfo() throws XMPPException {
		FileServerInfoPacket request = new FileServerInfoPacket();
		request.setTo(connection.getServiceName());
		request.setType(IQ.Type.GET);
		// The cast holds only while the reply is parsed by FileServerInfoPacket.Provider; a reply
		// parsed into another IQ class would raise ClassCastException.
		return (FileServerInfoPacket) SyncPacketSend.getReply(connection, request);
	}
}
