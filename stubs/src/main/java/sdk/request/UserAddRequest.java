// Stand-in for the SSO SDK (not the real product): request to add an account. The sign-on stand-in keeps
// user name, password and user number only, so full name, email, sex and birthday are not held.
package sdk.request;

public class UserAddRequest {
	private String tokenIdentity, userNo, userName, password;

	public String getTokenIdentity() {
		return tokenIdentity;
	}

	public void setTokenIdentity(String tokenIdentity) {
		this.tokenIdentity = tokenIdentity;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFullname(String fullname) {
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
	}

	public void setSex(String sex) {
	}

	public void setBirthday(String birthday) {
	}
}
