/*
 * Creates users, deletes them and changes their passwords in a remote user directory over HTTP.
 * Each operation first gets a token identity, either by logging the local "admin" account in to
 * the token handler or by reading the stored admintokenidentity property. It then sends a signed
 * request through DefaultClient to a handler on the host and port named by STSWebSiteName and
 * STSWebSitePort. Creation returns the remote user key, and deleteUser and setpassword read that
 * key back from the user's "ssouserkey" property. All settings are read from JiveGlobals on every
 * call.
 */
package org.jivesoftware.openfire.user;

import java.util.Map;

import org.jivesoftware.openfire.auth.AuthFactory;
import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sdk.DefaultClient;
import sdk.request.UserAddRequest;
import sdk.request.UserChangePWRequest;
import sdk.request.UserDelRequest;
import sdk.request.UserGetRequest;
import sdk.response.UserInfoResponse;
import sdk.response.UserResponse;

public class UiaUserManager {
	private static final Logger Log = LoggerFactory
			.getLogger(UiaUserManager.class); 
	/**
	 * The JVM initialises this holder class on the first getInstance call, so the single instance
	 * is created lazily without explicit locking.
	 */
	private static class UserManagerContainer {
		private static UiaUserManager instance = new UiaUserManager();
	}
	/**
	 * Returns the UiaUserManager instance to use with the server.
	 * 
	 * @return the UiaUserManager instance to use with the server.
	 */
	public static UiaUserManager getInstance() {
		return UserManagerContainer.instance;
	}
	
