// Stand-in for the SSO SDK (not the real product): request to add an account.
package sdk.request;

public class UserAddRequest {
	private String tokenIdentity, userNo, userName, fullname, password, email, sex, birthday;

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
		this.fullname = fullname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
