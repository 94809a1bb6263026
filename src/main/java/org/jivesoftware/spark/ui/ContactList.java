/*
 * Shows the roster as groups of contacts in a scrolling panel and keeps it current as a
 * RosterListener. Any change to entries rebuilds every group from scratch. A presence change only
 * updates and re-sorts that contact's rows. Both kinds of work are queued on the Swing event
 * thread, because roster callbacks may arrive on another thread; the groups list is changed only
 * there. A contact in several groups gets one row per group, and a double-click on a row opens a
 * chat through the chat manager.
 */
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import cn.talvoria.netcall.base.ContactBean;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.util.ModelUtil;

/**
 * The contacts tab: the roster's groups with their contacts and presence, kept up to date by a
 * roster listener.
 */
public class ContactList extends JPanel implements RosterListener {

	private static final long serialVersionUID = 1L;

	/** Group of the roster entries that are in no group. */
	public static final String UNFILED_GROUP = "未分组";

	private final JPanel mainPanel = new JPanel();
	/**
	 * In display order: named groups by name, then the unfiled group. Lookups and presence updates
	 * read it.
	 */
	private final List<ContactGroup> groups = new ArrayList<ContactGroup>();
	private final Roster roster;

	/**
	 * One listener serves every row; the event component is always a ContactItem, because only
	 * createItem registers this listener.
	 */
	private final MouseAdapter itemMouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				contactItemDoubleClicked((ContactItem) e.getComponent());
			}
		}
	};

	public ContactList() {
		setLayout(new BorderLayout());
		mainPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
		mainPanel.setBackground(Color.WHITE);
		JScrollPane scrollPane = new JScrollPane(mainPanel);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		add(scrollPane, BorderLayout.CENTER);

		roster = SparkManager.getConnection().getRoster();
		roster.addRosterListener(this);
		buildContactList();
	}

	/**
	 * Rebuilds all groups from the roster, named groups by name, then the unfiled group.
	 */
	private void buildContactList() {
		// The TreeMap orders groups by name using String's case-sensitive order.
		Map<String, ContactGroup> byName = new TreeMap<String, ContactGroup>();
		ContactGroup unfiled = new ContactGroup(UNFILED_GROUP);
		for (RosterEntry listed : roster.getEntries()) {
			// getEntries() may still hold the replaced entry of a contact with no group
			RosterEntry entry = roster.getEntry(listed.getUser());
			Collection<RosterGroup> entryGroups = entry.getGroups();
			// An entry with no group goes to the unfiled group; an entry in several groups gets a
			// separate row in each.
			if (entryGroups.isEmpty()) {
				unfiled.addContactItem(createItem(entry));
			}
			for (RosterGroup rosterGroup : entryGroups) {
				ContactGroup group = byName.get(rosterGroup.getName());
				if (group == null) {
					group = new ContactGroup(rosterGroup.getName());
					byName.put(rosterGroup.getName(), group);
				}
				group.addContactItem(createItem(entry));
			}
		}
		groups.clear();
		groups.addAll(byName.values());
		// The unfiled group is shown only when it holds at least one contact, online or offline.
		if (!unfiled.getContactItems().isEmpty() || !unfiled.getOfflineContacts().isEmpty()) {
			groups.add(unfiled);
		}
		// The old group panels are dropped; each build makes new rows for every contact.
		mainPanel.removeAll();
		for (ContactGroup group : groups) {
			mainPanel.add(group);
		}
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	private ContactItem createItem(RosterEntry entry) {
		String jid = entry.getUser();
		// Example: alice@host with no roster name is shown as alice, the unescaped node part.
		String name = ModelUtil.hasLength(entry.getName()) ? entry.getName()
				: StringUtils.unescapeNode(StringUtils.parseName(jid));
		ContactItem item = new ContactItem(jid, name);
		// For a bare JID, the roster gives the contact's best presence across its resources.
		item.updatePresence(roster.getPresence(jid));
		item.addMouseListener(itemMouseListener);
		return item;
	}

	/**
	 * @return the first row of the contact, or null when the contact is not in the roster.
	 */
	public ContactItem getContactItemByJID(String jid) {
		// The resource is stripped, so bob@host/pc finds the row of bob@host.
		String bareJID = StringUtils.parseBareAddress(jid);
		for (ContactGroup group : groups) {
			ContactItem item = group.getContactItemByJID(bareJID);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/**
	 * @return every roster contact by bare JID, with the nickname of its vCard.
	 */
	public Map<String, ContactBean> getAllContacts() {
		Map<String, ContactBean> contacts = new HashMap<String, ContactBean>();
		for (RosterEntry entry : roster.getEntries()) {
			String jid = entry.getUser();
			// Keyed by JID. The node part, the roster name and the vCard nickname are passed in
			// that order.
			contacts.put(jid, new ContactBean(jid, StringUtils.parseName(jid), roster.getEntry(jid).getName(),
					SparkManager.getVCardManager().getVCard(jid).getNickName()));
		}
		return contacts;
	}

	public JPanel getMainPanel() {
		return mainPanel;
	}

	public void scrollToPosition(ContactItem item) {
		item.scrollRectToVisible(item.getBounds(null));
	}

	/**
	 * Opens the chat with the contact.
	 */
	public void contactItemDoubleClicked(ContactItem item) {
		SparkManager.getChatManager().activateChat(item.getJID(), item.getDisplayName());
	}

	public void entriesAdded(Collection<String> addresses) {
		rebuildLater();
	}

	public void entriesUpdated(Collection<String> addresses) {
		rebuildLater();
	}

	public void entriesDeleted(Collection<String> addresses) {
		rebuildLater();
	}

	/**
	 * Shows the contact's best presence on all its rows.
	 */
	public void presenceChanged(Presence presence) {
		// The bare JID is worked out on the calling thread; the roster lookup and the row changes
		// wait for the Swing thread.
		final String bareJID = StringUtils.parseBareAddress(presence.getFrom());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The roster's combined presence is used rather than this packet's, so a contact
				// still online on another resource is not shown offline when one resource leaves.
				Presence best = roster.getPresence(bareJID);
				for (ContactGroup group : groups) {
					ContactItem item = group.getContactItemByJID(bareJID);
					if (item != null) {
						item.updatePresence(best);
						// Re-sorting moves the row between the online and offline parts and
						// updates the group's counts.
						group.sortItems();
					}
				}
			}
		});
	}

	/**
	 * Each roster event queues its own full rebuild, so a burst of events rebuilds several times.
	 */
	private void rebuildLater() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				buildContactList();
			}
		});
	}
}