	/**
	 * 创建用户
	 * 
	 * @param username
	 * @param password
	 * @param name
	 * @param email
	 * @return uia userkey and userno 
	 */
	public String createUser(String username, final String password, String name, String email) {
		try {
			String tokenidentity;
			// Only the exact value "false" triggers a fresh token login; any other value uses the
			// stored admintokenidentity property as is.
			if (JiveGlobals.getProperty("hastokenidentity").equals("false")) {
				User adminuser = UserManager.getInstance().getUser("admin");
				String tokenurl = "http://"
						+ JiveGlobals.getProperty("STSWebSiteName") + ":"
						+ JiveGlobals.getProperty("STSWebSitePort")
						+ "/V1.0/DefaultHandler.ashx";
				// The token client gets STSWebSiteName as its second argument, whereas the request
				// clients below get WebSiteIdentity.
				DefaultClient dclient = new DefaultClient(tokenurl,
						JiveGlobals.getProperty("STSWebSiteName"),
						JiveGlobals.getProperty("MD5key"));
				// Logs in as the local "admin" user with its password from the configured auth
				// provider; if that account is missing, getUser throws UserNotFoundException and
				// the method returns null.
				tokenidentity = dclient.getTokenidentity(
						adminuser.getUsername(), AuthFactory.getAuthProvider()
								.getPassword(adminuser.getUsername()),
						JiveGlobals.getProperty("WebSiteIdentity"),
						JiveGlobals.getProperty("SSOSiteIdentity"),
						JiveGlobals.getProperty("ISVkey"),
						JiveGlobals.getProperty("MD5key"), "20121221");
			} else {
				tokenidentity = JiveGlobals.getProperty("admintokenidentity");
			}
			UserAddRequest uarequest = new UserAddRequest();
			uarequest.setTokenIdentity(tokenidentity);
			uarequest.setUserNo(username);
			uarequest.setUserName(username);
			uarequest.setFullname(name);
			uarequest.setPassword(password);
			uarequest.setEmail(email);
			// Every created user gets the same fixed sex code and birthday; username fills both
			// user number and user name, and only the remaining fields come from the arguments.
			uarequest.setSex("2");
			uarequest.setBirthday("2000-01-01");
			String serverurl = "http://"
					+ JiveGlobals.getProperty("STSWebSiteName") + ":"
					+ JiveGlobals.getProperty("STSWebSitePort")
					+ "/V1.0/Router.ashx";
			DefaultClient defaultclient = new DefaultClient(serverurl,
					JiveGlobals.getProperty("WebSiteIdentity"),
					JiveGlobals.getProperty("MD5key"));
			// Router.ashx performs the add, and a null user key in the response counts as failure.
			UserResponse ur = defaultclient.getUserResponseObject(uarequest);

			if (ur.getUserkey() == null)
				return null;
			// 取用户信息
			String ncserverurl = "http://"
					+ JiveGlobals.getProperty("STSWebSiteName") + ":"
					+ JiveGlobals.getProperty("STSWebSitePort")
					+ "/V1.0/UserManageHandler.ashx";
			DefaultClient ncdefaultclient = new DefaultClient(ncserverurl,
					JiveGlobals.getProperty("WebSiteIdentity"),
					JiveGlobals.getProperty("MD5key"));

			// A second round trip to UserManageHandler.ashx reads back the created record to
			// obtain its user number.
			UserGetRequest userequest = new UserGetRequest(tokenidentity, ur
					.getUserkey());
			UserInfoResponse userinfo = ncdefaultclient
					.getUserRequest(userequest);

			// The two values are joined with the literal marker "<uia>", so user key k1 and user
			// number bob give "k1<uia>bob", which callers must split on that marker.
			return ur.getUserkey() + "<uia>" + userinfo.getUserno();
		} catch (UnsupportedOperationException e) {
			// Logged failures return null, the same result as a refused add.
			Log.error(e.getMessage());
			return null;
		} catch (UserNotFoundException e) {
			Log.error(e.getMessage());
			return null;
		}
	}
	/**
	 * 删除用户
	 * 
	 * @param user
	 * @return
	 */
	public boolean deleteUser(User user) {
		try {
			// The key comes from the user's ssouserkey property and is null when that property is
			// absent.
			String userkey = this.getUserkey(user);
			String tokenidentity;
			if (JiveGlobals.getProperty("hastokenidentity").equals("false")) {
				User adminuser = UserManager.getInstance().getUser("admin");
				String tokenurl = "http://"
						+ JiveGlobals.getProperty("STSWebSiteName") + ":"
						+ JiveGlobals.getProperty("STSWebSitePort")
						+ "/V1.0/DefaultHandler.ashx";
				DefaultClient dclient = new DefaultClient(tokenurl,
						JiveGlobals.getProperty("STSWebSiteName"),
						JiveGlobals.getProperty("MD5key"));
				tokenidentity = dclient.getTokenidentity(
						adminuser.getUsername(), AuthFactory.getAuthProvider()
								.getPassword(adminuser.getUsername()),
						JiveGlobals.getProperty("WebSiteIdentity"),
						JiveGlobals.getProperty("SSOSiteIdentity"),
						JiveGlobals.getProperty("ISVkey"),
						JiveGlobals.getProperty("MD5key"), "20121221");
			} else {
				tokenidentity = JiveGlobals.getProperty("admintokenidentity");
			}
			String serverurl = "http://"
					+ JiveGlobals.getProperty("STSWebSiteName") + ":"
					+ JiveGlobals.getProperty("STSWebSitePort")
					+ "/V1.0/Router.ashx";
			DefaultClient defaultclient = new DefaultClient(serverurl,
					JiveGlobals.getProperty("WebSiteIdentity"),
					JiveGlobals.getProperty("MD5key"));
			UserDelRequest usdelrequest = new UserDelRequest();
			usdelrequest.setTokenIdentity(tokenidentity);
			usdelrequest.setDelUserKey(userkey);
			// Success means the response carries a user key; only a missing admin account is
			// caught here, so other exceptions reach the caller.
			return defaultclient.getUserResponseObject(usdelrequest).getUserkey() != null;
		} catch (UserNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 修改密码
	 * 
	 * @param properties
	 * @param oldpassword
	 * @param newpassword
	 * @return
	 */
	public boolean setpassword(Map properties, String oldpassword,
			String newpassword) {
		try {
			// A null map returns false before any remote call is made.
			if(properties == null)return false;
			// The remote key is read from the ssouserkey entry; a non-String value there throws
			// ClassCastException.
			String userkey = (String) properties.get("ssouserkey");
			String tokenidentity;
			if (JiveGlobals.getProperty("hastokenidentity").equals("false")) {
				User adminuser = UserManager.getInstance().getUser("admin");
				String tokenurl = "http://"
						+ JiveGlobals.getProperty("STSWebSiteName") + ":"
						+ JiveGlobals.getProperty("STSWebSitePort")
						+ "/V1.0/DefaultHandler.ashx";
				DefaultClient dclient = new DefaultClient(tokenurl,
						JiveGlobals.getProperty("STSWebSiteName"),
						JiveGlobals.getProperty("MD5key"));
				tokenidentity = dclient.getTokenidentity(
						adminuser.getUsername(), AuthFactory.getAuthProvider()
								.getPassword(adminuser.getUsername()),
						JiveGlobals.getProperty("WebSiteIdentity"),
						JiveGlobals.getProperty("SSOSiteIdentity"),
						JiveGlobals.getProperty("ISVkey"),
						JiveGlobals.getProperty("MD5key"), "20121221");
			} else {
				tokenidentity = JiveGlobals.getProperty("admintokenidentity");
			}
			String serverurl = "http://"
					+ JiveGlobals.getProperty("STSWebSiteName") + ":"
					+ JiveGlobals.getProperty("STSWebSitePort")
					+ "/V1.0/Router.ashx";
			DefaultClient defaultclient = new DefaultClient(serverurl,
					JiveGlobals.getProperty("WebSiteIdentity"),
					JiveGlobals.getProperty("MD5key"));
			UserChangePWRequest ucpw = new UserChangePWRequest();
			ucpw.setTokenIdentity(tokenidentity);
			ucpw.setChangeUserKey(userkey);
			ucpw.setNewPassword(newpassword);
			ucpw.setOldPassword(oldpassword);
			UserResponse ur = defaultclient.getUserResponseObject(ucpw);
			// As with creation, a null user key in the response means the directory refused the
			// change.
			if (ur.getUserkey() == null)
				return false;

			return true;
		} catch (UnsupportedOperationException e) {
			return false;
		} catch (UserNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 取用户密钥
	 * 
	 * @param user
	 * @return
	 */
	public String getUserkey(User user) {
		String userkey = null;
		Map<String, String> usermap = user.getProperties();
		// Both branches return the same value: the ssouserkey property, or null when the user has
		// none.
		if (usermap.get("ssouserkey") != null) {
			userkey = usermap.get("ssouserkey");
			return userkey;
		}
		return userkey;
	}
	
}
