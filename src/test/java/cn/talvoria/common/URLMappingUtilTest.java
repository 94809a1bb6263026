package cn.talvoria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class URLMappingUtilTest {

	@Test
	public void loginLinkGivesBackThePasswordItWasBuiltWith() {
		String password = "p@@**ss/w\\rd密码";
		String url = "netcall://login/?login_username=bob@@**login_password="
				+ StringUtil.EncodeStringNG(password, 128) + "@@**login_server=localhost";
		assertEquals("bob", URLMappingUtil.getLoginUsername(url));
		assertEquals(password, URLMappingUtil.getLoginPassword(url));
		assertEquals("localhost", URLMappingUtil.getLoginServer(url));
		assertNull(URLMappingUtil.getLoginPassword("netcall://message/?message_body=x"));
	}
}
