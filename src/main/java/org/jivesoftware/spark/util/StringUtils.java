/*
 * Formatting helpers for display names and for text placed inside HTML.
 */
package org.jivesoftware.spark.util;

/**
 * String helpers of the client (the XMPP address helpers are Smack's StringUtils).
 */
public final class StringUtils {
	private StringUtils() {
	}

	/** "a(b)": display name with the JID or member in brackets. */
	public static String combineWithBracket(String a, String b) {
		// Null parts print as "null" through string concatenation.
		return a + "(" + b + ")";
	}

	/** Escapes &lt; and &gt; (and &amp;) so text can be shown inside HTML. */
	public static String escapeHTMLTags(String text) {
		if (text == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added after it are not escaped again,
		// e.g. "a<b" gives "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
