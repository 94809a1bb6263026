/*
 * Listens for chat rooms opening and, for group rooms only, wraps each room in a
 * ShareGroupFileDecorator kept in a weak map keyed by room. On close, the room's decorator is
 * taken out and told to close, and its toolbar button, found by tooltip, is removed.
 */
package cn.talvoria.netcall.muc.groupfile.plugin;

import cn.talvoria.netcall.muc.groupfile.ui.ShareGroupFileDecorator;

import java.awt.Component;
import java.awt.Container;
import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomButton;
import org.jivesoftware.spark.ui.ChatRoomClosingListener;
import org.jivesoftware.spark.ui.ChatRoomListenerAdapter;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;

/**
 * Puts the "共享群文件" button on each group room that opens in the chat window and takes it off
 * again when the room closes.
 */
public class GroupFileSharePlugin {
	/**
	 * The share button is recognised by this tooltip text alone.
	 */
	private static final String TOOLTIP = "共享群文件";
	/** The decorator of each open group room. */
	private final Map<ChatRoom, ShareGroupFileDecorator> decorators = new WeakHashMap<ChatRoom, ShareGroupFileDecorator>();

	public GroupFileSharePlugin() {
		SparkManager.getChatManager().addChatRoomListener(new ChatRoomListenerAdapter() {
			@Override
			public void chatRoomOpened(final ChatRoom room) {
				if (!(room instanceof GroupChatRoom)) {
					return;
				}
				// A group room object is reopened after each close; it gets one closing listener.
				if (!decorators.containsKey(room)) {
					room.addClosingListener(new ChatRoomClosingListener() {
						public void closing() {
							// put(room, null) keeps the key, so containsKey stays true and a
							// reopened room gets no second closing listener. The null value marks
							// that no decorator is active.
							ShareGroupFileDecorator decorator = decorators.put(room, null);
							if (decorator != null) {
								decorator.closing();
								removeShareButton(room.getToolBar());
							}
						}
					});
				}
				// Every open gets a new decorator, replacing the null left by the last close.
				decorators.put(room, new ShareGroupFileDecorator(room));
			}
		});
	}

	private static void removeShareButton(Container container) {
		// Searches the toolbar depth first and removes only the first matching button.
		for (Component c : container.getComponents()) {
			if (c instanceof ChatRoomButton && TOOLTIP.equals(((ChatRoomButton) c).getToolTipText())) {
				container.remove(c);
				container.revalidate();
				container.repaint();
				return;
			}
			if (c instanceof Container) {
				removeShareButton((Container) c);
			}
		}
	}
}
