// Example for the README (not part of the product): plays the sign-on site with the SSO SDK stand-in (one
// account) and runs the client's UiaService calls against it with the sign-on settings in the preferences.
package stub.integration;

import java.nio.file.Files;

import org.jivesoftware.Spark;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

import cn.talvoria.uia.UiaService;
import sdk.SsoSite;

public class SignOnExample {

	public static void main(String[] args) throws Exception {
		System.setProperty(Spark.HOME_PROPERTY, Files.createTempDirectory("netcall-user").toString());
		LocalPreferences prefs = SettingsManager.getLocalPreferences();
		// 127.0.0.1:8010 only selects the in-memory sign-on stand-in
		prefs.setSTSWebSiteName("127.0.0.1");
		prefs.setSTSWebSitePort("8010");
		prefs.setWebSiteIdentity("im");
		prefs.setSSOSiteIdentity("sso");
		prefs.setMD5key("md5");
		prefs.setISVkey("isv");
		String userkey = SsoSite.of("127.0.0.1:8010").addAccount("zhangsan", "pw", "0001");

		UiaService service = UiaService.getInstance();
		System.out.println("getTokenidentity(zhangsan, wrong): " + service.getTokenidentity("zhangsan", "wrong"));
		String token = service.getTokenidentity("zhangsan", "pw");
		System.out.println("getTokenidentity(zhangsan, pw): " + token);
		System.out.println("getClaimResponse: " + (service.getClaimResponse(token) != null ? "claims" : "refused"));
		System.out.println("getUserInfo: userno " + service.getUserInfo(token, userkey).getUserno());
		System.out.println("geti6SpecialRedirectResponse: " + service.geti6SpecialRedirectResponse(userkey).getAppurl());
	}
}
