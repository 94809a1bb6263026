/*
 * Reads the owner, admin and member lists of the room with blocking muc#admin GET requests and
 * merges them into one map keyed by bare JID. initMembersInfo then reconciles the rows: existing
 * items are kept and get their new affiliation, new JIDs get a new item, and JIDs no longer listed
 * are dropped. The panel is rebuilt in loaded order. The owner, member and lookup queries read
 * only the cached items, so they reflect the last initMembersInfo until chatRoomClosed clears
 * everything.
 */
package org.jivesoftware.spark.ui.conferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.jivesoftware.smackx.packet.SyncPacketSend;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.log.Log;

/**
 * The members of a group (owners, admins and members, read from the room's muc#admin lists), one
 * GroupParticipantItem row each, keyed by bare JID.
 */
public class GroupChatParticipantList extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Order of the requests. A JID found in two lists keeps the position of its first list but the
	 * affiliation of the last, e.g. listed as owner and as member it ends as a member.
	 */
	private static final String[] AFFILIATIONS = { "owner", "admin", "member" };

	private final GroupChatRoom groupChatRoom;
	private final JPanel listPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
	/**
	 * Insertion-ordered, so the getters return rows in the order they were loaded.
	 */
	private final Map<String, GroupParticipantItem> items = new LinkedHashMap<String, GroupParticipantItem>();

	public GroupChatParticipantList(GroupChatRoom groupChatRoom) {
		super(new BorderLayout());
		this.groupChatRoom = groupChatRoom;
		listPanel.setBackground(Color.white);
		JScrollPane scroller = new JScrollPane(listPanel);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		add(scroller, BorderLayout.CENTER);
	}

	/**
	 * Reads the owner, admin and member lists of the room and has the rows follow them; returns once
	 * they are loaded. A list the room refuses is left out.
	 */
	public void initMembersInfo() {
		// Each value is {affiliation, nickname from the list item}.
		Map<String, String[]> loaded = new LinkedHashMap<String, String[]>();
		for (String affiliation : AFFILIATIONS) {
			try {
				// One network round trip per affiliation, made on the calling thread.
				for (Iterator<MUCAdmin.Item> it = requestList(affiliation); it.hasNext();) {
					MUCAdmin.Item item = it.next();
					String jid = StringUtils.parseBareAddress(item.getJid());
					loaded.put(jid, new String[] { affiliation, item.getNick() });
				}
			} catch (XMPPException e) {
				// A list that failed adds no JIDs, so its existing rows are removed by the
				// retainAll below.
				Log.warning("Cannot read the " + affiliation + " list of " + groupChatRoom.getRoomname() + ": " + e.getMessage());
			}
		}
		// Removing keys through keySet drops those rows from items; the remaining rows are reused
		// with their state.
		items.keySet().retainAll(loaded.keySet());
		// All rows are taken off and re-added below in loaded order, including reused ones.
		listPanel.removeAll();
		for (Map.Entry<String, String[]> entry : loaded.entrySet()) {
			String jid = entry.getKey();
			GroupParticipantItem item = items.get(jid);
			if (item == null) {
				// The nickname from the list is used unless it is null or blank; then the user
				// manager supplies one.
				String nickname = ModelUtil.hasLength(entry.getValue()[1]) ? entry.getValue()[1]
						: SparkManager.getUserManager().getUserNicknameFromJID(jid);
				// The second argument is the unescaped node part of the JID, e.g. "bob" for
				// bob@host.
				item = new GroupParticipantItem(jid, StringUtils.unescapeNode(StringUtils.parseName(jid)), nickname,
						entry.getValue()[0]);
				items.put(jid, item);
			} else {
				// Existing rows only change affiliation; their nickname stays as first loaded.
				item.setAfflilication(entry.getValue()[0]);
			}
			listPanel.add(item);
		}
		// Needed after changing the children, or the panel keeps its old layout on screen.
		listPanel.revalidate();
		listPanel.repaint();
	}

	/**
	 * Asks the room for all items of one affiliation; a failed reply surfaces as XMPPException,
	 * which the caller catches per list.
	 */
	private Iterator<MUCAdmin.Item> requestList(String affiliation) throws XMPPException {
		MUCAdmin request = new MUCAdmin();
		request.setTo(groupChatRoom.getRoomname());
		request.setType(IQ.Type.GET);
		request.addItem(new MUCAdmin.Item(affiliation, null));
		return ((MUCAdmin) SyncPacketSend.getReply(SparkManager.getConnection(), request)).getItems();
	}

	/**
	 * @return the bare JIDs of the owners.
	 */
	public Collection<String> getOwners() {
		return jidsOf("owner");
	}

	/**
	 * @return the bare JIDs of the plain members (owners and admins not included).
	 */
	public Collection<String> getMembers() {
		return jidsOf("member");
	}

	/**
	 * Linear scan with an exact match, in the map's loaded order.
	 */
	private Collection<String> jidsOf(String affiliation) {
		List<String> jids = new ArrayList<String>();
		for (GroupParticipantItem item : items.values()) {
			if (affiliation.equals(item.getAffilication())) {
				jids.add(item.getJid());
			}
		}
		return jids;
	}

	/**
	 * Throws instead of returning null; the key must be a bare JID without resource.
	 */
	public GroupParticipantItem getGroupParticipantItem(String bareJid) throws ParticipantItemNotFoundException {
		GroupParticipantItem item = items.get(bareJid);
		if (item == null) {
			throw new ParticipantItemNotFoundException(bareJid + " is no member of " + groupChatRoom.getRoomname());
		}
		return item;
	}

	public List<GroupParticipantItem> getAllParticipantItems() {
		// A copy, so callers cannot change the map through it.
		return new ArrayList<GroupParticipantItem>(items.values());
	}

	public int getMemberCount() {
		return items.size();
	}

	/**
	 * The room was closed or dissolved: its member rows go.
	 */
	public void chatRoomClosed(GroupChatRoom room) {
		// Identity check: a close of any other room leaves this list alone.
		if (room == groupChatRoom) {
			items.clear();
			listPanel.removeAll();
			listPanel.revalidate();
			listPanel.repaint();
		}
	}
}
