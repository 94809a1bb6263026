/*
 * Shows a small popup window listing up to 15 recent contacts and joined groups, and opens a chat
 * for the entry the user picks. initialize builds the list window and wires mouse, key and focus
 * handlers. It also binds menu-shortcut+T on the main window's root pane and adds a command-panel
 * button; both call showPopup. showPopup rebuilds the list model and jidMap, which the handlers
 * use to turn a selected label back into a JID, then sizes and places the window with
 * PositionCalculator. shutdown removes the key bindings and the button.
 */
package org.jivesoftware.sparkimpl.plugin.history;

import cn.talvoria.common.FontUtil;
import cn.talvoria.netcall.base.ContactManager;
import cn.talvoria.netcall.component.BaseItem;
import cn.talvoria.netcall.muc.ChinaGroupItemGroup;
import cn.talvoria.netcall.muc.ChinaGroupManager;
import cn.talvoria.netcall.muc.MUCUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.ui.CommandPanel;
import org.jivesoftware.spark.ui.ContactItem;
import org.jivesoftware.spark.ui.ContactList;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.PositionCalculator;

public class RecentContactsPlugin implements Plugin {
	/**
	 * Only its existence is checked in showPopup; the recent entries themselves come from
	 * ContactManager.
	 */
	private File transcriptDir;

	private final DefaultListModel model = new DefaultListModel();

	private JList contacts;

	/**
	 * The window is disposed after a one-to-one pick, on Escape or on focus loss, and showPopup
	 * makes it visible again.
	 */
	private Window window;

	final JPanel mainPanel = new JPanel(new BorderLayout());

	private RolloverButton recentContacts;

	/**
	 * Keys are the JLabel instances held in model, so lookups match by label identity; showPopup
	 * clears the map together with the model.
	 */
	private Map<JLabel, String> jidMap = new HashMap<JLabel, String>();

