/*
 * Gives the packets and providers here one flat child-element format: read walks one element and
 * maps child names to their text, skip consumes an element whole, and append writes one escaped
 * child. read and skip both find the matching end tag by the parser's depth.
 */
package cn.talvoria.smackx.provider;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads and writes the plain-text child elements the packets of this project are made of.
 */
public final class XmlFields {

	/** Handles a child element itself; returns false to have its text read as a field. */
	public interface Nested {
		boolean child(String name, XmlPullParser parser) throws Exception;
	}

	private XmlFields() {
	}

	/**
	 * Reads the element the parser stands on up to its end tag and returns the text of its
	 * children by element name.
	 */
	public static Map<String, String> read(XmlPullParser parser, Nested nested) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		// An end tag reports the same depth as its start tag, so only this element's own end stops
		// the loop; with element a holding child b, the end tag of b is one level deeper and is
		// passed over.
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// A handler that returns true must leave the parser on the child's end tag, as a
				// nested read does; otherwise the outer loop is out of step.
				if (nested == null || !nested.child(name, parser)) {
					// nextText needs a child holding only text, so a child with sub-elements
					// throws unless Nested takes it. A repeated name keeps the last text, and an
					// empty child maps to an empty string.
					fields.put(name, parser.nextText());
				}
			} else if (event == XmlPullParser.END_DOCUMENT
					|| (event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				return fields;
			}
		}
	}

	/** Moves the parser to the end tag of the element it stands on, whatever it holds. */
	public static void skip(XmlPullParser parser) throws Exception {
		int depth = parser.getDepth();
		int event;
		do {
			event = parser.next();
		} while (event != XmlPullParser.END_DOCUMENT
				&& !(event == XmlPullParser.END_TAG && parser.getDepth() == depth));
	}

	/** Appends {@code <name>value</name>}; a null value writes nothing. */
	public static StringBuilder append(StringBuilder buf, String name, Object value) {
		if (value != null) {
			// The value's toString is escaped, so a Long or Boolean goes out as its decimal or
			// true/false text.
			buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(value.toString()))
					.append("</").append(name).append('>');
		}
		return buf;
	}
}
