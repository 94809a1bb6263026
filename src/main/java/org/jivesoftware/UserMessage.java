/*
 * Carries the details for creating a user. RestFulService.UiaUser sends it as the JSON body of a
 * POST. Every field is marked @Expose, which the Gson in JsonReaderProvider requires before it
 * reads a field. Each field name is also its JSON key, so renaming a field, even odd ones such as
 * linkedress or appclicationdress, changes what the server receives. The class has only plain
 * getters and setters and no checks: null or empty values pass through unchanged.
 */
package org.jivesoftware;

import com.google.gson.annotations.Expose;

/**
 * 创建用户的参数
 * 
 *
 */

public class UserMessage {
	@Expose
	String username;
	@Expose
	String password;
	@Expose
	String name;
	@Expose
	String email;
	/**
	 * The field name is the JSON key as it stands.
	 */
	@Expose
	String mapuserid;
	@Expose
	String userkey;
	@Expose
	String workplace;
	@Expose
	String telphone;
	@Expose
	String pcode;
	/**
	 * Kept spelled as it is, since the name is the wire key.
	 */
	@Expose
	String linkedress;
	@Expose
	String appclicationdress;
	@Expose
	String account;

	/**
	 * Twelve String parameters in a fixed order: username, password, name, email, mapuserid,
	 * userkey, workplace, telphone, pcode, linkedress, appclicationdress, account. Swapped
	 * arguments still compile, so callers must keep this order.
	 */
	public UserMessage(String username, String password, String name, String email, String mapuserid, String userkey,
			String workplace, String telphone, String pcode, String linkedress, String appclicationdress,
			String account) {

		this.username = username;

		// The password travels in the request body as a plain field alongside the others.
		this.password = password;

		this.name = name;

		this.email = email;

		this.mapuserid = mapuserid;

		this.userkey = userkey;

		this.workplace = workplace;

		this.telphone = telphone;

		this.pcode = pcode;

		this.linkedress = linkedress;

		this.appclicationdress = appclicationdress;

		this.account = account;

	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the userkey
	 */
	public String getUserkey() {
		// The userkey accessors come before the mapuserid accessors, the reverse of the field and
		// constructor order.
		return userkey;
	}

	/**
	 * @param userkey
	 *            the userkey to set
	 */
	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	/**
	 * @return the mapuserid
	 */
	public String getMapuserid() {
		return mapuserid;
	}

	/**
	 * @param mapuserid
	 *            the mapuserid to set
	 */
	public void setMapuserid(String mapuserid) {
		this.mapuserid = mapuserid;
	}

	/**
	 * @return the workplace
	 */
	public String getWorkplace() {
		return workplace;
	}

	/**
	 * @param workplace
	 *            the workplace to set
	 */
	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}

	/**
	 * @return the telphone
	 */
	public String getTelphone() {
		return telphone;
	}

	/**
	 * @param telphone
	 *            the telphone to set
	 */
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}



	/**
	 * @return the pcode
	 */
	public String getPcode() {
		return pcode;
	}

	/**
	 * @param pcode
	 *            the pcode to set
	 */
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	/**
	 * @return the linkedress
	 */
	public String getLinkedress() {
		return linkedress;
	}

	/**
	 * @param linkedress
	 *            the linkedress to set
	 */
	public void setLinkedress(String linkedress) {
		this.linkedress = linkedress;
	}

	/**
	 * @return the appclicationdress
	 */
	public String getAppclicationdress() {
		return appclicationdress;
	}

	/**
	 * @param appclicationdress
	 *            the appclicationdress to set
	 */
	public void setAppclicationdress(String appclicationdress) {
		this.appclicationdress = appclicationdress;
	}

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(String account) {
		// The setters change the object in place, so any change made before UiaUser posts it is
		// what gets sent.
		this.account = account;
	}




}
