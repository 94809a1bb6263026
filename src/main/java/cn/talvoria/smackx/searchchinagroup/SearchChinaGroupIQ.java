/*
 * Carries the search keyword and type out and collects the found groups from the answer. The
 * nested Provider builds an instance with null criteria and adds one ChinaGroupInfo per group
 * child. getChildElementXML writes the non-null criteria as keyword and type, then one group
 * element per entry.
 */
package cn.talvoria.smackx.searchchinagroup;

import cn.talvoria.smackx.provider.XmlFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * {@code <query xmlns="ng:iq:searchchinagroup">}: the keyword and group type searched for (get)
 * and, in the answer, the groups found.
 */
public class SearchChinaGroupIQ extends IQ {
	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "ng:iq:searchchinagroup";

	private final String keyword;
	private final String searchType;
	/**
	 * The list is created once; getGroups hands out this same instance, so groups added by callers
	 * also appear in the XML.
	 */
	private final List<ChinaGroupInfo> groups = new ArrayList<ChinaGroupInfo>();

	public SearchChinaGroupIQ(String keyword, String searchType) {
		this.keyword = keyword;
		this.searchType = searchType;
	}

	public List<ChinaGroupInfo> getGroups() {
		return groups;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		XmlFields.append(buf, "keyword", keyword);
		XmlFields.append(buf, "type", searchType);
		for (ChinaGroupInfo group : groups) {
			buf.append("<group>");
			XmlFields.append(buf, "jid", group.getJid());
			XmlFields.append(buf, "name", group.getName());
			XmlFields.append(buf, "count", group.getCount());
			buf.append("</group>");
		}
		return buf.append("</" + ELEMENT + ">").toString();
	}

	/** Registered through META-INF/smack.providers. */
	public static class Provider implements IQProvider {
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			final SearchChinaGroupIQ iq = new SearchChinaGroupIQ(null, null);
			XmlFields.read(parser, new XmlFields.Nested() {
				public boolean child(String name, XmlPullParser p) throws Exception {
					// Children other than group, such as an echoed keyword, are read as text into
					// a map the provider does not keep, so the returned packet's criteria stay
					// null.
					if (!"group".equals(name)) {
						return false;
					}
					Map<String, String> group = XmlFields.read(p, null);
					// Provider reaches the private list directly, which Java allows because it is
					// nested in this class; a missing jid, name or count gives null in that
					// ChinaGroupInfo.
					iq.groups.add(new ChinaGroupInfo(group.get("jid"), group.get("name"), group.get("count")));
					return true;
				}
			});
			return iq;
		}
	}
}
