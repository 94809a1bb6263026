// Stand-in for the SSO SDK (not the real product): request for an account's details.
package sdk.request;

public class UserGetRequest {
	private final String tokenIdentity, userkey;

	public UserGetRequest(String tokenIdentity, String userkey) {
		this.tokenIdentity = tokenIdentity;
		this.userkey = userkey;
	}

	public String getTokenIdentity() {
		return tokenIdentity;
	}

	public String getUserkey() {
		return userkey;
	}
}
