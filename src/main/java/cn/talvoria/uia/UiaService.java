/*
 * Wraps the single sign-on server calls: log in to get a token identity, exchange it for claim
 * data, fetch user info, and build a redirect response. Each method reads the current
 * LocalPreferences afresh, builds an http URL from the stored STS host and port, and creates a new
 * DefaultClient keyed with the stored identities and MD5 key. Those preference values are written
 * by RestFulService.isUiaInfo, so that call has to succeed first. The token from getTokenidentity
 * feeds getClaimResponse and getUserInfo.
 */
package cn.talvoria.uia;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

import sdk.DefaultClient;
import sdk.request.TokenClaimGetRequest;
import sdk.request.UserGetRequest;
import sdk.response.TokenClaimGetResponse;
import sdk.response.UserInfoResponse;
import sdk.response.i6SpecialRedirectResponse;

public class UiaService {
	/**
	 * Shared instance, created on the first getInstance call and returned on every later one.
	 */
	private static UiaService uiaservice;
	public static UiaService getInstance() {
		if (uiaservice == null) {
			uiaservice = new UiaService();
			return uiaservice;
		} else {
			return uiaservice;
		}
	}

	/**
	 * 登录至VEIP平台
	 */
	public String getTokenidentity(String username, String password) {

		// 构造一个http请求使客户端和服务端成功连接 tokenidentity
		LocalPreferences localPref = SettingsManager.getLocalPreferences();

		String tokenurl = "http://" + localPref.getSTSWebSiteName() + ":" + localPref.getSTSWebSitePort()
				+ "/V1.0/DefaultHandler.ashx";
		// Unlike the other methods, this client is built with the STS site name as its second
		// argument, not the web site identity.
		DefaultClient client = new DefaultClient(tokenurl, localPref.getSTSWebSiteName(), localPref.getMD5key());
		// The DES key comes from the SparkRes resource strings; the rest comes from the stored
		// preferences.
		return client.getTokenidentity(username, password, localPref.getWebSiteIdentity(),
				localPref.getSSOSiteIdentity(), localPref.getISVkey(), localPref.getMD5key(), SparkRes.getString("DESKEY"));
	}

	/**
	 * 根据化token的唯一标识获取到单点登入需要的认证信息
	 */

	public TokenClaimGetResponse getClaimResponse(String tokenidentity) {
		// 构造一个客户端发起请求，用它向服务端获取认证信息
		LocalPreferences localPref = SettingsManager.getLocalPreferences();

		String serverurl = "http://" + localPref.getSTSWebSiteName() + ":" + localPref.getSTSWebSitePort()
				+ "/V1.0/Router.ashx";
		// Uses the Router endpoint and is keyed with the web site identity and MD5 key.
		DefaultClient client = new DefaultClient(serverurl, localPref.getWebSiteIdentity(),
				localPref.getMD5key());
		// 获取到tokenidenty
		TokenClaimGetRequest request = new TokenClaimGetRequest(tokenidentity);

		return client.getClaimResponseObject(request);
	}

	/**
	 * 根据证书的唯一标识获取到用户信息
	 */
	public UserInfoResponse getUserInfo(String tokenidentity, String userkey) {
		// 构造一个客户端向服务端发起请求，获取用户信息
		LocalPreferences localPref = SettingsManager.getLocalPreferences();

		String userurl = "http://" + localPref.getSTSWebSiteName() + ":" + localPref.getSTSWebSitePort()
				+ "/V1.0/UserManageHandler.ashx";

		DefaultClient client = new DefaultClient(userurl, localPref.getWebSiteIdentity(),
				localPref.getMD5key());

		// The request carries both the token identity and the user key.
		UserGetRequest request = new UserGetRequest(tokenidentity, userkey);

		return client.getUserRequest(request);
	}
	
	public i6SpecialRedirectResponse  geti6SpecialRedirectResponse(String userkey){
		//构造一个客户端向服务端发起请求，获取用户信息
		LocalPreferences localPref = SettingsManager.getLocalPreferences();

		// The URL ends in an open "uk=" query parameter.
		String redirecturl = "http://" + localPref.getSTSWebSiteName() + ":" + localPref.getSTSWebSitePort()
				+ "/V1.0/i6SpecialRedirectHandler.ashx?uk=";
		
		DefaultClient client = new DefaultClient(redirecturl, localPref.getWebSiteIdentity(),
				localPref.getMD5key());
		
		i6SpecialRedirectResponse specialRedirectResponse=	client.getSpecialRedirectResponse(userkey);
		
		// The app URL is rewritten through UiaUrlUtil and stored back into the same response, so
		// the caller gets the rewritten form. A null response from the client would throw here.
		String appurl=UiaUrlUtil.getuserurl(specialRedirectResponse.getAppurl());
		
		specialRedirectResponse.setAppurl(appurl);
		//构造一个http请求使客户端和服务端登录成功后创建的重定向url ,默认拼上了登录成功后的标识
		return specialRedirectResponse;
	}
}
