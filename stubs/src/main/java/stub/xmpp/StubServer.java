// Stand-in for the maker's IM server (not the real product): accounts, sessions, routing, rosters and
// subscriptions, presence, offline messages, vCards, server disco and the maker's host-level IQs.
// Group service chinagroup.D: GroupService; offline-file proxy proxy.D: FileProxy.
package stub.xmpp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Runs a small XMPP server: start merges the default settings with settings.properties, loads
 * users.properties, and starts the group service, the file proxy and an accept thread that gives
 * each socket its own ClientSession thread, so start must come before any other call. The
 * synchronized stanza method stamps the sender and routes by target domain to the group service,
 * the proxy, or the local IQ, message and presence handlers. Rosters load lazily from
 * rosters/<user>.xml and are rewritten on each change. Messages and subscription requests for
 * accounts with no available session are saved as files under offline/<bare JID> and sent in
 * file-name order after the next initial presence.
 */
public class StubServer {
	static final String ROSTER = "jabber:iq:roster", DISCO_INFO = "http://jabber.org/protocol/disco#info",
			DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
	private static final String DEFAULT_SETTINGS = "# Settings of the IM-server stand-in\n"
			+ "domain=localhost\nbind=127.0.0.1\nproductname=i6\nadmins=\n"
			+ "fileserver.ip=127.0.0.1\nfileserver.port=8080\nfileserver.appKey=netcall\nfileserver.appSecret=netcall-secret\n"
			+ "groupfile.ip=127.0.0.1\ngroupfile.port=27017\ngroupfile.username=\ngroupfile.password=\ngroupfile.database=\n"
			+ "group.spaceuse=false\ngroup.singlefilesize=10485760\nproxy.ip=127.0.0.1\nproxy.port=0\n";

	final File dataDir;
	final Properties settings = new Properties();
	/** user node → {password, name, nickname} */
	final Map<String, String[]> users = new LinkedHashMap<>();
	private final Map<String, Map<String, Xml>> rosters = new HashMap<>();
	private final List<ClientSession> sessions = new ArrayList<>();
	private int port;
	private String domain;
	private ServerSocket server;
	GroupService groups;
	FileProxy proxy;
	private long seq;

	public StubServer(int port, File dataDir) {
		this.port = port;
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(Integer.parseInt(args[0]), new File(args[1]));
		s.start();
		System.out.println("IM-server stand-in: domain " + s.getDomain() + ", port " + s.getPort() + ", proxy stream port "
				+ s.proxy.getPort());
	}

