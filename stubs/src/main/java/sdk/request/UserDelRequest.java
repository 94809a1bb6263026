// Stand-in for the SSO SDK (not the real product): request to delete an account.
package sdk.request;

public class UserDelRequest {
	private String tokenIdentity, delUserKey;

	public String getTokenIdentity() {
		return tokenIdentity;
	}

	public void setTokenIdentity(String tokenIdentity) {
		this.tokenIdentity = tokenIdentity;
	}

	public String getDelUserKey() {
		return delUserKey;
	}

	public void setDelUserKey(String delUserKey) {
		this.delUserKey = delUserKey;
	}
}
