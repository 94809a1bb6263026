/*
 * Sends an OfflineStreamIQ set to the server and waits for its reply before touching the proxy,
 * then opens a TCP connection to the proxy and runs a SOCKS5 handshake whose target address is the
 * hash of session id, requestor JID and own JID. It returns the socket's input stream. Timeouts
 * bound only the connect and the handshake; on any failure the socket is closed and the error
 * rethrown.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.smackx.packet.OfflineStreamIQ;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.SyncPacketSend;

/**
 * Client side of the offline-file stream: has the proxy arm a session for the stored file, then
 * connects to the proxy's stream port as a SOCKS5 client (as in XEP-0065) and hands back the
 * file's bytes.
 */
public class OfflineCreateSocks5 {
	/**
	 * Milliseconds, used both for connecting and as the read timeout during the handshake.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	private final XMPPConnection connection;

	public OfflineCreateSocks5(XMPPConnection connection) {
		this.connection = connection;
	}

	/**
	 * @return the file's bytes; closing the stream closes the connection to the proxy
	 */
	public InputStream negotiateIncomingStream(String proxyIP, String proxyPort, String sessionID,
			String ownFullJID, String serverJID, String requestorJID, String md5, String dataString)
			throws Exception {
		OfflineStreamIQ request = new OfflineStreamIQ(sessionID, md5, dataString);
		request.setTo(serverJID);
		request.setType(IQ.Type.SET);
		// Throws if the server answers with an error or not at all, before any socket is opened.
		SyncPacketSend.getReply(connection, request);

		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(proxyIP, Integer.parseInt(proxyPort)), CONNECT_TIMEOUT);
			socket.setSoTimeout(CONNECT_TIMEOUT);
			// Concatenated in the order session id, requestor, own full JID; changing the order
			// changes the address the proxy is asked for.
			connect(socket, StringUtils.hash(sessionID + requestorJID + ownFullJID));
			// Cleared so that slow file data after the handshake does not end a read with a
			// timeout.
			socket.setSoTimeout(0);
			return socket.getInputStream();
		} catch (Exception e) {
			socket.close();
			throw e;
		}
	}

	/** SOCKS5 greeting without authentication, then CONNECT to the digest as domain name. */
	private static void connect(Socket socket, String digest) throws IOException {
		OutputStream out = socket.getOutputStream();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// Greeting: version 5, one method offered, method 0 (no authentication); the reply must
		// select that method.
		out.write(new byte[] { 5, 1, 0 });
		out.flush();
		byte[] choice = new byte[2];
		in.readFully(choice);
		if (choice[0] != 5 || choice[1] != 0) {
			throw new IOException("SOCKS5 proxy refused the greeting");
		}
		byte[] addr = digest.getBytes("UTF-8");
		// Layout is version, command, reserved, address type, length byte, the address, then two
		// port bytes left at zero; a 40-character digest gives a 47-byte request.
		byte[] request = new byte[7 + addr.length];
		request[0] = 5;
		request[1] = 1;
		request[3] = 3;
		request[4] = (byte) addr.length;
		System.arraycopy(addr, 0, request, 5, addr.length);
		out.write(request);
		out.flush();
		byte[] head = new byte[5];
		in.readFully(head);
		// The fifth reply byte is the length of the echoed address, which is followed by two port
		// bytes.
		byte[] reply = new byte[(head[4] & 0xff) + 2];
		in.readFully(reply);
		// Success needs version 5, status 0, the domain-name address type and the same address
		// echoed back.
		if (head[0] != 5 || head[1] != 0 || head[3] != 3
				|| !Arrays.equals(addr, Arrays.copyOf(reply, reply.length - 2))) {
			throw new IOException("SOCKS5 proxy refused the connection (status " + head[1] + ")");
		}
	}
}