	public void start() throws IOException {
		dataDir.mkdirs();
		File sf = new File(dataDir, "settings.properties"), uf = new File(dataDir, "users.properties");
		if (!sf.exists()) {
			Files.write(sf.toPath(), DEFAULT_SETTINGS.getBytes(StandardCharsets.ISO_8859_1));
		}
		if (!uf.exists()) {
			Files.write(uf.toPath(), "# user=password|name|nickname\n".getBytes(StandardCharsets.UTF_8));
		}
		settings.load(new java.io.StringReader(DEFAULT_SETTINGS));
		try (FileInputStream in = new FileInputStream(sf)) {
			settings.load(in);
		}
		Properties up = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(uf), StandardCharsets.UTF_8)) {
			up.load(in);
		}
		for (String u : up.stringPropertyNames()) {
			String[] f = Arrays.copyOf(up.getProperty(u).split("\\|", -1), 3);
			users.put(u.toLowerCase(), f);
		}
		domain = settings.getProperty("domain").toLowerCase();
		InetAddress bind = InetAddress.getByName(settings.getProperty("bind"));
		groups = new GroupService(this);
		proxy = new FileProxy(this);
		proxy.start(bind, Integer.parseInt(settings.getProperty("proxy.port")));
		server = new ServerSocket(port, 50, bind);
		port = server.getLocalPort();
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket c = server.accept();
					new Thread(new ClientSession(this, c), "xmpp-" + c.getPort()).start();
				}
				catch (IOException e) {
					// server closed
				}
			}
		}, "xmpp-accept");
		t.start();
	}

	public int getPort() {
		return port;
	}

	public String getDomain() {
		return domain;
	}

	public void stop() throws IOException {
		server.close();
		proxy.stop();
		for (ClientSession s : new ArrayList<>(sessions)) {
			closed(s);
			s.send("<stream:error><system-shutdown xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>");
			s.kill();
		}
	}

	/** Puts a file into the recipient's offline store of proxy.D; returns its dataString. */
	public String storeOfflineFile(String toBareJid, String fromJid, File file, String desc) throws IOException {
		synchronized (this) {
			return proxy.store(toBareJid.toLowerCase(), fromJid, file, desc);
		}
	}

	boolean checkPassword(String user, String password) {
		String[] u = users.get(user);
		return u != null && u[0].equals(password);
	}

	// ---- JIDs and stanza helpers

	static String bare(String j) {
		int i = j.indexOf('/');
		return i < 0 ? j : j.substring(0, i);
	}

	static String node(String j) {
		String b = bare(j);
		int i = b.indexOf('@');
		return i < 0 ? null : b.substring(0, i);
	}

	static String domainOf(String j) {
		String b = bare(j);
		return b.substring(b.indexOf('@') + 1);
	}

	static String resource(String j) {
		int i = j.indexOf('/');
		return i < 0 ? null : j.substring(i + 1);
	}

	static String norm(String j) {
		return j == null ? null : bare(j).toLowerCase() + (resource(j) == null ? "" : "/" + resource(j));
	}

	static boolean isRequest(Xml iq) {
		return "get".equals(iq.attr("type")) || "set".equals(iq.attr("type"));
	}

	static Xml result(Xml iq) {
		return new Xml("iq").attr("type", "result").attr("id", iq.attr("id")).attr("from", iq.attr("to"))
				.attr("to", iq.attr("from"));
	}

	/** The stanza sent back with swapped addresses, type error and a legacy code + condition. */
	static Xml error(Xml x, int code) {
		String[] c = code == 400 ? new String[] { "modify", "bad-request" }
				: code == 401 ? new String[] { "auth", "not-authorized" }
				: code == 403 ? new String[] { "auth", "forbidden" }
				: code == 404 ? new String[] { "cancel", "item-not-found" }
				: code == 407 ? new String[] { "auth", "registration-required" }
				: code == 409 ? new String[] { "cancel", "conflict" }
				: new String[] { "cancel", "service-unavailable" };
		Xml e = x.copy().attr("type", "error").attr("from", x.attr("to")).attr("to", x.attr("from"));
		e.add("error").attr("code", code).attr("type", c[0])
				.add(Xml.ns(c[1], "urn:ietf:params:xml:ns:xmpp-stanzas"));
		return e;
	}

	static Xml query(Xml parent, String ns) {
		return parent.add(Xml.ns("query", ns));
	}

	static void field(Xml form, String var, String type, String... values) {
		Xml f = form.add("field").attr("var", var).attr("type", type);
		for (String v : values) {
			f.el("value", v);
		}
	}

	static String utc(long t, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(t));
	}

	/** Adds the legacy XEP-0091 delay mark, the one the client reads. */
	static Xml delayed(Xml x, String from, long t) {
		x.add(Xml.ns("x", "jabber:x:delay")).attr("from", from).attr("stamp", utc(t, "yyyyMMdd'T'HH:mm:ss"));
		return x;
	}

	// ---- sessions

	synchronized void bind(ClientSession s, String jid) {
		ClientSession old = session(jid);
		if (old != null) {
			closed(old);
			old.kill();
		}
		s.jid = jid;
		sessions.add(s);
	}

	synchronized void closed(ClientSession s) {
		if (!sessions.remove(s)) {
			return;
		}
		if (s.presence != null) {
			broadcast(s, new Xml("presence").attr("type", "unavailable").attr("from", s.jid));
		}
		groups.leaveAll(s);
	}

	ClientSession session(String fullJid) {
		for (ClientSession s : sessions) {
			if (s.jid.equals(fullJid)) {
				return s;
			}
		}
		return null;
	}

	/** Bound sessions of an account (bare JID); only those with available presence if asked. */
	List<ClientSession> sessionsOf(String bareJid, boolean available) {
		List<ClientSession> l = new ArrayList<>();
		for (ClientSession s : sessions) {
			if (bare(s.jid).equals(bareJid) && (!available || s.presence != null)) {
				l.add(s);
			}
		}
		return l;
	}

	boolean isUser(String jid) {
		return node(jid) != null && domainOf(jid).equals(domain) && users.containsKey(node(jid));
	}

	// ---- stanza dispatch

	synchronized void stanza(ClientSession s, Xml x) {
		x.attr("from", s.jid);
		String to = norm(x.attr("to"));
		x.attr("to", to);
		String dom = to == null ? domain : domainOf(to);
		if (dom.equals(groups.jid)) {
			groups.handle(s, x, to);
		}
		else if (dom.equals(proxy.jid)) {
			proxy.handle(s, x);
		}
		else if (!dom.equals(domain)) {
			if (!"error".equals(x.attr("type")) && !"result".equals(x.attr("type"))) {
				s.send(error(x, 404));
			}
		}
		else if ("iq".equals(x.name)) {
			iq(s, x, to);
		}
		else if ("message".equals(x.name)) {
			if (to != null && node(to) != null) {
				if (isUser(to)) {
					deliver(to, x);
				}
				else if (!"error".equals(x.attr("type"))) {
					s.send(error(x, 503));
				}
			}
		}
		else if ("presence".equals(x.name)) {
			presence(s, x, to);
		}
	}

	/** Delivers a message to a full JID, else to the available resources of the account, else stores it. */
	void deliver(String to, Xml x) {
		ClientSession t = resource(to) == null ? null : session(to);
		if (t != null) {
			t.send(x);
			return;
		}
		List<ClientSession> av = sessionsOf(bare(to), true);
		for (ClientSession a : av) {
			a.send(x);
		}
		String type = x.attr("type");
		if (av.isEmpty() && (type == null || "normal".equals(type) || "chat".equals(type))) {
			storeOffline(bare(to), delayed(x.copy(), domain, System.currentTimeMillis()));
		}
	}

	private void storeOffline(String bareJid, Xml x) {
		File d = new File(dataDir, "offline/" + bareJid);
		d.mkdirs();
		try {
			Files.write(new File(d, String.format("msg-%013d-%05d.xml", System.currentTimeMillis(), seq++ % 100000)).toPath(),
					x.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void deliverOffline(ClientSession s) {
		File[] f = new File(dataDir, "offline/" + bare(s.jid)).listFiles((d, n) -> n.startsWith("msg-"));
		if (f == null) {
			return;
		}
		Arrays.sort(f);
		for (File m : f) {
			try {
				s.send(new String(Files.readAllBytes(m.toPath()), StandardCharsets.UTF_8));
			}
			catch (IOException e) {
				continue;
			}
			m.delete();
		}
	}

	// ---- IQs to the server or to accounts

	private void iq(ClientSession s, Xml x, String to) {
		boolean req = isRequest(x);
		if (to != null && resource(to) != null) {
			ClientSession t = session(to);
			if (t != null) {
				t.send(x);
			}
			else if (req) {
				s.send(error(x, 503));
			}
			return;
		}
		if (!req) {
			return;
		}
		List<Xml> kids = x.children(null);
		Xml q = kids.isEmpty() ? new Xml("none") : kids.get(0);
		String ns = q.attr("xmlns") == null ? "" : q.attr("xmlns");
		boolean get = "get".equals(x.attr("type"));
		String other = to != null && node(to) != null && !to.equals(bare(s.jid)) ? to : null;
		if (other != null && !(get && "vcard-temp".equals(ns))) {
			s.send(error(x, 503));
			return;
		}
		Xml r = result(x);
		if (to == null) {
			r.attr("from", null);
		}
		switch (ns) {
		case "urn:ietf:params:xml:ns:xmpp-session":
			break;
		case ROSTER:
			if (!roster(s, x, q, r)) {
				return;
			}
			break;
		case "vcard-temp": {
			String u = other == null ? s.user : node(other);
			File f = new File(dataDir, "vcards/" + u + ".xml");
			try {
				if (get && !isUser(u + "@" + domain)) {
					s.send(error(x, 404));
					return;
				}
				if (get) {
					r.add(f.exists() ? Xml.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
							: Xml.ns("vCard", "vcard-temp"));
				}
				else {
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), q.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			catch (Exception e) {
				s.send(error(x, 503));
				return;
			}
			break;
		}
		case DISCO_INFO: {
			Xml rq = query(r, DISCO_INFO);
			rq.add("identity").attr("category", "server").attr("type", "im").attr("name", "IM server stand-in");
			break;
		}
		case DISCO_ITEMS: {
			Xml rq = query(r, DISCO_ITEMS);
			rq.add("item").attr("jid", groups.jid).attr("name", "群服务");
			rq.add("item").attr("jid", proxy.jid).attr("name", "离线文件代理");
			break;
		}
		case "ng:iq:productname":
			r.attr("from", settings.getProperty("productname"));
			break;
		case "ng:iq:authadmin": {
			boolean admin = Arrays.asList(settings.getProperty("admins").toLowerCase().split("\\s*,\\s*"))
					.contains(q.childText("username").toLowerCase());
			query(r, ns).el("admin", admin);
			break;
		}
		case "ng:iq:fileserverinfo":
			query(r, ns).el("ip", settings.getProperty("fileserver.ip")).el("port", settings.getProperty("fileserver.port"))
					.el("appKey", settings.getProperty("fileserver.appKey"))
					.el("appSecret", settings.getProperty("fileserver.appSecret"));
			break;
		case "ng:iq:usersearch":
			userSearch(query(r, ns), q);
			break;
		default:
			s.send(error(x, 503));
			return;
		}
		s.send(r);
	}

	private void userSearch(Xml rq, Xml q) {
		String nc = StringUtils.unescapeNode(q.childText("nc")).toLowerCase(), un = q.childText("username").toLowerCase(),
				na = q.childText("name").toLowerCase(), ni = q.childText("nickname").toLowerCase();
		for (Map.Entry<String, String[]> e : users.entrySet()) {
			String[] f = e.getValue();
			String name = f[1] == null || f[1].isEmpty() ? null : f[1], nick = f[2] == null || f[2].isEmpty() ? null : f[2];
			if (e.getKey().contains(nc) && e.getKey().contains(un) && (na.isEmpty() || name != null && name.toLowerCase().contains(na))
					&& (ni.isEmpty() || nick != null && nick.toLowerCase().contains(ni))) {
				String esc = StringUtils.escapeNode(e.getKey());
				rq.add("item").el("nc", esc).el("username", esc).el("name", String.valueOf(name)).el("nickname", String.valueOf(nick));
			}
		}
	}

	// ---- rosters

	private Map<String, Xml> roster(String user) {
		return rosters.computeIfAbsent(user, u -> {
			Map<String, Xml> m = new LinkedHashMap<>();
			File f = new File(dataDir, "rosters/" + u + ".xml");
			if (f.exists()) {
				try {
					for (Xml i : Xml.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).children("item")) {
						m.put(i.attr("jid"), i);
					}
				}
				catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return m;
		});
	}

	private void saveRoster(String user) {
		Xml q = Xml.ns("query", ROSTER);
		for (Xml i : roster(user).values()) {
			q.add(i.copy());
		}
		File f = new File(dataDir, "rosters/" + user + ".xml");
		f.getParentFile().mkdirs();
		try {
			Files.write(f.toPath(), q.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Xml item(String user, String contact, boolean create) {
		Map<String, Xml> r = roster(user);
		Xml i = r.get(contact);
		if (i == null && create) {
			i = new Xml("item").attr("jid", contact).attr("subscription", "none");
			r.put(contact, i);
		}
		return i;
	}

	private void push(String user, Xml item) {
		for (ClientSession c : sessionsOf(user + "@" + domain, false)) {
			Xml iq = new Xml("iq").attr("type", "set").attr("id", "push" + seq++).attr("to", c.jid);
			query(iq, ROSTER).add(item.copy());
			c.send(iq);
		}
	}

	private static boolean has(Xml item, String dir) {
		String sub = item == null ? "none" : item.attr("subscription");
		return "both".equals(sub) || dir.equals(sub);
	}

	/** Adds a direction ("to"/"from") to an item's subscription. */
	private static void sub(Xml item, String dir) {
		boolean to = dir.equals("to") || has(item, "to"), from = dir.equals("from") || has(item, "from");
		item.attr("subscription", to && from ? "both" : to ? "to" : "from");
	}

	private boolean roster(ClientSession s, Xml x, Xml q, Xml r) {
		if ("get".equals(x.attr("type"))) {
			Xml rq = query(r, ROSTER);
			for (Xml i : roster(s.user).values()) {
				rq.add(i.copy());
			}
			return true;
		}
		Xml in = q.child("item");
		String c = in == null ? null : norm(in.attr("jid"));
		if (c == null || c.equals(bare(s.jid))) {
			q.kids.clear(); // an error repeating the item would be applied by the client as a roster push
			s.send(error(x, 400));
			return false;
		}
		if ("remove".equals(in.attr("subscription"))) { // the client removes no contacts
			s.send(error(x, 503));
			return false;
		}
		Xml i = item(s.user, c, true);
		i.kids.clear();
		i.attr("name", in.attr("name"));
		for (Xml g : in.children("group")) {
			i.add(g.copy());
		}
		saveRoster(s.user);
		push(s.user, i);
		return true;
	}

	// ---- presence

	private void presence(ClientSession s, Xml x, String to) {
		String type = x.attr("type");
		if (to == null || to.equals(domain)) {
			if (type == null || "unavailable".equals(type)) {
				boolean initial = type == null && s.presence == null;
				if (type != null && s.presence == null) {
					return;
				}
				s.presence = type == null ? x : null;
				broadcast(s, x);
				if (initial) {
					initial(s);
				}
				if (type != null) {
					groups.leaveAll(s);
				}
			}
			return;
		}
		// the client sends no directed presence, probe or unsubscription: only subscribe and its answer
		if ("subscribe".equals(type) || "subscribed".equals(type)) {
			subscription(s, type, bare(to));
		}
	}

	/** Sends a presence of s to its subscribers and its own other resources. */
	private void broadcast(ClientSession s, Xml x) {
		List<ClientSession> targets = new ArrayList<>();
		for (Xml i : roster(s.user).values()) {
			if (has(i, "from")) {
				targets.addAll(sessionsOf(i.attr("jid"), true));
			}
		}
		targets.addAll(sessionsOf(bare(s.jid), true));
		for (ClientSession c : targets) {
			if (c != s) {
				c.send(x.copy().attr("from", s.jid).attr("to", c.jid));
			}
		}
	}

	/** Initial presence: the presences of the contacts it is subscribed to, then stored stanzas. */
	private void initial(ClientSession s) {
		List<ClientSession> from = new ArrayList<>(sessionsOf(bare(s.jid), true));
		for (Xml i : roster(s.user).values()) {
			if (has(i, "to")) {
				from.addAll(sessionsOf(i.attr("jid"), true));
			}
		}
		for (ClientSession c : from) {
			if (c != s) {
				s.send(c.presence.copy().attr("from", c.jid).attr("to", s.jid));
			}
		}
		deliverOffline(s);
	}

	/** RFC 6121 subscription states for a subscribe or subscribed presence from s's account to contact c (bare). */
	private void subscription(ClientSession s, String type, String c) {
		String u = s.user, ub = bare(s.jid);
		if (!isUser(c)) {
			return;
		}
		String cu = node(c);
		Xml p = new Xml("presence").attr("type", type).attr("from", ub).attr("to", c);
		Xml mine, theirs;
		if (type.equals("subscribe")) {
			mine = item(u, c, true);
			if (has(item(cu, ub, false), "from")) {
				sub(mine, "to");
				mine.attr("ask", null);
				push(u, mine);
				s.send(new Xml("presence").attr("type", "subscribed").attr("from", c).attr("to", ub));
				for (ClientSession t : sessionsOf(c, true)) {
					s.send(t.presence.copy().attr("from", t.jid).attr("to", s.jid));
				}
			}
			else {
				mine.attr("ask", "subscribe");
				push(u, mine);
				deliverPresence(c, p, true);
			}
		}
		else {
			mine = item(u, c, true);
			sub(mine, "from");
			push(u, mine);
			theirs = item(cu, ub, false);
			if (theirs != null) {
				sub(theirs, "to");
				theirs.attr("ask", null);
				push(cu, theirs);
			}
			deliverPresence(c, p, true);
			for (ClientSession me : sessionsOf(ub, true)) {
				deliverPresence(c, me.presence.copy().attr("from", me.jid).attr("to", c), false);
			}
		}
		saveRoster(u);
		saveRoster(cu);
	}

	private void deliverPresence(String bareJid, Xml p, boolean storeIfOffline) {
		List<ClientSession> av = sessionsOf(bareJid, true);
		for (ClientSession c : av) {
			c.send(p);
		}
		if (av.isEmpty() && storeIfOffline) {
			storeOffline(bareJid, p);
		}
	}
}
