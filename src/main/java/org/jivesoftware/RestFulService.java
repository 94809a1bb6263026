/*
 * Static helpers that call the integration plugin REST service on port 9090 of the chat server.
 * Each builds a CXF WebClient for a fixed path, makes one request, and reads the whole response
 * body into a string in 1000-character chunks. isUiaInfo also parses that body into UiaInfo and,
 * if it is complete, copies the values into the local preferences that UiaService later reads.
 * getBbsAddress and isUiaInfo turn request failures into "" or false. UiaUser and getuserPassword
 * let them propagate.
 */
package org.jivesoftware;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.client.WebClient;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * 与服务端通过http请求交互，用restFul形式
 *
 */

public class RestFulService {
	/** The server main asks. */
	public static final String SERVER_PROPERTY = "netcall.restful.server";

	/**
	 * 获取论坛url
	 * 
	 * @return 论坛url，失败时为空字符串
	 */
	public static String getBbsAddress() {
		String content; // 内容
		// The host comes from the stored server name; the port is always 9090.
		String url = "http://" + SettingsManager.getLocalPreferences().getServername() + ":9090";
		Response response = null;
		try {
			WebClient client = WebClient.create(url);
			response = client.path("plugins/integration/service/Interaction/rs/filing/bds")
					.type(MediaType.TEXT_PLAIN_TYPE).accept(MediaType.TEXT_PLAIN_TYPE).get();
		} catch (Exception ex) {
			// Any failure creating or sending the request gives the same empty result as a 404.
			return "";
		}
		// Only 404 counts as failure; a body from any other status, 500 included, is returned as
		// the address.
		if (response.getStatus() == 404) {
			return "";
		} else {
			InputStream inputStream = (InputStream) response.getEntity();
			// With no charset given, the body is decoded in the platform default charset.
			InputStreamReader reader = new InputStreamReader(inputStream);
			StringBuilder body = new StringBuilder();
			char[] cb = new char[1000];
			try {
				// Keeps reading until -1, appending only the len characters actually read. An
				// IOException midway leaves whatever was read so far.
				for (int len; (len = reader.read(cb)) != -1;) {
					body.append(cb, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			content = body.toString();
		}
		return content;
	}

	/**
	 * 
	 * 判断是否存在UIA授权等信息
	 * 
	 * @param servername
	 * 
	 * @return 存在完整的UIA信息时为true
	 * 
	 */

	public static boolean isUiaInfo(String servername) {

		// Here the host comes from the argument, not the stored preferences.
		String url = "http://" + servername + ":9090";
		Response response = null;
		try {
			WebClient client = WebClient.create(url);
			response = client.path("plugins/integration/service/Interaction/rs/filing/getuia")
					.type(MediaType.TEXT_PLAIN_TYPE).accept(MediaType.TEXT_PLAIN_TYPE).get();
		} catch (Exception ex) {
			return false;
		}
		if (response.getStatus() == 404) {
			return false;
		}
		// 404 and 500 return false. Any other status goes on to parse the body.
		if (response.getStatus() == 500) {
			return false;
		}
		InputStream inputStream = (InputStream) response.getEntity();
		InputStreamReader reader = new InputStreamReader(inputStream);
		// Read to the end: one read may return only part of the body.
		StringBuilder body = new StringBuilder();
		char[] cb = new char[1000];
		try {
			for (int len; (len = reader.read(cb)) != -1;) {
				body.append(cb, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String content = body.toString();
		// An empty body means no sign-on data is configured.
		if (content.equals("")) {
			return false;
		} else {
			Gson gson = new Gson();
			// Gson matches JSON keys to UiaInfo field names. A key absent from the JSON leaves its
			// field null, and the equals checks below would then throw instead of returning false.
			UiaInfo uiainfo = gson.fromJson(content, UiaInfo.class);
			// All six values must be non-empty. If any is empty, the method returns false and no
			// preference is changed.
			if (uiainfo.getSTSWebSiteName().equals("") || uiainfo.getSTSWebSitePort().equals("")
					|| uiainfo.getWebSiteIdentity().equals("") || uiainfo.getSSOSiteIdentity().equals("")
					|| uiainfo.getMD5key().equals("") || uiainfo.getISVkey().equals("")) {
				return false;
			} else {

				// Preferences are written only after every value passed, so partial sign-on data
				// is never stored.
				SettingsManager.getLocalPreferences().setSTSWebSiteName(uiainfo.getSTSWebSiteName());
				SettingsManager.getLocalPreferences().setSTSWebSitePort(uiainfo.getSTSWebSitePort());
				SettingsManager.getLocalPreferences().setWebSiteIdentity(uiainfo.getWebSiteIdentity());
				SettingsManager.getLocalPreferences().setSSOSiteIdentity(uiainfo.getSSOSiteIdentity());
				SettingsManager.getLocalPreferences().setMD5key(uiainfo.getMD5key());
				SettingsManager.getLocalPreferences().setISVkey(uiainfo.getISVkey());
				return true;
			}
		}

	}

	/**
	 * 
	 * 创建用户
	 */
	public static String UiaUser(String servername, UserMessage usermessage) {

		// 创建一个存储JSON或POJO映射提供者列表的。

		JsonReaderProvider rprovider = new JsonReaderProvider();

		JsonWriterProvider wprovider = new JsonWriterProvider();

		// 将他们加入到名单
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(rprovider);
		list.add(wprovider);

		StringBuffer buffer = new StringBuffer();

		buffer.append("http://").append(servername).append(":9090");

		// The providers are handed to the client so it uses them for this call's JSON bodies.
		WebClient client = WebClient.create(buffer.toString(), list);
		// 创建http请求

		Response response = client
				.path("plugins/integration/service/Interaction/rs/users/1.0.0/uia").type(MediaType.APPLICATION_JSON_TYPE)
				.accept(MediaType.TEXT_PLAIN_TYPE, MediaType.APPLICATION_JSON_TYPE).post(usermessage);

		// No status check here: the body is returned whatever the status, and request failures
		// propagate to the caller.
		InputStream stream = (InputStream) response.getEntity();
		InputStreamReader reader = new InputStreamReader(stream);
		StringBuilder body = new StringBuilder();
		char[] cb = new char[1000];
		try {
			for (int len; (len = reader.read(cb)) != -1;) {
				body.append(cb, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body.toString();
	}

	/**
	 * 
	 * 根据用户名获取当前用户在预留用户表中的密码
	 * 
	 * @param servername
	 * 
	 * @param username
	 * 
	 * @return 密码
	 * 
	 */

	public static String getuserPassword(String servername, String username) {
		// The username is sent as a query parameter. As in UiaUser, request failures are not
		// caught.
		WebClient client = WebClient.create("http://" + servername + ":9090");

		// 创建http请求
		Response response = client.path("plugins/integration/service/Interaction/rs/filing/getuserpassword")
				.query("username", username).accept(MediaType.TEXT_PLAIN_TYPE).get();

		InputStream inputStream = (InputStream) response.getEntity();
		InputStreamReader reader = new InputStreamReader(inputStream);
		StringBuilder body = new StringBuilder();
		char[] cb = new char[1000];
		try {
			for (int len; (len = reader.read(cb)) != -1;) {
				body.append(cb, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body.toString();
	}

	/**
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// 测试方法isUiaInfo
		boolean found = RestFulService.isUiaInfo(System.getProperty(SERVER_PROPERTY, "10.0.23.89"));
		// A true result also means the local preferences were overwritten with the fetched values.
		System.out.println("isUiaInfo: " + found);

	}
}
