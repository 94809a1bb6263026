/*
 * Type-ahead search over a list the caller supplies: each change to the text filters the items
 * into a list model and shows the matches in a popup under the field. The popup and list cannot
 * take focus, so typing stays in the text field while the arrow keys move the selection and Escape
 * hides the popup. Callers set the items with setItems and read the choice with
 * getSelectedSearchBaseItem, usually from their own key listener, which is added to the text
 * field.
 */
package org.jivesoftware.spark.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jivesoftware.spark.search.SearchBaseItem;

/**
 * A search field over a list of SearchBaseItems. While the user types, a list under the field
 * shows the items whose user name or nickname contains the text, or whose pinyin (full or
 * initials) contains it; the first match is selected and Up/Down move the selection.
 */
public class JSearchItemField extends JPanel {
	private final JTextField textField = new JTextField();
	private final JLabel searchIconLabel;
	private final DefaultListModel<SearchBaseItem> model = new DefaultListModel<SearchBaseItem>();
	private final JList<SearchBaseItem> list = new JList<SearchBaseItem>(model);
	private final JPopupMenu popup = new JPopupMenu();
	/**
	 * The field's own copy of the candidates; it stays empty until setItems is called.
	 */
	private List<SearchBaseItem> items = new ArrayList<SearchBaseItem>();

	public JSearchItemField(Icon icon) {
		super(new BorderLayout());
		setBackground(Color.white);
		searchIconLabel = new JLabel(icon);
		textField.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
		add(textField, BorderLayout.CENTER);
		add(searchIconLabel, BorderLayout.EAST);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setFocusable(false);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
				SearchBaseItem item = (SearchBaseItem) value;
				// Rows show the nickname, or the username when there is no nickname.
				super.getListCellRendererComponent(l, item.getNickname() != null ? item.getNickname() : item.getUsername(), index, selected, focus);
				setIcon(item.getIcon());
				return this;
			}
		});
		popup.setFocusable(false);
		popup.setLayout(new BorderLayout());
		popup.add(new JScrollPane(list), BorderLayout.CENTER);

		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				// Insert and remove cover all text edits; changedUpdate reports only attribute
				// changes, which do not alter the text.
				filter();
			}

			public void removeUpdate(DocumentEvent e) {
				filter();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		textField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// With no selection the index is -1, so Down selects the first match; at either
				// end of the list the arrow key does nothing.
				int index = list.getSelectedIndex();
				if (e.getKeyCode() == KeyEvent.VK_DOWN && index + 1 < model.size()) {
					list.setSelectedIndex(index + 1);
				} else if (e.getKeyCode() == KeyEvent.VK_UP && index > 0) {
					list.setSelectedIndex(index - 1);
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					dispose();
				}
				list.ensureIndexIsVisible(list.getSelectedIndex());
			}
		});
	}

	private void filter() {
		model.clear();
		// The key is trimmed and lower-cased once here; matches lower-cases each name, so the
		// search ignores case.
		String key = textField.getText().trim().toLowerCase();
		if (key.length() > 0) {
			for (SearchBaseItem item : items) {
				if (matches(item, key)) {
					model.addElement(item);
				}
			}
		}
		// The popup is hidden, not shown, when nothing matches, or when the text changed while the
		// field is off screen or lacks focus, as with setText from code.
		if (model.isEmpty() || !textField.isShowing() || !textField.isFocusOwner()) {
			dispose();
			return;
		}
		// A match is selected as soon as the list appears.
		list.setSelectedIndex(0);
		// At most 8 rows show and the rest scroll; for example, 3 matches give 3 rows.
		list.setVisibleRowCount(Math.min(8, model.size()));
		// The popup is as wide as the whole panel, field and icon together; its height is that of
		// the visible rows plus 4 pixels.
		popup.setPreferredSize(new Dimension(getWidth(), list.getPreferredScrollableViewportSize().height + 4));
		popup.pack();
		popup.show(this, 0, getHeight());
	}

	/**
	 * Example: the key "lee" matches a username "Tom Lee", because each name is lower-cased; null
	 * names are skipped.
	 */
	static boolean matches(SearchBaseItem item, String key) {
		String[] names = {item.getUsername(), item.getNickname(), item.getUsernamePY(), item.getUsernamePYF(),
				item.getNicknamePY(), item.getNicknamePYF()};
		for (String name : names) {
			if (name != null && name.toLowerCase().contains(key)) {
				return true;
			}
		}
		return false;
	}

	public void setItems(List<? extends SearchBaseItem> items) {
		// The list is copied, so later changes to the caller's list do not alter the candidates;
		// matches already shown stay until the text changes.
		this.items = new ArrayList<SearchBaseItem>(items);
	}

	/** Hides the list of matches. */
	public void dispose() {
		popup.setVisible(false);
	}

	/** The match selected in the list, or null. */
	public SearchBaseItem getSelectedSearchBaseItem() {
		return list.getSelectedValue();
	}

	public JList getList() {
		return list;
	}

	public JLabel getSearchIconLabel() {
		return searchIconLabel;
	}

	public JTextComponent getTextComponent() {
		return textField;
	}

	public String getText() {
		return textField.getText();
	}

	public void setText(String text) {
		textField.setText(text);
	}

	/** Key listeners listen to the text field. */
	@Override
	public synchronized void addKeyListener(KeyListener l) {
		// Field initializers run after the JPanel constructor, so a call made during that
		// constructor sees textField still null and registers on the panel itself.
		if (textField == null) {
			super.addKeyListener(l);
		} else {
			textField.addKeyListener(l);
		}
	}
}
