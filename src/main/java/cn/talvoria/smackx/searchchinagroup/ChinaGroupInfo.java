/*
 * Holds the room JID, name and member count of one found group, fixed at construction; the count
 * stays a string as parsed.
 */
package cn.talvoria.smackx.searchchinagroup;

/**
 * A group found by the group search: room JID, name and current member count.
 */
public class ChinaGroupInfo {
	private final String jid;
	private final String name;
	private final String count;

	public ChinaGroupInfo(String jid, String name, String count) {
		this.jid = jid;
		this.name = name;
		this.count = count;
	}

	public String getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}
}
