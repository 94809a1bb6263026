// Stand-in for the maker's IM server core (not the real product): hands out the one auth provider.
package org.jivesoftware.openfire.auth;

public class AuthFactory {
	private static final AuthProvider provider = new AuthProvider();

	public static AuthProvider getAuthProvider() {
		return provider;
	}
}
