/*
 * Drives UiaService's sign-on calls against an in-memory SsoSite. Preferences under a temporary
 * Spark home name the site and keys, and one account is registered. The test checks that a wrong
 * password or an unknown token yields null and that a valid token yields claims and user info. It
 * also checks the exact redirect URL.
 */
package cn.talvoria.uia;

import static org.junit.Assert.*;

import org.jivesoftware.Spark;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sdk.SsoSite;

public class UiaServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void signOnCallsReachTheSignOnSite() throws Exception {
		System.setProperty(Spark.HOME_PROPERTY, tmp.newFolder().getPath());
		LocalPreferences prefs = SettingsManager.getLocalPreferences();
		// The host:port only selects the in-memory sign-on stand-in; nothing listens there.
		prefs.setSTSWebSiteName("127.0.0.1");
		prefs.setSTSWebSitePort("18402");
		prefs.setWebSiteIdentity("im");
		prefs.setSSOSiteIdentity("sso");
		prefs.setMD5key("md5");
		prefs.setISVkey("isv");
		// addAccount returns the user key that the getUserInfo call and the redirect URL below are
		// checked against.
		String userkey = SsoSite.of("127.0.0.1:18402").addAccount("zhangsan", "pw", "0001");
		UiaService service = UiaService.getInstance();

		assertNull(service.getTokenidentity("zhangsan", "wrong"));
		String token = service.getTokenidentity("zhangsan", "pw");
		assertNotNull(service.getClaimResponse(token));
		assertNull(service.getClaimResponse("not-a-token"));
		assertEquals("0001", service.getUserInfo(token, userkey).getUserno());
		assertEquals("http://127.0.0.1:18402/i6/Default.aspx?uk=" + userkey + "&islogin=true",
				service.geti6SpecialRedirectResponse(userkey).getAppurl());
	}
}
