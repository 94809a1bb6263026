// Stand-in for the maker's IM server core (not the real product): in-memory plaintext password store.
package org.jivesoftware.openfire.auth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.openfire.user.UserNotFoundException;

public class AuthProvider {
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

	public String getPassword(String username) throws UserNotFoundException, UnsupportedOperationException {
		// Openfire reads passwords from its configured provider; here only names given to
		// setPassword have one.
		String password = username == null ? null : passwords.get(username);
		if (password == null) {
			throw new UserNotFoundException("no password for " + username);
		}
		return password;
	}

	public void setPassword(String username, String password) {
		passwords.put(username, password);
	}
}
