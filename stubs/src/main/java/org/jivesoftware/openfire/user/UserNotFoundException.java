// Stand-in for the maker's IM server core (not the real product): no such user.
package org.jivesoftware.openfire.user;

public class UserNotFoundException extends Exception {
	public UserNotFoundException(String msg) {
		super(msg);
	}
}
