// Stand-in for the SSO SDK (not the real product): claims of a valid token (the SDK user reads none of them).
package sdk.response;

public class TokenClaimGetResponse {
}
