// Stand-in for the SSO SDK (not the real product): the application address to send a signed-on user to.
package sdk.response;

public class i6SpecialRedirectResponse {
	private String appurl;

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
}
