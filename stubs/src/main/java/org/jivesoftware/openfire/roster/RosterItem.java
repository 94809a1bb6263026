// Stand-in for the maker's IM server core (not the real product): one contact of a user's roster, with
// its own groups and the shared groups that bring it in.
package org.jivesoftware.openfire.roster;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.openfire.SharedGroupException;
import org.jivesoftware.openfire.group.Group;
import org.xmpp.packet.JID;

public class RosterItem {
	public enum SubType { NONE, TO, FROM, BOTH }
	public enum AskType { NONE, SUBSCRIBE, UNSUBSCRIBE }
	public enum RecvType { NONE, SUBSCRIBE, UNSUBSCRIBE }

	public static final SubType SUB_BOTH = SubType.BOTH;
	public static final AskType ASK_NONE = AskType.NONE;
	public static final RecvType RECV_NONE = RecvType.NONE;

	private JID jid;
	private SubType subStatus = SubType.NONE;
	private AskType askStatus = ASK_NONE;
	private RecvType recvStatus = RECV_NONE;
	private String nickname;
	private long rosterID;
	protected List<String> groups = new ArrayList<String>();
	protected Set<String> sharedGroups = new HashSet<String>();

	public RosterItem() {
	}

	public RosterItem(JID jid, SubType subStatus, AskType askStatus, RecvType recvStatus, String nickname,
			List<String> groups) {
		this.jid = jid;
		this.subStatus = subStatus;
		this.askStatus = askStatus;
		this.recvStatus = recvStatus;
		this.nickname = nickname;
		this.groups = groups == null ? new ArrayList<String>() : groups;
	}

	public JID getJid() {
		return jid;
	}

	public void setSubStatus(SubType subStatus) {
		this.subStatus = subStatus;
	}

	public void setAskStatus(AskType askStatus) {
		this.askStatus = askStatus;
	}

	public void setRecvStatus(RecvType recvStatus) {
		this.recvStatus = recvStatus;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGroups(List<String> groups) throws SharedGroupException {
		this.groups = groups == null ? new ArrayList<String>() : new ArrayList<String>(groups);
	}

	/** Overridden by the program's shared item; invisible shared groups are not kept by this stand-in. */
	void setInvisibleSharedGroupsNames(Set<String> groupsNames) {
	}

	public void addSharedGroup(Group sharedGroup) {
		sharedGroups.add(sharedGroup.getName());
	}

	/**
	 * Invisible shared groups are not recorded in this stub, unlike Openfire, which keeps the
	 * group's name in a separate set of the item's invisible shared groups.
	 */
	public void addInvisibleSharedGroup(Group sharedGroup) {
	}

	public void removeSharedGroup(Group sharedGroup) {
		sharedGroups.remove(sharedGroup.getName());
	}

	public boolean isShared() {
		return !sharedGroups.isEmpty();
	}

	public boolean isOnlyShared() {
		return isShared() && groups.isEmpty();
	}

	public void setID(long rosterID) {
		this.rosterID = rosterID;
	}

	public void setAsCopyOf(org.xmpp.packet.Roster.Item item) throws SharedGroupException {
		setNickname(item.getName());
		setGroups(new ArrayList<String>(item.getGroups()));
	}
}
