/*
 * Shows, as a popup list, up to seven contacts whose JIDs match a search string. initListener
 * wires a text component to the panel: each edit calls a named show method by reflection. That
 * method asks ContactSearchManager for matching JIDs, looks each one up in the workspace contact
 * list, and fills the list model with labels while jidMap records each label's JID. The
 * initListenerForChat, initListenerForLocation and initListenerForInput methods each call
 * initListener and then add list mouse and key handlers. These act on the chosen JID by opening a
 * chat, opening and scrolling to the contact, or appending an entry to a target list model.
 */
package cn.talvoria.netcall.imp.search.contact;

import cn.talvoria.netcall.search.contact.ContactSearchManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ContactItem;
import org.jivesoftware.spark.ui.ContactList;
import org.jivesoftware.spark.util.PositionCalculator;
import org.jivesoftware.spark.util.StringUtils;
import org.jivesoftware.spark.util.log.Log;

public class ContactSearchResultPanel extends JPanel {
	// results panel stuff
	private final DefaultListModel model = new DefaultListModel();
	private JList contacts;

	/**
	 * Maps each label in the model to its JID. JLabel keeps Object identity equality, so only
	 * labels from the current search resolve, and the map is cleared on every search.
	 */
	private Map<JLabel, String> jidMap = new HashMap<JLabel, String>();
	private String temp = "";
	private List<MouseListener> mouseListens = new ArrayList<MouseListener>();
	private List<MouseListener> keyListens = new ArrayList<MouseListener>();

	public ContactSearchResultPanel() {
		setOpaque(true);
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());

		// init contact list
		contacts = new JList();
		contacts.setBorder(new EmptyBorder(0, 3, 0, 3));
		// The renderer copies text and icon from the stored labels rather than showing them as
		// components.
		contacts.setCellRenderer(new InternalRenderer());

		// In the NORTH slot the list keeps its preferred height at the top of the panel.
		add(contacts, BorderLayout.NORTH);

		setBorder(BorderFactory.createLineBorder(Color.gray));

