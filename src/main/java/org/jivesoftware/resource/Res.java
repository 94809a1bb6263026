/*
 * Loads the UI strings once when the class loads; an unknown key comes back as itself, and the
 * varargs form fills placeholders.
 */
package org.jivesoftware.resource;

import java.text.MessageFormat;
import java.util.Properties;

/**
 * The client's UI strings (i18n/spark_i18n.properties, UTF-8).
 */
public class Res {
	private static final Properties STRINGS = ResourceLoader.load("/i18n/spark_i18n.properties");

	private Res() {
	}

	/** Returns the string of key, or the key itself when it has none. */
	public static String getString(String key) {
		return STRINGS.getProperty(key, key);
	}

	/** The string of key with {0}, {1} ... filled from args by MessageFormat. */
	public static String getString(String key, Object... args) {
		// With "Hi {0}" and the argument "Tom" the result is "Hi Tom". MessageFormat treats a
		// single quote as quoting, so a literal quote must be written twice. A call with only a
		// key picks the one-argument method and is not formatted.
		return MessageFormat.format(getString(key), args);
	}
}
