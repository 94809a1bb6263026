// Stand-in for the SSO SDK (not the real product): request to change an account's password.
package sdk.request;

public class UserChangePWRequest {
	private String tokenIdentity, changeUserKey, newPassword, oldPassword;

	public String getTokenIdentity() {
		return tokenIdentity;
	}

	public void setTokenIdentity(String tokenIdentity) {
		this.tokenIdentity = tokenIdentity;
	}

	public String getChangeUserKey() {
		return changeUserKey;
	}

	public void setChangeUserKey(String changeUserKey) {
		this.changeUserKey = changeUserKey;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
}
