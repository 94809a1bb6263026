/*
 * Keeps the open rooms in insertion order, a map from each room to its TabButton, and two lists
 * that split those buttons between the title strip and the more-rooms popup. addChatRoom picks a
 * place by width, and addbuttontotitle redraws the strip from buttonlist. TabButton clicks lead to
 * setSelectedIndex and close. The window listener closes every tab when the window closes and
 * clicks the active tab again when the window is activated. Listeners get chatRoomOpened when a
 * room is added and chatRoomActivated when it is selected. Rooms are matched by the bare JID from
 * getRoomname.
 */
package org.jivesoftware.spark.ui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.tabbedPane.SparkTab;

/**
 * The open rooms and their tabs in the chat window. Visible tabs sit in the title strip
 * (getButtonlist); the ones that do not fit go to the "更多聊天窗口" popup (getBufferlist).
 */
public class ChatContainer {
	/**
	 * Width of the strip kept free, as TabButton counts it when it moves a tab out of the popup.
	 */
	static final int STRIP_RESERVE = 120;

	/**
	 * Kept in insertion order; indexOfComponent and setSelectedIndex share these indexes.
	 */
	private final List<ChatRoom> rooms = new ArrayList<ChatRoom>();
	/**
	 * Holds one button per room; close removes both the room and its button.
	 */
	private final Map<ChatRoom, TabButton> tabButtons = new HashMap<ChatRoom, TabButton>();
	private final List<TabButton> buttonlist = new ArrayList<TabButton>();
	private final List<TabButton> bufferlist = new ArrayList<TabButton>();
	/**
	 * Copy-on-write, so a listener can register during a notification without breaking the loop.
	 */
	private final List<ChatRoomListener> listeners = new CopyOnWriteArrayList<ChatRoomListener>();
	private final JPanel titlePane = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	private final MoreRoomButton moreRoomButton = new MoreRoomButton();
	private final ChatFrame chatFrame;

	public ChatContainer() {
		moreRoomButton.setVisible(false);
		chatFrame = new ChatFrame(titlePane, moreRoomButton);
		chatFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Loops over a copy, so the loop is not disturbed if closing a tab removes it from
				// tabButtons.
				for (TabButton button : new ArrayList<TabButton>(tabButtons.values())) {
					button.closeChatRoom();
				}
			}

