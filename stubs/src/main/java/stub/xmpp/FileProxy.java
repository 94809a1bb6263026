// Stand-in for the maker's IM server (not the real product): the offline-file proxy proxy.D — files
// kept for a recipient under offline/<bare jid>/<dataString>.data + .properties, listed by
// ng:iq:fileproxy, rejected/cancelled by ng:iq:filetransfercancel, and served once through a
// SOCKS5-style stream port after ng:iq:offlinestream armed the session.
package stub.xmpp;

import static stub.xmpp.StubServer.bare;
import static stub.xmpp.StubServer.error;
import static stub.xmpp.StubServer.result;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

final class FileProxy {
	private static final String CANCEL = "ng:iq:filetransfercancel";
	final String jid;
	private final StubServer srv;
	private final File dir;
	private ServerSocket server;
	private long seq;
	/** SOCKS5 address (hex SHA-1) → {recipient bare JID, dataString} */
	private final Map<String, String[]> armed = new ConcurrentHashMap<>();

	FileProxy(StubServer srv) {
		this.srv = srv;
		jid = "proxy." + srv.getDomain();
		dir = new File(srv.dataDir, "offline");
	}

	void start(InetAddress bind, int port) throws IOException {
		server = new ServerSocket(port, 50, bind);
		new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket c = server.accept();
					new Thread(() -> serve(c), "proxy-stream").start();
				}
				catch (IOException e) {
					// closed
				}
			}
		}, "proxy-accept").start();
	}

	int getPort() {
		return server.getLocalPort();
	}

	void stop() throws IOException {
		server.close();
	}

	static String hex(String algorithm, byte[] data) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance(algorithm).digest(data)) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	String store(String to, String from, File f, String desc) throws IOException {
		String id = "f" + System.currentTimeMillis() + "_" + seq++;
		File d = new File(dir, to);
		d.mkdirs();
		byte[] data = Files.readAllBytes(f.toPath());
		Files.write(new File(d, id + ".data").toPath(), data);
		Properties p = new Properties();
		p.setProperty("fileName", f.getName());
		p.setProperty("fileSize", String.valueOf(data.length));
		p.setProperty("fileDesc", desc == null ? "" : desc);
		p.setProperty("initiator", from);
		p.setProperty("md5", hex("MD5", data));
		try (Writer w = new OutputStreamWriter(Files.newOutputStream(new File(d, id + ".properties").toPath()), StandardCharsets.UTF_8)) {
			p.store(w, null);
		}
		return id;
	}

	private static Properties meta(File props) {
		Properties p = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(props), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		catch (IOException e) {
			return null;
		}
		return p;
	}

	/** Stored files of a recipient, sorted by dataString. */
	private File[] files(String recipient) {
		File[] f = new File(dir, recipient).listFiles((d, n) -> n.endsWith(".properties"));
		f = f == null ? new File[0] : f;
		Arrays.sort(f);
		return f;
	}

	private static String id(File props) {
		return props.getName().replaceAll("\\.properties$", "");
	}

	/** The recipient's file named by the request's dataString (the client always sends it); optionally only from one sender. */
	private File find(String recipient, Xml q, String sender) {
		File f = new File(dir, recipient + "/" + q.childText("dataString") + ".properties");
		Properties p = f.isFile() ? meta(f) : null;
		return p != null && (sender == null || bare(p.getProperty("initiator")).equals(sender)) ? f : null;
	}

	private static void delete(File props) {
		new File(props.getParentFile(), id(props) + ".data").delete();
		props.delete();
	}

	void handle(ClientSession s, Xml x) {
		if (!"iq".equals(x.name) || !StubServer.isRequest(x)) {
			return;
		}
		List<Xml> kids = x.children(null);
		Xml q = kids.isEmpty() ? new Xml("none") : kids.get(0);
		String ns = String.valueOf(q.attr("xmlns")), b = bare(s.jid);
		Xml res = result(x);
		switch (ns) {
		case "ng:iq:fileproxy": {
			Xml fp = res.add(Xml.ns("fileproxy", ns));
			fp.add("hostinfo").el("proxyJID", jid).el("proxyIP", srv.settings.getProperty("proxy.ip")).el("proxyPort", getPort());
			for (File f : files(b)) {
				Properties p = meta(f);
				fp.add("file").el("fileName", p.getProperty("fileName")).el("fileSize", p.getProperty("fileSize"))
						.el("fileDesc", p.getProperty("fileDesc")).el("initiator", p.getProperty("initiator"))
						.el("md5", p.getProperty("md5")).el("dataString", id(f));
			}
			break;
		}
		case CANCEL: {
			File own = find(b, q, null);
			if (own != null) { // the recipient rejects
				delete(own);
				break;
			}
			File[] recipients = dir.listFiles(File::isDirectory);
			File sent = null;
			for (File r : recipients == null ? new File[0] : recipients) {
				sent = sent != null ? sent : find(r.getName(), q, b);
			}
			if (sent == null) {
				s.send(error(x, 404));
				return;
			}
			Properties p = meta(sent);
			delete(sent);
			for (ClientSession c : srv.sessionsOf(sent.getParentFile().getName(), false)) { // the sender cancelled
				Xml iq = new Xml("iq").attr("type", "get").attr("id", "cancel" + seq++).attr("from", b).attr("to", c.jid);
				iq.add(Xml.ns("iq", CANCEL)).el("cancel", "true").el("fileName", p.getProperty("fileName"))
						.el("md5", p.getProperty("md5")).el("dataString", id(sent));
				c.send(iq);
			}
			break;
		}
		case "ng:iq:offlinestream": {
			File f = find(b, q, null);
			if (f == null || q.attr("sid") == null) {
				s.send(error(x, 404));
				return;
			}
			String key = hex("SHA-1", (q.attr("sid") + meta(f).getProperty("initiator") + s.jid).getBytes(StandardCharsets.UTF_8));
			armed.put(key, new String[] { b, id(f) });
			break;
		}
		default:
			s.send(error(x, 503));
			return;
		}
		s.send(res);
	}

	/** SOCKS5: greeting 05 n methods → 05 00; CONNECT 05 01 00 03 len addr port → reply, file bytes, close. */
	private void serve(Socket c) {
		try (Socket sock = c) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			if (in.read() != 5) {
				return;
			}
			in.readFully(new byte[in.read()]);
			// The method list read just before is never looked at: the answer always selects 00,
			// no authentication, whereas RFC 1928 has the server answer FF when the client offered
			// no acceptable method.
			out.write(new byte[] { 5, 0 });
			byte[] h = new byte[4];
			in.readFully(h);
			byte[] addr = new byte[in.read()];
			in.readFully(addr);
			in.readFully(new byte[2]);
			String[] f = h[1] == 1 && h[3] == 3 ? armed.remove(new String(addr, StandardCharsets.US_ASCII)) : null;
			byte[] reply = new byte[addr.length + 7];
			reply[0] = 5;
			reply[1] = (byte) (f == null ? 4 : 0);
			reply[3] = 3;
			reply[4] = (byte) addr.length;
			System.arraycopy(addr, 0, reply, 5, addr.length);
			out.write(reply);
			if (f == null) {
				return;
			}
			File props = new File(dir, f[0] + "/" + f[1] + ".properties");
			Files.copy(new File(dir, f[0] + "/" + f[1] + ".data").toPath(), out);
			out.flush();
			synchronized (srv) {
				delete(props);
			}
		}
		catch (IOException e) {
			// client went away: the file stays stored
		}
	}
}
