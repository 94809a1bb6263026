/*
 * Carries four search criteria out and, in the answer, the found users. The constructor fixes the
 * criteria; UserSearchProvider builds an instance with all criteria null and adds one
 * UserSearchResult per item through addResult. getChildElementXML writes the non-null criteria,
 * then one item element per result.
 */
package cn.talvoria.smackx.packet;

import cn.talvoria.smackx.provider.UserSearchProvider.UserSearchResult;
import cn.talvoria.smackx.provider.XmlFields;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * {@code <query xmlns="ng:iq:usersearch">}: the search criteria (set, empty criteria match all)
 * and, in the answer, the matching users as UserSearchResult rows.
 */
public class UserSearchIQ extends IQ {
	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "ng:iq:usersearch";

	private final String nc;
	private final String username;
	private final String name;
	private final String nickname;
	private final List<UserSearchResult> list = new ArrayList<UserSearchResult>();

	/** Null criteria are left out of the packet (as in an answer). */
	public UserSearchIQ(String nc, String username, String name, String nickname) {
		this.nc = nc;
		this.username = username;
		this.name = name;
		this.nickname = nickname;
	}

	@SuppressWarnings("rawtypes")
	public List getlist() {
		return list;
	}

	public void addResult(UserSearchResult result) {
		list.add(result);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		XmlFields.append(buf, "nc", nc);
		XmlFields.append(buf, "username", username);
		XmlFields.append(buf, "name", name);
		XmlFields.append(buf, "nickname", nickname);
		for (UserSearchResult result : list) {
			buf.append("<item>");
			// Result names and nicknames are never null, since UserSearchResult turns null into
			// "null", so they are always written; nc and username may still be absent.
			XmlFields.append(buf, "nc", result.getNc());
			XmlFields.append(buf, "username", result.getUsername());
			XmlFields.append(buf, "name", result.getName());
			XmlFields.append(buf, "nickname", result.getNickname());
			buf.append("</item>");
		}
		return buf.append("</" + ELEMENT + ">").toString();
	}
}
