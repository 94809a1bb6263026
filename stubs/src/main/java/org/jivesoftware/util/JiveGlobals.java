// Stand-in for the maker's IM server core (not the real product): server settings and the server home
// folder, kept in memory as the host sets them.
package org.jivesoftware.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JiveGlobals {
	private static final Map<String, String> properties = new ConcurrentHashMap<String, String>();
	private static volatile String home;

	public static String getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * In this stub, properties are kept only in memory, unlike Openfire, which stores each
	 * property in its database.
	 */
	public static void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public static String getHomeDirectory() {
		return home;
	}

	public static void setHomeDirectory(String dir) {
		home = dir;
	}
}
