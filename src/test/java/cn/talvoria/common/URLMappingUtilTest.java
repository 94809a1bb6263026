/*
 * Checks URLMappingUtil's parameter lookups on links whose parameters are joined by @@**. Each
 * getter returns its value, or null when the key is absent, and the login password comes back
 * intact after StringUtil.EncodeStringNG with 128.
 */
package cn.talvoria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class URLMappingUtilTest {

	@Test
	public void linksGiveTheirValuesAndTheLoginPasswordItWasBuiltWith() {
		// The password holds the separator characters, a slash, a backslash and non-ASCII text, so
		// decoding must undo EncodeStringNG exactly.
		String password = "p@@**ss/w\\rd密码";
		String url = "netcall://login/?login_username=bob@@**login_password="
				+ StringUtil.EncodeStringNG(password, 128) + "@@**login_server=localhost";
		assertEquals("bob", URLMappingUtil.getLoginUsername(url));
		assertEquals(password, URLMappingUtil.getLoginPassword(url));
		assertEquals("localhost", URLMappingUtil.getLoginServer(url));
		assertNull(URLMappingUtil.getLoginPassword("netcall://message/?message_body=x"));

		String message = "netcall://message/?message_to_jid=bob@localhost@@**message_body=你好";
		assertEquals("bob@localhost", URLMappingUtil.getMessageToJID(message));
		assertEquals("你好", URLMappingUtil.getMessageBody(message));
		// A key missing from the link gives null, not an empty string.
		assertNull(URLMappingUtil.getJoinRoomJID(message));
		assertEquals("dev@chinagroup.localhost",
				URLMappingUtil.getJoinRoomJID("netcall://join/?join_room_jid=dev@chinagroup.localhost"));
		assertEquals("7", URLMappingUtil.getConsultantSpid("netcall://consultant/?spid=7"));
	}
}
