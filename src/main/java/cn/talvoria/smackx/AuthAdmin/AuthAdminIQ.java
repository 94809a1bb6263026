/*
 * Builds the ng:iq:authadmin query with username and admin fields through XmlFields. Its Provider
 * turns a reply's fields back into an AuthAdminIQ holding only the admin flag.
 */
package cn.talvoria.smackx.AuthAdmin;

import cn.talvoria.smackx.provider.XmlFields;

import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * {@code <query xmlns="ng:iq:authadmin">}: asks (get) whether a user is an administrator; the
 * answer carries {@code <admin>true|false</admin>}.
 */
public class AuthAdminIQ extends IQ {
	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "ng:iq:authadmin";

	private final String username;
	/**
	 * Null until set, meaning no answer was given; isAdmin then reports false.
	 */
	private Boolean admin;

	public AuthAdminIQ(String username) {
		this.username = username;
	}

	public boolean isAdmin() {
		return Boolean.TRUE.equals(admin);
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		XmlFields.append(buf, "username", username);
		XmlFields.append(buf, "admin", admin);
		return buf.append("</" + ELEMENT + ">").toString();
	}

	/** Registered through META-INF/smack.providers. */
	public static class Provider implements IQProvider {
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			Map<String, String> fields = XmlFields.read(parser, null);
			// The reply's username is not kept; callers read only isAdmin.
			AuthAdminIQ iq = new AuthAdminIQ(null);
			if (fields.containsKey("admin")) {
				// Trimmed and then passed to parseBoolean, so only "true" in any letter case
				// counts; any other text gives false.
				iq.setAdmin(Boolean.parseBoolean(fields.get("admin").trim()));
			}
			return iq;
		}
	}
}
