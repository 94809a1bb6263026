// Stand-in for the SSO SDK (not the real product): answer to an account change; the user key is null when refused.
package sdk.response;

public class UserResponse {
	private final String userkey;

	public UserResponse(String userkey) {
		this.userkey = userkey;
	}

	public String getUserkey() {
		return userkey;
	}
}
