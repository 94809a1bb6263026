// Stand-in for the SSO SDK (not the real product): request for the claims of a token.
package sdk.request;

public class TokenClaimGetRequest {
	private final String tokenIdentity;

	public TokenClaimGetRequest(String tokenIdentity) {
		this.tokenIdentity = tokenIdentity;
	}

	public String getTokenIdentity() {
		return tokenIdentity;
	}
}
