/*
 * Panel for one group: a clickable title that hides or shows the rows, and a vertical list of
 * ContactItem rows below it. The items live in one list. sortItems orders that list, copies it
 * into the row panel and sets the title with online and total counts. Every change therefore has
 * to end in sortItems: addContactItem calls it, and presence updates must call it too. Lookups
 * scan the list for an exact JID.
 */
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.spark.component.VerticalFlowLayout;

/**
 * A roster group in the contact list: a title that folds the group and the rows of its contacts,
 * online ones first.
 */
public class ContactGroup extends JPanel {

	private static final long serialVersionUID = 1L;

	private final String groupName;
	private final List<ContactItem> items = new ArrayList<ContactItem>();
	private final JLabel titleLabel = new JLabel();
	private final JPanel listPanel = new JPanel();

	public ContactGroup(String groupName) {
		this.groupName = groupName;
		setLayout(new BorderLayout());
		setOpaque(false);
		listPanel.setOpaque(false);
		listPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		titleLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		titleLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only the row panel is toggled, so the title stays visible; revalidate lets the
				// parent shrink or grow to match.
				listPanel.setVisible(!listPanel.isVisible());
				revalidate();
			}
		});
		add(titleLabel, BorderLayout.NORTH);
		add(listPanel, BorderLayout.CENTER);
		updateTitle();
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * @return the title shown for a group, e.g. "同事 (2/5)" for 2 of 5 contacts online.
	 */
	public String getGroupTitle(String title) {
		// The online count is filtered again on each call, so it reflects presence as of the last
		// update.
		return title + " (" + getContactItems().size() + "/" + items.size() + ")";
	}

	/**
	 * @return the contacts that are online.
	 */
	public List<ContactItem> getContactItems() {
		return itemsAvailable(true);
	}

	/**
	 * @return the contacts that are offline.
	 */
	public List<ContactItem> getOfflineContacts() {
		return itemsAvailable(false);
	}

	/**
	 * Filters on each item's current presence; every title update runs it twice.
	 */
	private List<ContactItem> itemsAvailable(boolean available) {
		List<ContactItem> result = new ArrayList<ContactItem>();
		for (ContactItem item : items) {
			if (item.isAvailable() == available) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * @return the groups nested in this one: none, as the list shows the roster's groups flat.
	 */
	public List<ContactGroup> getContactGroups() {
		return Collections.emptyList();
	}

	public ContactItem getContactItemByJID(String jid) {
		for (ContactItem item : items) {
			// The match is exact, so callers must pass a bare JID.
			if (item.getJID().equals(jid)) {
				return item;
			}
		}
		return null;
	}

	public void addContactItem(ContactItem item) {
		items.add(item);
		sortItems();
	}

	/**
	 * Lays the rows out again, online contacts first, each part by name; call after a presence
	 * change.
	 */
	public void sortItems() {
		Collections.sort(items, new Comparator<ContactItem>() {
			public int compare(ContactItem a, ContactItem b) {
				if (a.isAvailable() != b.isAvailable()) {
					// Example: online Zoe comes before offline Ann; among online contacts "anna"
					// comes before "Bob" because case is ignored.
					return a.isAvailable() ? -1 : 1;
				}
				return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
			}
		});
		// Clearing first drops the old rows, so the panel holds exactly the items in their new
		// order.
		listPanel.removeAll();
		for (ContactItem item : items) {
			listPanel.add(item);
		}
		updateTitle();
		revalidate();
		repaint();
	}

	private void updateTitle() {
		titleLabel.setText(getGroupTitle(groupName));
	}
}
