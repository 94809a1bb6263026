// Stand-in for the maker's IM server core (not the real product): in-memory user store; passwords go to
// the auth provider.
package org.jivesoftware.openfire.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.openfire.auth.AuthFactory;

public class UserManager {
	private static final UserManager instance = new UserManager();
	private final Map<String, User> users = new ConcurrentHashMap<String, User>();

	public static UserManager getInstance() {
		return instance;
	}

	public User createUser(String username, String password, String name) {
		User user = new User(username, name);
		// In this stub, an existing username is replaced without complaint, unlike Openfire, which
		// throws UserAlreadyExistsException.
		users.put(username, user);
		AuthFactory.getAuthProvider().setPassword(username, password);
		return user;
	}

	public User getUser(String username) throws UserNotFoundException {
		User user = username == null ? null : users.get(username);
		if (user == null) {
			throw new UserNotFoundException("user " + username + " not found");
		}
		return user;
	}
}
