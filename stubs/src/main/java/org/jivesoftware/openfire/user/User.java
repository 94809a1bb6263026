// Stand-in for the maker's IM server core (not the real product): an in-memory user with its properties.
package org.jivesoftware.openfire.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class User {
	private final String username;
	private final String name;
	private final Map<String, String> properties = new ConcurrentHashMap<String, String>();

	User(String username, String name) {
		this.username = username;
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}

	/**
	 * Properties live only in memory here, while Openfire's user writes property changes to its
	 * store.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}
}