			@Override
			public void windowActivated(WindowEvent e) {
				ChatRoom room = getActiveChatRoom();
				if (room != null) {
					chatFrame.setTitle(room.getRoomTitle());
					if (room.getUnreadMessageCount() > 0) {
						// doClick(0) runs the tab's click handling with no press delay, so a room
						// with unread messages is handled as if the user clicked it.
						tabButtons.get(room).doClick(0);
					}
				}
			}
		});
	}

	public void addChatRoomListener(ChatRoomListener listener) {
		listeners.add(listener);
	}

	/**
	 * Adds a room with its tab, in the strip when it fits there, else in the popup. The first room
	 * becomes the shown one.
	 */
	public void addChatRoom(ChatRoom room) {
		// Adding a room twice does nothing, which lets activateChatRoom call this for rooms that
		// are already open.
		if (rooms.contains(room)) {
			return;
		}
		rooms.add(room);
		SparkTab tab = new SparkTab(room);
		TabButton button = new TabButton(null, room.getTabTitle(), room, chatFrame, titlePane, tab);
		tabButtons.put(room, button);
		// Example: the strip is 600 wide and holds two tabs of 100 each, so used is 200. A new
		// 150-wide tab fits, because 150 < 600-120-200 = 280. A 300-wide tab goes to the popup.
		int used = 0;
		for (TabButton visible : buttonlist) {
			used += visible.getPreferredSize().width;
		}
		// Before the strip is laid out its width is 0, so the frame width (600 at start) is used
		// instead.
		int stripWidth = titlePane.getWidth() > 0 ? titlePane.getWidth() : chatFrame.getWidth();
		// The first tab always goes in the strip, whatever its width.
		if (buttonlist.isEmpty() || button.getPreferredSize().width < stripWidth - STRIP_RESERVE - used) {
			buttonlist.add(button);
		} else {
			bufferlist.add(button);
			// moreRoomButton gets the whole popup list again after each append.
			moreRoomButton.addItem(bufferlist);
		}
		addbuttontotitle();
		// A new room is selected only when no strip tab is selected, as for the first room. Later
		// rooms stay in the background until they are activated.
		if (getActiveChatRoom() == null) {
			button.setSelected(true);
		}
		for (ChatRoomListener listener : listeners) {
			listener.chatRoomOpened(room);
		}
	}

	/**
	 * Shows the chat window with the room selected (brought into the strip from the popup if
	 * needed); adds the room first when it is new.
	 */
	public void activateChatRoom(ChatRoom room) {
		// addChatRoom returns at once for an open room, so this works for both new and existing
		// rooms.
		addChatRoom(room);
		if (!chatFrame.isVisible()) {
			chatFrame.setVisible(true);
		}
		// Setting NORMAL restores a minimized window before it is raised.
		chatFrame.setState(Frame.NORMAL);
		chatFrame.toFront();
		// The room is in tabButtons by now because of addChatRoom; the click selects it.
		tabButtons.get(room).doClick(0);
	}

	/**
	 * Shows a group room that was opened because a picture arrived for it.
	 */
	public void activateReceivePicChatRoom(org.jivesoftware.spark.ui.rooms.GroupChatRoom room) {
		activateChatRoom(room);
	}

	/**
	 * @param jid bare JID of the peer or of the group.
	 */
	public ChatRoom getChatRoom(String jid) throws ChatRoomNotFoundException {
		// Only the bare part is compared, so a full JID such as a@b/res finds the room a@b.
		String bareJID = StringUtils.parseBareAddress(jid);
		for (ChatRoom room : rooms) {
			if (room.getRoomname().equals(bareJID)) {
				return room;
			}
		}
		throw new ChatRoomNotFoundException("No chat room open for " + jid);
	}

	/**
	 * Draws attention to a room that got something: the window shows, and when it has no focus it
	 * flashes and carries the title and message in its title bar.
	 */
	public void fireNotifyOnMessage(ChatRoom room, boolean customMsg, String message, String title) {
		// Both steps run on every call, so each message shows the window if it is hidden and
		// flashes it if it has no focus.
		if (!chatFrame.isVisible()) {
			// Shown without taking the focus from what the user is doing.
			chatFrame.setAutoRequestFocus(false);
			chatFrame.setVisible(true);
			chatFrame.setAutoRequestFocus(true);
		}
		if (!chatFrame.isFocused()) {
			// This overwrites the room title; windowActivated sets the room title back when the
			// user returns.
			chatFrame.setTitle(title + ": " + message);
			SparkManager.getNativeManager().flashWindow(chatFrame);
		}
	}

	/**
	 * Closes the group room's tab, when it has one (the user left the group).
	 */
	public void removeChinaGroupRoom(org.jivesoftware.spark.ui.rooms.GroupChatRoom room) {
		TabButton button = tabButtons.get(room);
		if (button != null) {
			button.closeChatRoom();
		}
	}

	public ChatFrame getChatFrame() {
		return chatFrame;
	}

	public int indexOfComponent(Component component) {
		// Uses the component's equals; a component that is not an open room gives -1.
		return rooms.indexOf(component);
	}

	/**
	 * Makes the room at the index the shown one (its tab button is already selected).
	 */
	public void setSelectedIndex(int index) {
		// The index must be within rooms, or get throws IndexOutOfBoundsException.
		ChatRoom room = rooms.get(index);
		chatFrame.setTitle(room.getRoomTitle());
		chatFrame.validate();
		chatFrame.repaint();
		// Focus goes to the editor so the user can type at once.
		room.getChatInputEditor().requestFocusInWindow();
		for (ChatRoomListener listener : listeners) {
			listener.chatRoomActivated(room);
		}
	}

	/**
	 * Forgets the tab's room (its button is already off the strip and popup); hides the window when
	 * no room is left.
	 */
	public void close(SparkTab tab) {
		// The tab's component must be a ChatRoom, or the cast throws ClassCastException.
		ChatRoom room = (ChatRoom) tab.getComponent();
		rooms.remove(room);
		TabButton button = tabButtons.remove(room);
		buttonlist.remove(button);
		bufferlist.remove(button);
		if (rooms.isEmpty()) {
			// An empty panel replaces the last room's panel, so the hidden window no longer holds
			// the closed room.
			chatFrame.setContentPane(new JPanel());
			chatFrame.setVisible(false);
		}
	}

	public List<TabButton> getBufferlist() {
		return bufferlist;
	}

	public List<TabButton> getButtonlist() {
		return buttonlist;
	}

	public JPanel getTitlePane() {
		return titlePane;
	}

	/**
	 * Puts the visible tabs back into the strip in list order; the more-rooms button shows while the
	 * popup has tabs.
	 */
	public void addbuttontotitle() {
		// Removing all the buttons and adding them again keeps the strip in the same order as
		// buttonlist.
		titlePane.removeAll();
		for (TabButton button : buttonlist) {
			titlePane.add(button);
		}
		moreRoomButton.setVisible(!bufferlist.isEmpty());
		// The frame is validated so the menu-bar strip lays out the new set of buttons.
		chatFrame.validate();
		titlePane.repaint();
	}

	public MoreRoomButton getMoreRoomButton() {
		return moreRoomButton;
	}

	TabButton getTabButton(ChatRoom room) {
		return tabButtons.get(room);
	}

	/**
	 * @return the room of the selected tab in the strip, or null.
	 */
	public ChatRoom getActiveChatRoom() {
		// Only strip buttons are checked, so a selected tab that sits in the popup gives null.
		for (TabButton button : buttonlist) {
			if (button.getSelected()) {
				return button.getComponent();
			}
		}
		return null;
	}
}
