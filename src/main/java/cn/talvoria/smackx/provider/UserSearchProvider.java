/*
 * Parses the search answer into a UserSearchIQ created with null criteria, adding one
 * UserSearchResult per item child in document order. Children other than item are read as text
 * into a map the provider does not keep, so echoed criteria never reach the returned packet.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.UserSearchIQ;

import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <query xmlns="ng:iq:usersearch">} into a UserSearchIQ with its result rows.
 * Registered through META-INF/smack.providers.
 */
public class UserSearchProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		final UserSearchIQ iq = new UserSearchIQ(null, null, null, null);
		XmlFields.read(parser, new XmlFields.Nested() {
			public boolean child(String name, XmlPullParser p) throws Exception {
				if (!"item".equals(name)) {
					return false;
				}
				// The inner read stops on the item's end tag, so the outer loop resumes with the
				// next sibling.
				Map<String, String> item = XmlFields.read(p, null);
				iq.addResult(new UserSearchResult(item.get("nc"), item.get("username"), item.get("name"),
						item.get("nickname")));
				return true;
			}
		});
		return iq;
	}

	/** One found user; nc and username are node-escaped, a missing name or nickname is "null". */
	public static class UserSearchResult {
		/**
		 * nc and username stay null when absent; only name and nickname are replaced by the text
		 * "null".
		 */
		private final String nc;
		private final String username;
		private final String name;
		private final String nickname;

		public UserSearchResult(String nc, String username, String name, String nickname) {
			this.nc = nc;
			this.username = username;
			this.name = name == null ? "null" : name;
			this.nickname = nickname == null ? "null" : nickname;
		}

		public String getNc() {
			return nc;
		}

		public String getUsername() {
			return username;
		}

		public String getName() {
			return name;
		}

		public String getNickname() {
			return nickname;
		}
	}
}
