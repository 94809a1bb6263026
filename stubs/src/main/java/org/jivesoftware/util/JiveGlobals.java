// Stand-in for the maker's IM server core (not the real product): server settings kept in memory,
// falling back to Java system properties; the server home folder likewise (system property openfireHome).
package org.jivesoftware.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JiveGlobals {
	private static final Map<String, String> properties = new ConcurrentHashMap<String, String>();
	private static volatile String home;

	public static String getProperty(String name) {
		String value = properties.get(name);
		return value != null ? value : System.getProperty(name);
	}

	public static void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public static String getHomeDirectory() {
		return home != null ? home : System.getProperty("openfireHome");
	}

	public static void setHomeDirectory(String dir) {
		home = dir;
	}
}
