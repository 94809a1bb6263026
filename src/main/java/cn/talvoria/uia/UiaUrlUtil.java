/*
 * Appends a login-success flag to a redirect address, choosing the query separator by whether the
 * address already has one.
 */
package cn.talvoria.uia;

/**
 * 单点登录重定向地址的处理
 */
public class UiaUrlUtil {

	/** 登录成功后的标识 */
	public static final String LOGIN_FLAG = "islogin=true";

	/**
	 * 在应用系统的重定向地址上拼上登录成功后的标识
	 * 
	 * @param appurl 重定向地址
	 * @return 拼上标识后的地址，appurl为空时原样返回
	 */
	public static String getuserurl(String appurl) {
		if (appurl == null || appurl.length() == 0) {
			return appurl;
		}
		// "a/b" becomes "a/b?islogin=true"; "a/b?x=1" already has a '?', so it becomes
		// "a/b?x=1&islogin=true".
		return appurl + (appurl.indexOf('?') < 0 ? "?" : "&") + LOGIN_FLAG;
	}
}
