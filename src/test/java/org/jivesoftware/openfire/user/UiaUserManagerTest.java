/*
 * Tests UiaUserManager's account calls against an in-memory SsoSite selected by STS. Setup stores
 * the site and key properties in JiveGlobals and creates an admin account on both sides. token()
 * signs in directly through DefaultClient, so each change is checked by whether a password still
 * yields a token. The hastokenidentity property decides whether the manager gets an admin token
 * itself or uses admintokenidentity as given.
 */
package org.jivesoftware.openfire.user;

import static org.junit.Assert.*;

import org.jivesoftware.util.JiveGlobals;
import org.junit.BeforeClass;
import org.junit.Test;

import sdk.DefaultClient;
import sdk.SsoSite;

public class UiaUserManagerTest {
	// The host:port only selects the in-memory sign-on stand-in; nothing listens there.
	private static final String STS = "127.0.0.1:18401";
	private final UiaUserManager manager = UiaUserManager.getInstance();

	@BeforeClass
	public static void setUp() {
		JiveGlobals.setProperty("STSWebSiteName", "127.0.0.1");
		JiveGlobals.setProperty("STSWebSitePort", "18401");
		JiveGlobals.setProperty("WebSiteIdentity", "im");
		JiveGlobals.setProperty("SSOSiteIdentity", "sso");
		JiveGlobals.setProperty("MD5key", "md5");
		JiveGlobals.setProperty("ISVkey", "isv");
		SsoSite.of(STS).addAccount("admin", "adminpw", "admin");
		UserManager.getInstance().createUser("admin", "adminpw", "管理员");
	}

	private static String token(String user, String password) {
		return new DefaultClient("http://" + STS + "/V1.0/DefaultHandler.ashx", "127.0.0.1", "md5")
				.getTokenidentity(user, password, "im", "sso", "isv", "md5", "20121221");
	}

	@Test
	public void adminPasswordTokenCreatesChangesAndDeletesAccounts() {
		JiveGlobals.setProperty("hastokenidentity", "false");
		// createUser returns the user key and the account name joined by <uia>, so index 0 is the
		// key and index 1 the name.
		String[] created = manager.createUser("lisi", "pw1", "李四", "lisi@example.com").split("<uia>");
		assertEquals("lisi", created[1]);
		assertNotNull(token("lisi", "pw1"));

		User user = UserManager.getInstance().createUser("lisi", "pw1", "李四");
		user.getProperties().put("ssouserkey", created[0]);
		// getUserkey reads the key stored under the ssouserkey property.
		assertEquals(created[0], manager.getUserkey(user));
		// A wrong old password leaves the password unchanged and returns false.
		assertFalse(manager.setpassword(user.getProperties(), "wrong", "pw2"));
		assertTrue(manager.setpassword(user.getProperties(), "pw1", "pw2"));
		assertNull(token("lisi", "pw1"));
		assertNotNull(token("lisi", "pw2"));

		assertTrue(manager.deleteUser(user));
		assertNull(token("lisi", "pw2"));
		// Deleting the same account a second time returns false.
		assertFalse(manager.deleteUser(user));
	}

	@Test
	public void configuredAdminTokenIsUsedAsIs() {
		JiveGlobals.setProperty("hastokenidentity", "true");
		JiveGlobals.setProperty("admintokenidentity", "not-a-token");
		// With an unusable admin token, createUser returns null and creates nothing.
		assertNull(manager.createUser("wangwu", "pw", "王五", null));
		JiveGlobals.setProperty("admintokenidentity", token("admin", "adminpw"));
		assertNotNull(manager.createUser("wangwu", "pw", "王五", null));
		assertNotNull(token("wangwu", "pw"));
	}
}
