/*
 * A collapsible group panel: a bold title label above a vertical list of rows. Rows are kept in a
 * map by id in insertion order, and each row gets its own mouse listener, stored so removal can
 * take it off again. Every add, remove and fold goes through changed(), which redraws the title
 * arrow and lays the panel out again. One row at a time is highlighted as selected; a click or
 * popup selects first, then calls the overridable hooks.
 */
package cn.talvoria.netcall.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jivesoftware.spark.component.VerticalFlowLayout;

/**
 * A titled list of BaseItem rows keyed by their id. Clicking the title folds the list in or out; a
 * double click on a row calls doDoubleClick, a popup trigger calls firePopupEvent (with the event in
 * the coordinates of the list, which sits 22 pixels below the title).
 */
public class ItemGroup extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final int TITLE_HEIGHT = 22;

	private final String groupName;
	private final JLabel titleLabel = new JLabel();
	/**
	 * Rows fill the width and stack from the top with no gaps, directly under the title.
	 */
	private final JPanel listPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
	private final Map<String, BaseItem> items = new LinkedHashMap<String, BaseItem>();
	/**
	 * Holds each row's listener so removeItem detaches exactly the one addItem attached.
	 */
	private final Map<BaseItem, MouseAdapter> itemListeners = new LinkedHashMap<BaseItem, MouseAdapter>();
	private BaseItem selectedItem;

	public ItemGroup(String groupName) {
		super(new BorderLayout());
		this.groupName = groupName;
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		titleLabel.setPreferredSize(new Dimension(0, TITLE_HEIGHT));
		titleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				listPanel.setVisible(!listPanel.isVisible());
				changed();
			}
		});
		listPanel.setBackground((Color) UIManager.get("ContactItem.background"));
		add(titleLabel, BorderLayout.NORTH);
		add(listPanel, BorderLayout.CENTER);
		updateTitle();
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Adds the row at the end; a row with the same id is replaced.
	 */
	public void addItem(final BaseItem item) {
		// Drops any old row with this id first, including its listener and selection. For a new id
		// items.get gives null, which removeItem ignores.
		removeItem(items.get(item.getID()));
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				select(item);
				// A double click delivers two mouseClicked events, each of which selects the row.
				// Only the second, with click count 2, calls doDoubleClick.
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					doDoubleClick(item);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				checkPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				checkPopup(e);
			}

			// Checked on both press and release because platforms differ in which of the two
			// events is the popup trigger.
			private void checkPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					select(item);
					// Converts the event from the row's coordinates to the list panel's, so a menu
					// shown at its point appears at the row.
					firePopupEvent(SwingUtilities.convertMouseEvent(item, e, listPanel), item);
				}
			}
		};
		item.addMouseListener(mouse);
		itemListeners.put(item, mouse);
		items.put(item.getID(), item);
		item.setGroupName(groupName);
		listPanel.add(item);
		changed();
	}

	/**
	 * Removes the row; null or a row not in this group is ignored.
	 */
	public void removeItem(BaseItem item) {
		// The identity check ignores a different row object that merely shares the id. So a stale
		// row cannot remove the row that replaced it.
		if (item == null || items.get(item.getID()) != item) {
			return;
		}
		items.remove(item.getID());
		item.removeMouseListener(itemListeners.remove(item));
		listPanel.remove(item);
		if (selectedItem == item) {
			selectedItem = null;
		}
		changed();
	}

	public void removeItem(String id) {
		removeItem(items.get(id));
	}

	/**
	 * @return the row with the id, or null.
	 */
	public BaseItem getItemByID(String id) {
		return items.get(id);
	}

	/**
	 * @return the rows in list order (a copy).
	 */
	public Collection<BaseItem> getItems() {
		return new ArrayList<BaseItem>(items.values());
	}

	/**
	 * Called when a row is double clicked; subclasses act on it.
	 */
	public void doDoubleClick(BaseItem item) {
	}

	/**
	 * Called when the popup menu is asked for on a row; subclasses show their menu.
	 */
	public void firePopupEvent(MouseEvent e, BaseItem item) {
	}

	private void select(BaseItem item) {
		if (selectedItem != null) {
			// The previous row returns to the list background before the new one is coloured.
			selectedItem.setBackground(listPanel.getBackground());
		}
		selectedItem = item;
		item.setBackground((Color) UIManager.get("List.selectionBackground"));
	}

	private void changed() {
		updateTitle();
		revalidate();
		repaint();
	}

	private void updateTitle() {
		// ▼ means the list is open, ▶ that it is folded.
		titleLabel.setText((listPanel.isVisible() ? "▼ " : "▶ ") + groupName);
	}
}
