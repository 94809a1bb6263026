// Stand-in for the maker's IM server (not the real product): one client connection — stream without
// TLS, SASL PLAIN against users.properties, resource bind; stanzas then go to StubServer.
package stub.xmpp;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

final class ClientSession implements Runnable {
	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	private final StubServer srv;
	private final Socket sock;
	private Writer out;
	/** Account node after SASL, full JID after bind. */
	String user, jid;
	/** Last available presence sent without a "to"; null while unavailable. */
	Xml presence;
	boolean closed;

	ClientSession(StubServer srv, Socket sock) {
		this.srv = srv;
		this.sock = sock;
	}

	@Override
	public void run() {
		try {
			Reader in = new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8);
			out = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8));
			XmlPullParser p = open(in);
			while (!closed) {
				int ev = p.next();
				if (ev == XmlPullParser.END_TAG || ev == XmlPullParser.END_DOCUMENT) {
					break;
				}
				if (ev != XmlPullParser.START_TAG) {
					continue;
				}
				Xml x = Xml.read(p);
				if (user == null) {
					if (auth(x)) {
						p = open(in); // stream restart after SASL success
					}
				}
				else if (jid == null) {
					bind(x);
				}
				else {
					srv.stanza(this, x);
				}
			}
		}
		catch (Exception e) {
			// connection lost or broken XML: treated as a disconnect
		}
		finally {
			srv.closed(this);
			kill();
		}
	}

	/** Reads the client's stream header and answers with ours and the features of the current state. */
	private XmlPullParser open(Reader in) throws Exception {
		XmlPullParser p = new MXParser();
		p.setInput(in);
		while (p.next() != XmlPullParser.START_TAG) {
			// skip prolog
		}
		String features = user == null
				? "<mechanisms xmlns=\"" + SASL + "\"><mechanism>PLAIN</mechanism></mechanisms>"
				: "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>";
		send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\" "
				+ "xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + srv.getDomain() + "\" id=\""
				+ UUID.randomUUID().toString().substring(0, 8) + "\" version=\"1.0\"><stream:features>" + features
				+ "</stream:features>");
		return p;
	}

	/** SASL PLAIN: authzid NUL authcid NUL password. */
	private boolean auth(Xml x) {
		String u = null;
		if ("auth".equals(x.name) && "PLAIN".equals(x.attr("mechanism"))) {
			try {
				String[] f = new String(Base64.getDecoder().decode(x.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
				// f[0], the authorization identity, is never checked here, whereas RFC 4616 has
				// the server refuse a non-empty one that the authenticated user may not act as.
				if (f.length == 3 && srv.checkPassword(f[1].toLowerCase(), f[2])) {
					u = f[1].toLowerCase();
				}
			}
			catch (IllegalArgumentException e) {
				// bad base64: refused below
			}
		}
		if (u == null) {
			send("<failure xmlns=\"" + SASL + "\"><not-authorized/></failure>");
			return false;
		}
		user = u;
		send("<success xmlns=\"" + SASL + "\"/>");
		return true;
	}

	private void bind(Xml x) {
		Xml b = "iq".equals(x.name) && "set".equals(x.attr("type")) ? x.child("bind") : null;
		if (b == null) {
			send(StubServer.error(x, 401).toString());
			return;
		}
		String res = b.childText("resource");
		srv.bind(this, user + "@" + srv.getDomain() + "/" + (res.isEmpty() ? UUID.randomUUID().toString().substring(0, 6) : res));
		Xml r = StubServer.result(x);
		r.attr("from", null);
		r.add(Xml.ns("bind", "urn:ietf:params:xml:ns:xmpp-bind")).el("jid", jid);
		send(r.toString());
	}

	void send(Xml x) {
		send(x.toString());
	}

	synchronized void send(String s) {
		if (closed || out == null) {
			return;
		}
		try {
			out.write(s);
			out.flush();
		}
		catch (IOException e) {
			closed = true;
		}
	}

	void kill() {
		send("</stream:stream>");
		closed = true;
		try {
			sock.close();
		}
		catch (IOException e) {
			// already closed
		}
	}
}
