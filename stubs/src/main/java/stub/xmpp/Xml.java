// Stand-in for the maker's IM server (not the real product): a small XML element tree, read from
// the XMPP stream with the XmlPull parser Smack brings and written back unchanged (unknown children kept).
package stub.xmpp;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

final class Xml {
	final String name;
	final Map<String, String> attrs = new LinkedHashMap<>();
	final List<Object> kids = new ArrayList<>();

	Xml(String name) {
		this.name = name;
	}

	static Xml ns(String name, String xmlns) {
		return new Xml(name).attr("xmlns", xmlns);
	}

	String attr(String k) {
		return attrs.get(k);
	}

	Xml attr(String k, Object v) {
		if (v == null) {
			attrs.remove(k);
		}
		else {
			attrs.put(k, v.toString());
		}
		return this;
	}

	/** Adds a child and returns the child. */
	Xml add(Xml child) {
		kids.add(child);
		return child;
	}

	Xml add(String childName) {
		return add(new Xml(childName));
	}

	/** Adds a text child element and returns this. */
	Xml el(String childName, Object text) {
		add(childName).text(text == null ? "" : text.toString());
		return this;
	}

	Xml text(String t) {
		if (t != null && !t.isEmpty()) {
			kids.add(t);
		}
		return this;
	}

	List<Xml> children(String n) {
		List<Xml> l = new ArrayList<>();
		for (Object o : kids) {
			if (o instanceof Xml && (n == null || ((Xml) o).name.equals(n))) {
				l.add((Xml) o);
			}
		}
		return l;
	}

	Xml child(String n) {
		List<Xml> l = children(n);
		return l.isEmpty() ? null : l.get(0);
	}

	Xml child(String n, String xmlns) {
		for (Xml x : children(n)) {
			if (xmlns.equals(x.attr("xmlns"))) {
				return x;
			}
		}
		return null;
	}

	String text() {
		StringBuilder b = new StringBuilder();
		for (Object o : kids) {
			if (o instanceof String) {
				b.append(o);
			}
		}
		return b.toString();
	}

	String childText(String n) {
		Xml c = child(n);
		return c == null ? "" : c.text().trim();
	}

	Xml copy() {
		Xml c = new Xml(name);
		c.attrs.putAll(attrs);
		for (Object o : kids) {
			c.kids.add(o instanceof Xml ? ((Xml) o).copy() : o);
		}
		return c;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		write(b);
		return b.toString();
	}

	private void write(StringBuilder b) {
		b.append('<').append(name);
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			b.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
		}
		if (kids.isEmpty()) {
			b.append("/>");
			return;
		}
		b.append('>');
		for (Object o : kids) {
			if (o instanceof Xml) {
				((Xml) o).write(b);
			}
			else {
				b.append(esc((String) o));
			}
		}
		b.append("</").append(name).append('>');
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads the element the parser stands on (START_TAG) up to its END_TAG. */
	static Xml read(XmlPullParser p) throws Exception {
		Xml x = new Xml(p.getName());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			x.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
		}
		while (true) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG) {
				x.kids.add(read(p));
			}
			else if (ev == XmlPullParser.TEXT) {
				x.text(p.getText());
			}
			else if (ev == XmlPullParser.END_TAG) {
				return x;
			}
			else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new IllegalStateException("unexpected end of XML");
			}
		}
	}

	static Xml parse(String s) throws Exception {
		XmlPullParser p = new MXParser();
		p.setInput(new StringReader(s));
		while (p.next() != XmlPullParser.START_TAG) {
			// skip prolog
		}
		return read(p);
	}
}