	public void initialize() {
		transcriptDir = new File(SparkManager.getUserDirectory(), "transcripts");

		contacts = new JList(model);
		contacts.setCellRenderer(new InternalRenderer());

		// The window is owned by the main window.
		window = new Window(SparkManager.getMainWindow());
		
		final JLabel titleLabel = new JLabel(Res.getString("label.show.recent.contacts"));
		titleLabel.setFont(new Font(FontUtil.getFont(), Font.BOLD,12));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		mainPanel.add(titleLabel, BorderLayout.NORTH);
		mainPanel.add(contacts, BorderLayout.CENTER);
		
		mainPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		window.add(mainPanel);

		// On double-click, the selected label is resolved to a JID. If the JID names a cached
		// group room, an already open room is activated. When getChatRoom throws
		// ChatRoomNotFoundException, the cached room is added and activated, and
		// activateReceivePicChatRoom is called. Otherwise a one-to-one chat is opened under the
		// JID's nickname, and only that branch disposes the window.
		contacts.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// With no selection, or with the "none" message label, jidMap yields null and
					// the click does nothing.
					JLabel label = (JLabel) contacts.getSelectedValue();
					String user = jidMap.get(label);
					if (null != user) {
						GroupChatRoom groupRoom = getGroupChatRoom(user);
						if(null != groupRoom){
							try {
								GroupChatRoom chatRoom = (GroupChatRoom) SparkManager.getChatManager()
										.getChatContainer().getChatRoom(user);
								SparkManager.getChatManager().getChatContainer().activateChatRoom(chatRoom);
							} catch (ChatRoomNotFoundException e1) {
								ChatManager chatManager = SparkManager.getChatManager();
								chatManager.getChatContainer().addChatRoom(groupRoom);
								chatManager.getChatContainer().activateChatRoom(groupRoom);
								SparkManager.getChatManager().getChatContainer().activateReceivePicChatRoom(groupRoom);
							}
						}else{
						String contactUsername = SparkManager.getUserManager().getUserNicknameFromJID(user);
						SparkManager.getChatManager().activateChat(user, contactUsername);
						window.dispose();
					}
				}
			}
			}
		});

		// Enter repeats the double-click logic, and Escape closes the popup. Comparing getKeyChar
		// with VK_ENTER and VK_ESCAPE works because those constants equal the newline (10) and
		// escape (27) characters.
		contacts.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					JLabel label = (JLabel) contacts.getSelectedValue();
					String user = jidMap.get(label);
					if (null != user) {
						GroupChatRoom groupRoom = getGroupChatRoom(user);
						if(null != groupRoom){
							try {
								GroupChatRoom chatRoom = (GroupChatRoom) SparkManager.getChatManager()
										.getChatContainer().getChatRoom(user);
								SparkManager.getChatManager().getChatContainer().activateChatRoom(chatRoom);
							} catch (ChatRoomNotFoundException e1) {
								ChatManager chatManager = SparkManager.getChatManager();
								chatManager.getChatContainer().addChatRoom(groupRoom);
								chatManager.getChatContainer().activateChatRoom(groupRoom);
								SparkManager.getChatManager().getChatContainer().activateReceivePicChatRoom(groupRoom);
							}
						}else{
						String contactUsername = SparkManager.getUserManager().getUserNicknameFromJID(user);
						SparkManager.getChatManager().activateChat(user, contactUsername);
						window.dispose();
					}
				}
				} else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
					window.dispose();
				}
			}
		});

		// Disposing on focus loss makes the popup close itself when the user clicks elsewhere.
		contacts.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				window.dispose();
			}
		});

		// The keystroke is bound in both the ancestor map and the focused-window map, so the
		// shortcut fires wherever focus is in the main window. getMenuShortcutKeyMask picks the
		// platform's menu modifier.
		SparkManager
				.getMainWindow()
				.getRootPane()
				.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
						"recentPeople");
		SparkManager.getMainWindow().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
						"recentPeople");
		SparkManager.getMainWindow().getRootPane().getActionMap().put("recentPeople", new AbstractAction("recentPeople") {
			public void actionPerformed(ActionEvent e) {
				showPopup();
			}
		});

		addContactToCommandPanel();
	}

	private void addContactToCommandPanel() {
		Workspace workspace = SparkManager.getWorkspace();
		CommandPanel commandPanel = workspace.getCommandPanel();
		recentContacts = new RolloverButton(SparkRes.getImageIcon("button_recentcontacts"));
		recentContacts.setToolTipText(Res.getString("message.contacts.recent"));

		recentContacts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPopup();
			}
		});

		commandPanel.addbutton(recentContacts);

		// Re-validating and repainting lets the newly added button be laid out and drawn.
		commandPanel.validate();
		commandPanel.invalidate();
		commandPanel.repaint();

	}

	private void showPopup() {
		// Both collections are cleared first so repeated openings don't pile up entries or stale
		// label-to-JID pairs.
		jidMap.clear();
		model.clear();

		// The popup is inset 4 pixels on each side of the main window. For example, a window at
		// x=200 and 300 wide gives x=204 and width 292; the height is fixed at 300.
		int x = SparkManager.getMainWindow().getX() + 4;
		int y = PositionCalculator.getInstance().getContactPaneY() - 2;
		int width = SparkManager.getMainWindow().getSize().width - 8;
		int height = 300;

		// The return value of this second call is discarded.
		PositionCalculator.getInstance().getContactPaneY();

		if (transcriptDir.exists()) {

			ContactList contactList = SparkManager.getWorkspace().getContactList();
			ChinaGroupItemGroup joinedgroup = MUCUI.getInstance().getChinagGroupUI().getJoinedGroup();
			Collection<String> favoriteContacts = ContactManager.getInstance().getRecentContacts();
			// Each recent JID is looked up first as a roster contact, then as a joined group, and
			// is skipped if it is neither. The 15-entry cap counts jidMap, so skipped JIDs don't
			// use up slots.
			for (String user : favoriteContacts) {

				ContactItem contactItem = contactList.getContactItemByJID(user);
				if (contactItem != null) {
					Icon icon = contactItem.getIcon();
					if (icon == null) {
						// Contacts without an icon get a default ball icon.
						icon = SparkRes.getImageIcon("CLEAR_BALL_ICON");
					}
					JLabel label = new JLabel();
					label.setText(contactItem.getDisplayName());
					label.setIcon(icon);
					model.addElement(label);
					jidMap.put(label, user);
					if (jidMap.size() == 15)
						break;
				} else {
					if (joinedgroup.getItemByID(user) != null) {
						BaseItem itemgroup = joinedgroup.getItemByID(user);
						Icon icon = itemgroup.getIcon();
						if (icon == null) {
							// Groups without an icon get a default group-chat icon.
							icon = SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE");
						}
						JLabel label = new JLabel();
						label.setText(itemgroup.getDisplayName());
						label.setIcon(icon);
						model.addElement(label);
						jidMap.put(label, user);
						if (jidMap.size() == 15)
							break;
					}
				}
			}

		}
		else {
			// This label has no jidMap entry, so choosing it opens nothing.
			model.addElement(new JLabel("  " + Res.getString("message.contacts.recent.none")));
		}

		window.setSize(width, height);
		window.setLocation(x, y);

		// Select first contact in the list
		if (model.size() > 0) {
			// Preselecting the first entry lets Enter open it straight away.
			contacts.setSelectedIndex(0);
		}

		window.setVisible(true);

	}

	/**
	 * Removes the action and both input-map entries registered in initialize, then the
	 * command-panel button.
	 */
	public void shutdown() {
		SparkManager.getMainWindow().getRootPane().getActionMap().remove("recentPeople");
		SparkManager
				.getMainWindow()
				.getRootPane()
				.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.remove(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		SparkManager.getMainWindow().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.remove(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		SparkManager.getWorkspace().getCommandPanel().remove(recentContacts);
	}

	/**
	 * Always allows shutdown.
	 */
	public boolean canShutDown() {
		return true;
	}

	public void uninstall() {
	}

	/**
	 * A custom ListCellRenderer for rendering JLabels inside of list.
	 */
	public class InternalRenderer extends JLabel implements ListCellRenderer {
		public InternalRenderer() {
			// JLabel is not opaque by default, so without this the selection background set below
			// would not be painted.
			setOpaque(true);
		}

		/**
		 * This single label is reused for every cell: it copies the text and icon of the JLabel
		 * stored in the model and takes selection or normal colours from the list.
		 */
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
			setText(label.getText());
			setIcon(label.getIcon());
			return this;
		}
	}

	/**
	 * 获取群聊天室
	 */
	private GroupChatRoom getGroupChatRoom(String groupJId) {
		// The lookup uses ChinaGroupManager's cached groups; null means the JID is not a cached
		// group, which sends callers down the one-to-one chat path.
		GroupChatRoom gcr = ChinaGroupManager.getInstance().getCachedChinaGroups().get(groupJId);
		if (null == gcr) {
			return null;
		} else {
			return gcr;
		}
	}

}
