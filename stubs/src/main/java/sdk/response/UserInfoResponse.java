// Stand-in for the SSO SDK (not the real product): account details; null user number when unknown or refused.
package sdk.response;

public class UserInfoResponse {
	private final String userno;

	public UserInfoResponse(String userno) {
		this.userno = userno;
	}

	public String getUserno() {
		return userno;
	}
}
