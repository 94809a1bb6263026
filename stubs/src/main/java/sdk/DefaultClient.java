// Stand-in for the SSO SDK client (not the real product): answers from the in-memory sign-on site
// (SsoSite) chosen by the host:port of the URL; a token only for a right password, user calls only with a
// token that site issued.
package sdk;

import sdk.request.TokenClaimGetRequest;
import sdk.request.UserAddRequest;
import sdk.request.UserChangePWRequest;
import sdk.request.UserDelRequest;
import sdk.request.UserGetRequest;
import sdk.response.TokenClaimGetResponse;
import sdk.response.UserInfoResponse;
import sdk.response.UserResponse;
import sdk.response.i6SpecialRedirectResponse;

public class DefaultClient {
	private final SsoSite site;

	public DefaultClient(String url, String siteIdentity, String md5key) {
		site = SsoSite.forUrl(url);
	}

	public String getTokenidentity(String user, String pwd, String webSiteIdentity, String ssoSiteIdentity,
			String isvKey, String md5Key, String desKey) {
		return site.login(user, pwd);
	}

	public UserResponse getUserResponseObject(UserAddRequest request) {
		return new UserResponse(site.isToken(request.getTokenIdentity())
				? site.addAccount(request.getUserName(), request.getPassword(), request.getUserNo()) : null);
	}

	public UserResponse getUserResponseObject(UserDelRequest request) {
		String userkey = request.getDelUserKey();
		return new UserResponse(site.isToken(request.getTokenIdentity()) && site.remove(userkey) ? userkey : null);
	}

	public UserResponse getUserResponseObject(UserChangePWRequest request) {
		String userkey = request.getChangeUserKey();
		return new UserResponse(site.isToken(request.getTokenIdentity())
				&& site.changePassword(userkey, request.getOldPassword(), request.getNewPassword()) ? userkey : null);
	}

	public UserInfoResponse getUserRequest(UserGetRequest request) {
		return new UserInfoResponse(site.isToken(request.getTokenIdentity()) ? site.userno(request.getUserkey()) : null);
	}

	public TokenClaimGetResponse getClaimResponseObject(TokenClaimGetRequest request) {
		return site.isToken(request.getTokenIdentity()) ? new TokenClaimGetResponse() : null;
	}

	public i6SpecialRedirectResponse getSpecialRedirectResponse(String userkey) {
		i6SpecialRedirectResponse response = new i6SpecialRedirectResponse();
		response.setAppurl(site.appUrl(userkey));
		return response;
	}
}
