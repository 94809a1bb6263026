// Stand-in for the sign-on service behind the SSO SDK (not the real product): the accounts and issued
// tokens of one sign-on site, kept in memory; a site is chosen by the host:port of the URL a client uses.
package sdk;

import java.net.URI;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SsoSite {
	private static final Map<String, SsoSite> sites = new ConcurrentHashMap<String, SsoSite>();

	private final String authority;
	private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>(); // userkey -> {username, password, userno}
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>(); // token -> userkey

	private SsoSite(String authority) {
		this.authority = authority;
	}

	/** The site at host:port, created empty on first use. */
	public static SsoSite of(String hostPort) {
		return sites.computeIfAbsent(hostPort, SsoSite::new);
	}

	static SsoSite forUrl(String url) {
		return of(URI.create(url).getRawAuthority());
	}

	/** Adds an account; returns its new user key, or null when the user name is taken. */
	public synchronized String addAccount(String username, String password, String userno) {
		if (username == null || password == null || findKey(username) != null) {
			return null;
		}
		String userkey = UUID.randomUUID().toString();
		accounts.put(userkey, new String[] { username, password, userno });
		return userkey;
	}

	synchronized String login(String username, String password) {
		String userkey = findKey(username);
		if (userkey == null || !accounts.get(userkey)[1].equals(password)) {
			return null;
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, userkey);
		return token;
	}

	boolean isToken(String token) {
		return token != null && accounts.containsKey(tokens.getOrDefault(token, ""));
	}

	String userno(String userkey) {
		String[] account = userkey == null ? null : accounts.get(userkey);
		return account == null ? null : account[2];
	}

	boolean remove(String userkey) {
		return userkey != null && accounts.remove(userkey) != null;
	}

	synchronized boolean changePassword(String userkey, String oldPassword, String newPassword) {
		String[] account = userkey == null ? null : accounts.get(userkey);
		if (account == null || newPassword == null || !account[1].equals(oldPassword)) {
			return false;
		}
		account[1] = newPassword;
		return true;
	}

	String appUrl(String userkey) {
		return accounts.containsKey(userkey) ? "http://" + authority + "/i6/Default.aspx?uk=" + userkey : null;
	}

	private String findKey(String username) {
		for (Map.Entry<String, String[]> e : accounts.entrySet()) {
			if (e.getValue()[0].equals(username)) {
				return e.getKey();
			}
		}
		return null;
	}
}