		// Losing focus hides the popup, so clicking anywhere outside the list closes it.
		contacts.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				ContactSearchResultPanel.this.setVisible(false);
			}
		});
	}

	// searchStr为搜索字符串
	public void showResults(String searchStr) {
		// Null or empty input hides the panel and returns without querying the search manager.
		if (null == searchStr || searchStr.equals("")) {
			setVisible(false);
			return;
		}
		Collection<String> strList = ContactSearchManager.getInstance().getContactSearch().getContactsJID(searchStr);

		showResults(strList);
	}

	// resultStrList为contactJID
	public void showResults(Collection<String> resultStrList) {
		// Clear out model
		jidMap.clear();
		// Both structures are emptied together so no stale label keeps a JID.
		model.clear();

		ContactList contactList = SparkManager.getWorkspace().getContactList();
		if (null != resultStrList) {
			for (Iterator ite = resultStrList.iterator(); ite.hasNext();) {
				String user = (String) ite.next();

				// JIDs with no item in the contact list are skipped and do not count toward the
				// limit.
				ContactItem contactItem = contactList.getContactItemByJID(user);
				if (contactItem != null) {
					Icon icon = contactItem.getIcon();
					if (icon == null) {
						icon = SparkRes.getImageIcon("CLEAR_BALL_ICON");
					}

					JLabel label = new JLabel();
					label.setText(StringUtils.combineWithBracket(contactItem.getDisplayName(), user));
					label.setIcon(icon);

					model.addElement(label);
					jidMap.put(label, user);
					// The size check runs after adding, so the list stops at seven rows: the
					// seventh add makes size 7, which is more than 6, and the loop breaks.
					if (model.size() > 6)
						break;
				}
			}

		}

		// The panel is shown even with no matches, in which case its height works out to 0.
		setVisible(true);
		// The width is the main window content width minus 12. With the x of 6 set in
		// showResultsForChat this leaves 6 pixels on each side. Each row gets 22 pixels, so three
		// matches give a height of 66.
		int width = SparkManager.getMainWindow().getContentPane().getSize().width - 12;
		int height = model.size() * 22;
		contacts.setModel(model);
		setSize(width, height);
		contacts.updateUI();
	}

	public void showResultsForChat(String searchStr) {
		// Positions the popup at x 6 and a y taken from PositionCalculator before the search fills
		// it.
		setLocation(6, PositionCalculator.getInstance().getCmdPanelRelativeY());
		showResults(searchStr);
	}

	public void showResultsForInput(String searchStr) {
		showResults(searchStr);
	}

	/**
	 * A single opaque label is reused for every cell, with its colours switched by selection
	 * state.
	 */
	public class InternalRenderer extends JLabel implements ListCellRenderer {
		public InternalRenderer() {
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			JLabel label = (JLabel) value;

			// Copy text and icon from the stored label.
			this.setText(label.getText());
			this.setIcon(label.getIcon());

			return this;
		}
	}

	public JList getContacts() {
		return contacts;
	}

	public Map<JLabel, String> getJIDMap() {
		return jidMap;
	}

	final MouseListener mouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			if (!this.equals(e.getComponent().getClass()))
				setVisible(false);
		}
	};

	/**
	 * The method argument must name a public method of this class taking one String, because it is
	 * resolved with getMethod on every document event. A lookup or invocation failure is only
	 * logged.
	 */
	public void initListener(final JTextComponent searchField, final ContactSearchResultPanel contactSearchResult,
			final String method) {
		// The document listener is attached only at the end of this method, so setting the
		// placeholder here does not trigger a search.
		searchField.setText(Res.getString("message.search.for.other.people"));
		searchField.addFocusListener(new FocusListener() {
			// Putting the placeholder back runs a search for it through the document listener, so
			// the panel is hidden again after it.
			public void focusLost(FocusEvent e) {
				if (searchField.getText().equals("")) {
					searchField.setText(Res.getString("message.search.for.other.people"));
					contactSearchResult.setVisible(false);
				}
			}

			// Clears the placeholder on focus so typing starts from an empty field.
			public void focusGained(FocusEvent e) {
				if (searchField.getText().equals(Res.getString("message.search.for.other.people")))
					searchField.setText("");
			}
		});
		// The three callbacks are identical: an empty field hides the panel, and any other text is
		// passed to the named show method.
		DocumentListener searchFieldTextListener = new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				if (searchField.getText().equals("")) {
					contactSearchResult.setVisible(false);
					return;
				}
				try {
					ContactSearchResultPanel.class.getMethod(method, new Class[] { String.class }).invoke(
							contactSearchResult, new Object[] { searchField.getText() });
				} catch (Exception ex) {
					Log.error(ex.toString());
				}
			}

			public void insertUpdate(DocumentEvent e) {
				if (searchField.getText().equals("")) {
					contactSearchResult.setVisible(false);
					return;
				}
				try {
					ContactSearchResultPanel.class.getMethod(method, new Class[] { String.class }).invoke(
							contactSearchResult, new Object[] { searchField.getText() });
				} catch (Exception ex) {
					Log.error(ex.toString());
				}

			}

			public void changedUpdate(DocumentEvent e) {
				if (searchField.getText().equals("")) {
					contactSearchResult.setVisible(false);
					return;
				}
				try {
					ContactSearchResultPanel.class.getMethod(method, new Class[] { String.class }).invoke(
							contactSearchResult, new Object[] { searchField.getText() });
				} catch (Exception ex) {
					Log.error(ex.toString());
				}

			}
		};
		KeyListener searchFieldKeyListener = new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			// Enter moves focus to the first result only when the field has text and the list has
			// rows. Down also shows the panel and focuses the list when the list is empty, but
			// selects row 0 only when rows exist.
			public void keyPressed(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					if (searchField.getText().equals(""))
						return;
					if (ContactSearchResultPanel.this.getContacts().getModel().getSize() <= 0)
						return;
					ContactSearchResultPanel.this.setVisible(true);
					ContactSearchResultPanel.this.getContacts().requestFocus();
					ContactSearchResultPanel.this.getContacts().setSelectedIndex(0);

				}
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					if (searchField.getText().equals(""))
						return;
					ContactSearchResultPanel.this.setVisible(true);
					ContactSearchResultPanel.this.getContacts().requestFocus();
					if (ContactSearchResultPanel.this.getContacts().getModel().getSize() <= 0)
						return;
					ContactSearchResultPanel.this.getContacts().setSelectedIndex(0);

				}
				// The first Escape hides a visible popup; a second one clears the field.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					if (ContactSearchResultPanel.this.isVisible())
						ContactSearchResultPanel.this.setVisible(false);
					else
						searchField.setText("");
				}
			}

			public void keyReleased(KeyEvent e) {
				if (searchField.getText().equals(""))
					return;
				// Releasing Up reruns showResults directly rather than the reflected method, so
				// the popup is not repositioned.
				if (e.getKeyCode() == KeyEvent.VK_UP) {

					showResults(searchField.getText());
				}
			}
		};
		searchField.getDocument().addDocumentListener(searchFieldTextListener);
		searchField.addKeyListener(searchFieldKeyListener);
	}

	public void initListenerForChat(final JTextComponent searchField) {
		initListener(searchField, this, "showResultsForChat");
		MouseListener contactsMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// With no selection the label is null, jidMap.get returns null, and nothing
					// happens.
					JLabel label = (JLabel) getContacts().getSelectedValue();

					String user = getJIDMap().get(label);
					if (user != null) {

						String contactUsername = SparkManager.getUserManager().getUserNicknameFromJID(user);
						// The chat is opened under the user's nickname looked up from the JID.
						SparkManager.getChatManager().activateChat(user, contactUsername);
					}
				}
			}
		};
		KeyListener contactsKeyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					JLabel label = (JLabel) getContacts().getSelectedValue();
					String user = getJIDMap().get(label);
					if (user != null) {
						// Enter clears the search field before opening the chat, whereas a double
						// click leaves the text in place.
						searchField.setText("");
						String contactUsername = SparkManager.getUserManager().getUserNicknameFromJID(user);
						SparkManager.getChatManager().activateChat(user, contactUsername);
					}
				}
			}

			public void keyPressed(KeyEvent e) {
				// Up on the first row hands focus back to the search field, mirroring Down in the
				// field's key listener.
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					if (getContacts().isSelectedIndex(0))
						searchField.requestFocus();
				}
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					setVisible(false);
				}
			}
		};
		getContacts().addKeyListener(contactsKeyListener);
		getContacts().addMouseListener(contactsMouseListener);
	}

	public void initListenerForLocation(final JTextComponent searchField) {
		initListener(searchField, this, "showResultsForChat");
		MouseListener contactsMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					JLabel label = (JLabel) getContacts().getSelectedValue();

					String user = getJIDMap().get(label);
					if (user != null) {
						// The item is looked up again from the JID, so the action applies to the
						// current contact list entry.
						ContactItem item = SparkManager.getContactList().getContactItemByJID(user);
						SparkManager.getContactList().contactItemDoubleClicked(item);

						SparkManager.getContactList().scrollToPosition(item);
					}
				}
			}
		};
		KeyListener contactsKeyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					JLabel label = (JLabel) getContacts().getSelectedValue();
					String user = getJIDMap().get(label);
					if (user != null) {
						ContactItem item = SparkManager.getContactList().getContactItemByJID(user);
						SparkManager.getContactList().contactItemDoubleClicked(item);

						SparkManager.getContactList().scrollToPosition(item);
					}
				}
			}

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					if (getContacts().isSelectedIndex(0))
						searchField.requestFocus();
				}
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					setVisible(false);
				}
			}
		};
		getContacts().addKeyListener(contactsKeyListener);
		getContacts().addMouseListener(contactsMouseListener);
	}

	public void initListenerForInput(final JTextComponent searchField, final DefaultListModel destInput) {
		initListener(searchField, this, "showResultsForInput");
		MouseListener contactsMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					JLabel label = (JLabel) getContacts().getSelectedValue();
					String user = getJIDMap().get(label);
					// The entry is built with the same bracket format the result labels use,
					// combining nickname and JID.
					String entry = StringUtils.combineWithBracket(SparkManager.getUserManager()
							.getUserNicknameFromJID(user), user);
					// A duplicate entry or a missing JID hides the popup instead of adding
					// anything.
					if (user != null && !destInput.contains(entry)) {
						destInput.addElement(entry);
						searchField.setText("");
						// Focus returns to the search field so the next contact can be typed
						// straight away.
						searchField.requestFocus();
					} else {
						setVisible(false);
					}
				}
			}
		};
		KeyListener contactsKeyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					JLabel label = (JLabel) getContacts().getSelectedValue();
					String user = getJIDMap().get(label);
					String entry = StringUtils.combineWithBracket(SparkManager.getUserManager()
							.getUserNicknameFromJID(user), user);
					if (user != null && !destInput.contains(entry)) {
						destInput.addElement(entry);
						searchField.setText("");
						searchField.requestFocus();
					} else {
						setVisible(false);
					}
				}
				// Escape is handled on both release and press; either way the popup is hidden.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					setVisible(false);

			}

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					if (getContacts().isSelectedIndex(0))
						searchField.requestFocus();
				}
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					setVisible(false);
				}
			}
		};
		getContacts().addKeyListener(contactsKeyListener);
		getContacts().addMouseListener(contactsMouseListener);
	}

	
}
