// Stand-in for the maker's IM server (not the real product): the group service chinagroup.D —
// persistent members-only rooms (XEP-0045 subset) kept in rooms/ of the data folder, plus the maker's
// room info fields, close, exit, group search, join application and group-file server info.
package stub.xmpp;

import static stub.xmpp.StubServer.bare;
import static stub.xmpp.StubServer.error;
import static stub.xmpp.StubServer.field;
import static stub.xmpp.StubServer.norm;
import static stub.xmpp.StubServer.query;
import static stub.xmpp.StubServer.result;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GroupService {
	static final String MUC = "http://jabber.org/protocol/muc", USER = MUC + "#user", OWNER = MUC + "#owner",
			ADMIN = MUC + "#admin", DATA = "jabber:x:data";
	private static final int HISTORY = 200;
	final String jid;
	private final StubServer srv;
	private final File dir;
	private final Map<String, Room> rooms = new LinkedHashMap<>();

	private static final class Occupant {
		final ClientSession s;
		final String nick;

		Occupant(ClientSession s, String nick) {
			this.s = s;
			this.nick = nick;
		}
	}

	private static final class Room {
		final String jid;
		String name, subject = "", spaceId = "";
		boolean persistent, open = true, locked;
		final Map<String, String> affs = new LinkedHashMap<>(), nicks = new HashMap<>();
		final Map<String, Long> left = new HashMap<>();
		/** {@code <msg time="ms"><message .../></msg>} */
		final List<Xml> history = new ArrayList<>();
		/** occupant full JID → occupant */
		final Map<String, Occupant> occ = new LinkedHashMap<>();

		Room(String jid) {
			this.jid = jid;
			name = StubServer.node(jid);
		}

		String aff(String bareJid) {
			return affs.getOrDefault(bareJid, "none");
		}

		String role(String bareJid) {
			String a = aff(bareJid);
			return a.equals("owner") || a.equals("admin") ? "moderator" : "participant";
		}
	}

	GroupService(StubServer srv) {
		this.srv = srv;
		jid = "chinagroup." + srv.getDomain();
		dir = new File(srv.dataDir, "rooms");
		File[] fs = dir.listFiles((d, n) -> n.endsWith(".xml"));
		for (File f : fs == null ? new File[0] : fs) {
			try {
				Xml x = Xml.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				Room r = new Room(f.getName().replaceAll("\\.xml$", "") + "@" + jid);
				r.persistent = true;
				r.name = x.attr("name");
				r.subject = x.attr("subject");
				r.spaceId = x.attr("spaceid");
				r.open = "opened".equals(x.attr("status"));
				for (Xml a : x.children("aff")) {
					r.affs.put(a.attr("jid"), a.attr("affiliation"));
					if (a.attr("nick") != null) {
						r.nicks.put(a.attr("jid"), a.attr("nick"));
					}
				}
				for (Xml l : x.children("left")) {
					r.left.put(l.attr("jid"), Long.parseLong(l.attr("time")));
				}
				r.history.addAll(x.children("msg"));
				rooms.put(r.jid, r);
			}
			catch (Exception e) {
				throw new IllegalStateException("bad room file " + f, e);
			}
		}
	}

	private void save(Room r) {
		File f = new File(dir, StubServer.node(r.jid) + ".xml");
		if (!r.persistent || !rooms.containsKey(r.jid)) {
			f.delete();
			return;
		}
		Xml x = new Xml("room").attr("name", r.name).attr("subject", r.subject).attr("spaceid", r.spaceId)
				.attr("status", r.open ? "opened" : "closed");
		r.affs.forEach((j, a) -> x.add("aff").attr("jid", j).attr("affiliation", a).attr("nick", r.nicks.get(j)));
		r.left.forEach((j, t) -> x.add("left").attr("jid", j).attr("time", t));
		r.history.forEach(h -> x.add(h.copy()));
		dir.mkdirs();
		try {
			Files.write(f.toPath(), x.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	void handle(ClientSession s, Xml x, String to) {
		boolean req = "iq".equals(x.name) && StubServer.isRequest(x);
		if (to == null || StubServer.node(to) == null) {
			if (req) {
				service(s, x);
			}
			return;
		}
		Room r = rooms.get(bare(to));
		String nick = StubServer.resource(to);
		if ("presence".equals(x.name)) {
			presence(s, x, bare(to), r, nick);
		}
		else if ("message".equals(x.name)) {
			message(s, x, r, nick);
		}
		else if (req && nick != null) {
			s.send(error(x, 503));
		}
		else if (req) {
			roomIq(s, x, r);
		}
	}

	// ---- IQs to the service itself

	private void service(ClientSession s, Xml x) {
		List<Xml> kids = x.children(null);
		Xml q = kids.isEmpty() ? new Xml("none") : kids.get(0);
		String ns = String.valueOf(q.attr("xmlns")), b = bare(s.jid);
		Xml res = result(x);
		switch (ns) {
		case StubServer.DISCO_ITEMS: {
			Xml rq = query(res, ns);
			for (Room r : rooms.values()) {
				if (Arrays.asList("owner", "admin", "member").contains(r.aff(b))) {
					rq.add("item").attr("jid", r.jid).attr("name", r.name);
				}
			}
			break;
		}
		case "ng:iq:searchchinagroup": {
			Xml rq = query(res, ns);
			String k = q.childText("keyword").toLowerCase();
			for (Room r : rooms.values()) {
				if (r.open && !r.locked && r.name.toLowerCase().contains(k)) {
					long n = r.affs.values().stream().filter(a -> !a.equals("outcast")).count();
					rq.add("group").el("jid", r.jid).el("name", r.name).el("count", n);
				}
			}
			break;
		}
		case "ng:iq:groupfile":
			res.add(Xml.ns("serverinfo", ns)).el("ip", srv.settings.getProperty("groupfile.ip"))
					.el("port", srv.settings.getProperty("groupfile.port"))
					.el("username", srv.settings.getProperty("groupfile.username"))
					.el("password", srv.settings.getProperty("groupfile.password"))
					.el("database", srv.settings.getProperty("groupfile.database"));
			break;
		default:
			s.send(error(x, 503));
			return;
		}
		s.send(res);
	}

	// ---- presence: create, join, leave

	private void presence(ClientSession s, Xml x, String rj, Room r, String nick) {
		String type = x.attr("type");
		Occupant o = r == null ? null : r.occ.get(s.jid);
		if ("unavailable".equals(type)) {
			if (o != null) {
				leave(r, s.jid);
			}
			return;
		}
		if (type != null) {
			return;
		}
		if (nick == null || nick.isEmpty()) {
			s.send(error(x, 400));
			return;
		}
		String b = bare(s.jid);
		if (r == null) {
			if (x.child("x", MUC) == null) {
				s.send(error(x, 404));
				return;
			}
			r = new Room(rj);
			r.locked = true;
			r.affs.put(b, "owner");
			rooms.put(rj, r);
			join(r, s, x, nick, true);
			return;
		}
		if (o != null) {
			return;
		}
		String aff = r.aff(b);
		boolean taken = r.occ.values().stream().anyMatch(e -> e.nick.equals(nick) && !bare(e.s.jid).equals(b));
		int code = !r.open || r.locked && !aff.equals("owner") ? 404 : aff.equals("outcast") ? 403
				: aff.equals("none") ? 407 : taken ? 409 : 0;
		if (code != 0) {
			s.send(error(x, code));
			return;
		}
		join(r, s, x, nick, false);
	}

	private void join(Room r, ClientSession s, Xml x, String nick, boolean created) {
		String b = bare(s.jid);
		r.occ.forEach((j, e) -> s.send(occupantPresence(r, j, e, s.jid, false, false)));
		Occupant o = new Occupant(s, nick);
		r.occ.put(s.jid, o);
		if (!r.aff(b).equals("none")) {
			r.nicks.put(b, nick);
		}
		for (String t : r.occ.keySet()) {
			r.occ.get(t).s.send(occupantPresence(r, s.jid, o, t, false, created));
		}
		Xml mx = x.child("x", MUC);
		history(r, s, mx == null ? null : mx.child("history"));
		if (!r.subject.isEmpty()) {
			s.send(new Xml("message").attr("type", "groupchat").attr("from", r.jid).attr("to", s.jid).el("subject", r.subject));
		}
		save(r);
	}

	/** Presence of occupant o (full JID j) as seen by "to"; 110 for the occupant itself, and 201 if it created the room. */
	private Xml occupantPresence(Room r, String j, Occupant o, String to, boolean gone, boolean created) {
		Xml p = new Xml("presence").attr("from", r.jid + "/" + o.nick).attr("to", to);
		if (gone) {
			p.attr("type", "unavailable");
		}
		Xml ux = p.add(Xml.ns("x", USER));
		ux.add("item").attr("affiliation", r.aff(bare(j))).attr("role", gone ? "none" : r.role(bare(j))).attr("jid", j);
		if (to.equals(j)) {
			ux.add("status").attr("code", "110");
			if (created) {
				ux.add("status").attr("code", "201");
			}
		}
		return p;
	}

	private void leave(Room r, String j) {
		Occupant o = r.occ.get(j);
		r.occ.forEach((t, e) -> e.s.send(occupantPresence(r, j, o, t, true, false)));
		r.occ.remove(j);
		r.left.put(bare(j), System.currentTimeMillis());
		if (!r.persistent && r.occ.isEmpty()) {
			rooms.remove(r.jid);
		}
		save(r);
	}

	/** Removes every occupant with a self presence carrying a destroy element (destroy and close). */
	private void evict(Room r, Xml destroy) {
		for (String j : new ArrayList<>(r.occ.keySet())) {
			Occupant o = r.occ.remove(j);
			Xml p = occupantPresence(r, j, o, j, true, false);
			p.child("x", USER).add(destroy.copy());
			o.s.send(p);
			r.left.put(bare(j), System.currentTimeMillis());
		}
	}

	void leaveAll(ClientSession s) {
		for (Room r : new ArrayList<>(rooms.values())) {
			if (r.occ.containsKey(s.jid)) {
				leave(r, s.jid);
			}
		}
	}

	/** The room's messages, all or those since the history element's "since" (the client asks no other limit). */
	private void history(Room r, ClientSession s, Xml h) {
		long since = h == null || h.attr("since") == null ? 0 : Instant.parse(h.attr("since").trim()).toEpochMilli();
		for (Xml m : r.history) {
			long t = Long.parseLong(m.attr("time"));
			if (t >= since) {
				s.send(StubServer.delayed(m.child("message").copy().attr("to", s.jid), r.jid, t));
			}
		}
	}

	// ---- messages

	/** Group messages and subject changes of occupants (the client sends no private messages in a room). */
	private void message(ClientSession s, Xml x, Room r, String nick) {
		if ("error".equals(x.attr("type"))) {
			return;
		}
		Occupant o = r == null ? null : r.occ.get(s.jid);
		if (o == null || nick != null || !"groupchat".equals(x.attr("type"))) {
			s.send(error(x, 404));
			return;
		}
		Xml subject = x.child("subject");
		String aff = r.aff(bare(s.jid));
		if (subject != null && !aff.equals("owner") && !aff.equals("admin")) {
			s.send(error(x, 403));
			return;
		}
		x.attr("from", r.jid + "/" + o.nick);
		if (subject != null) {
			r.subject = subject.text();
		}
		else {
			Xml h = new Xml("msg").attr("time", System.currentTimeMillis());
			h.add(x.copy().attr("to", null));
			r.history.add(h);
			if (r.history.size() > HISTORY) {
				r.history.remove(0);
			}
		}
		r.occ.forEach((t, e) -> e.s.send(x.copy().attr("to", t)));
		save(r);
	}

	// ---- IQs to a room

	private void roomIq(ClientSession s, Xml x, Room r) {
		if (r == null) {
			s.send(error(x, 404));
			return;
		}
		List<Xml> kids = x.children(null);
		Xml q = kids.isEmpty() ? new Xml("none") : kids.get(0);
		String ns = String.valueOf(q.attr("xmlns")), b = bare(s.jid), aff = r.aff(b);
		boolean get = "get".equals(x.attr("type"));
		Xml res = result(x);
		int code = 0;
		switch (ns) {
		case StubServer.DISCO_INFO:
			info(r, b, q, query(res, ns));
			break;
		case OWNER:
			code = !aff.equals("owner") ? 403 : owner(r, q, get, query(res, ns));
			break;
		case ADMIN:
			// the client only reads the affiliation lists; members come from the room files
			code = !get ? 503 : aff.equals("none") || aff.equals("outcast") ? 403 : list(r, q.children("item"), query(res, ns));
			break;
		case "ng:iq:mucexit":
			r.affs.remove(b);
			r.nicks.remove(b);
			save(r);
			break;
		case "ng:iq:groupapply":
			for (Map.Entry<String, String> e : r.affs.entrySet()) {
				if (e.getValue().equals("owner")) {
					srv.deliver(e.getKey(), new Xml("message").attr("from", r.jid).attr("to", e.getKey()).el("body",
							q.childText("name") + "（" + b + "）申请加入群“" + r.name + "”：" + q.childText("text")));
				}
			}
			break;
		default:
			code = 503;
		}
		s.send(code == 0 ? res : error(x, code));
	}

	private void info(Room r, String b, Xml q, Xml rq) {
		if ("x-roomuser-item".equals(q.attr("node"))) {
			rq.attr("node", "x-roomuser-item");
			if (r.nicks.containsKey(b)) {
				rq.add("identity").attr("category", "conference").attr("name", r.nicks.get(b)).attr("type", "text");
			}
			return;
		}
		rq.add("identity").attr("category", "conference").attr("name", r.name).attr("type", "text");
		for (String f : new String[] { MUC, r.persistent ? "muc_persistent" : "muc_temporary", "muc_membersonly" }) {
			rq.add("feature").attr("var", f);
		}
		Xml f = rq.add(Xml.ns("x", DATA)).attr("type", "result");
		Long t = r.left.get(b);
		field(f, "FORM_TYPE", "hidden", MUC + "#roominfo");
		field(f, "muc#roominfo_occupants", null, String.valueOf(r.occ.size()));
		field(f, "muc#roominfo_subject", null, r.subject);
		field(f, "ng#roominfo_useroffline", null, t == null ? "" : StubServer.utc(t, "yyyyMMdd'T'HH:mm:ss"));
		field(f, "ng#roominfo_usingstatus", null, r.open ? "opened" : "closed");
		field(f, "ng#roominfo_spaceid", null, r.spaceId);
		field(f, "ng#roominfo_spaceuse", null, srv.settings.getProperty("group.spaceuse"));
		field(f, "ng#roominfo_singlefilesize", null, srv.settings.getProperty("group.singlefilesize"));
	}

	private int owner(Room r, Xml q, boolean get, Xml rq) {
		Xml form = q.child("x", DATA), destroy = q.child("destroy"), close = q.child("close");
		if (get) {
			Xml f = rq.add(Xml.ns("x", DATA)).attr("type", "form");
			f.el("title", "群配置");
			field(f, "FORM_TYPE", "hidden", MUC + "#roomconfig");
			field(f, "muc#roomconfig_roomname", "text-single", r.name);
			field(f, "muc#roomconfig_persistentroom", "boolean", r.persistent ? "1" : "0");
			field(f, "muc#roomconfig_roomowners", "jid-multi", r.affs.entrySet().stream()
					.filter(e -> e.getValue().equals("owner")).map(Map.Entry::getKey).toArray(String[]::new));
			// offered as the client answers them; rooms are always members-only, invites are not served
			field(f, "muc#roomconfig_membersonly", "boolean", "1");
			field(f, "muc#roomconfig_allowinvites", "boolean", "0");
			return 0;
		}
		if (form != null) {
			for (Xml fl : form.children("field")) {
				List<Xml> vals = fl.children("value");
				String v = vals.isEmpty() ? "" : vals.get(0).text().trim();
				boolean on = v.equals("1") || v.equals("true");
				switch (String.valueOf(fl.attr("var"))) {
				case "muc#roomconfig_roomname":
					r.name = v;
					break;
				case "muc#roomconfig_persistentroom":
					r.persistent = on;
					break;
				case "muc#roomconfig_roomowners":
					if (!vals.isEmpty()) {
						r.affs.replaceAll((j, a) -> a.equals("owner") ? "member" : a);
						vals.forEach(o -> r.affs.put(bare(norm(o.text().trim())), "owner"));
					}
					break;
				default:
				}
			}
			r.locked = false;
		}
		else if (destroy != null) {
			evict(r, destroy);
			rooms.remove(r.jid);
		}
		else if (close != null) {
			evict(r, new Xml("destroy").el("reason", close.childText("reason")));
			r.open = false;
		}
		else {
			return 400;
		}
		save(r);
		return 0;
	}

	private int list(Room r, List<Xml> items, Xml rq) {
		for (Xml i : items) {
			String a = i.attr("affiliation");
			if (a == null) {
				return 400;
			}
			r.affs.forEach((j, v) -> {
				if (v.equals(a)) {
					rq.add("item").attr("affiliation", a).attr("jid", j).attr("nick", r.nicks.get(j));
				}
			});
		}
		return 0;
	}
}
