/*
 * Holds the sign-on settings that RestFulService.isUiaInfo gets from the chat server as JSON and
 * then copies into local preferences. Gson fills the fields by name, so the field names are the
 * JSON keys.
 */
package org.jivesoftware;

/**
 * 
 * 接收唯信服务器返回的UIA授权和IP,端口信息的实体类
 * 
 *
 */

public class UiaInfo {
	/**
	 * Field names are the JSON keys, matched case-sensitively; renaming one stops it from being
	 * filled.
	 */
	String STSWebSiteName;
	/**
	 * Unlike its siblings, this field starts with a lowercase letter, so its JSON key must too.
	 */
	String webSiteIdentity;
	String SSOSiteIdentity;
	String MD5key;
	String ISVkey;
	String STSWebSitePort;

	/**
	 * Gson does not call this constructor; fields missing from the JSON stay null after parsing.
	 */
	public UiaInfo(String STSWebSiteName, String WebSiteIdentity, String SSOSiteIdentity, String MD5key, String ISVkey,
			String STSWebSitePort) {

		this.STSWebSiteName = STSWebSiteName;

		this.webSiteIdentity = WebSiteIdentity;

		this.SSOSiteIdentity = SSOSiteIdentity;

		this.MD5key = MD5key;

		this.ISVkey = ISVkey;

		this.STSWebSitePort = STSWebSitePort;
	}



	/**
	 * @return the sTSWebSiteName
	 */
	public String getSTSWebSiteName() {
		return STSWebSiteName;
	}

	/**
	 * @param sTSWebSiteName the sTSWebSiteName to set
	 */
	public void setSTSWebSiteName(String sTSWebSiteName) {
		STSWebSiteName = sTSWebSiteName;
	}

	/**
	 * @return the webSiteIdentity
	 */
	public String getWebSiteIdentity() {
		return webSiteIdentity;
	}

	/**
	 * @param WebSiteIdentity the webSiteIdentity to set
	 */
	public void setWebSiteIdentity(String WebSiteIdentity) {
		webSiteIdentity = WebSiteIdentity;
	}

	/**
	 * @return the sSOSiteIdentity
	 */
	public String getSSOSiteIdentity() {
		return SSOSiteIdentity;
	}

	/**
	 * @param sSOSiteIdentity the sSOSiteIdentity to set
	 */
	public void setSSOSiteIdentity(String sSOSiteIdentity) {
		SSOSiteIdentity = sSOSiteIdentity;
	}

	/**
	 * @return the mD5key
	 */
	public String getMD5key() {
		return MD5key;
	}

	/**
	 * @param mD5key the mD5key to set
	 */
	public void setMD5key(String mD5key) {
		MD5key = mD5key;
	}

	/**
	 * @return the iSVkey
	 */
	public String getISVkey() {
		return ISVkey;
	}

	/**
	 * @param iSVkey the iSVkey to set
	 */
	public void setISVkey(String iSVkey) {
		ISVkey = iSVkey;
	}

	/**
	 * @return the sTSWebSitePort
	 */
	public String getSTSWebSitePort() {
		return STSWebSitePort;
	}

	/**
	 * @param sTSWebSitePort the sTSWebSitePort to set
	 */
	public void setSTSWebSitePort(String sTSWebSitePort) {
		STSWebSitePort = sTSWebSitePort;
	}


}
