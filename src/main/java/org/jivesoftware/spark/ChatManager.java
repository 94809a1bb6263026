/*
 * Single chat manager for the session, owning the one ChatContainer that holds every chat room.
 * Its constructor listens for chat and normal messages on the connection and moves each one to the
 * event thread. There handleIncomingMessage opens the sender's group or one-to-one room, inserts
 * the text, counts it as unread and sends the notification. A tray listener, registered later,
 * replays the packets the tray kept once the user opens them.
 */
package org.jivesoftware.spark;

import java.awt.Color;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.ui.ChatContainer;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomListener;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.ui.rooms.ChatRoomImpl;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;

import cn.talvoria.netcall.jniwrapper.JNIWrapperPlugin;
import cn.talvoria.netcall.jniwrapper.TrayMessageAdapter;
import cn.talvoria.netcall.jniwrapper.WrapperOfflineRequestPacket;
import cn.talvoria.netcall.jniwrapper.WrapperRequestPacket;
import cn.talvoria.netcall.muc.ChinaGroupManager;
import cn.talvoria.netcall.muc.MUCUI;
import cn.talvoria.netcall.offlinefiletransfer.OfflineTransferManager;
import cn.talvoria.netcall.plugins.fileTransfer.NewFileTransferPlugin;

/**
 * Creates and finds the chat rooms of the session. Incoming one-to-one messages open the room of
 * their sender; messages the tray kept are replayed when the user opens them from the tray.
 */
public class ChatManager {
	public static final Color TO_COLOR = Color.BLUE;
	public static final Color FROM_COLOR = Color.RED;
	public static final Color NOTIFICATION_COLOR = Color.GRAY;
	public static final Color ERROR_COLOR = Color.RED;

	private static ChatManager singleton;

	/**
	 * Holds all rooms; rooms are looked up in it by JID.
	 */
	private final ChatContainer chatContainer = new ChatContainer();

	/**
	 * Created on the first call, after login: it listens to the session's chat messages from then on.
	 */
	public static synchronized ChatManager getInstance() {
		if (singleton == null) {
			singleton = new ChatManager();
		}
		return singleton;
	}

	private ChatManager() {
		// The connection is read only here, so the first call must come after initializeSession;
		// an instance made earlier never gets a message listener.
		XMPPConnection connection = SparkManager.getConnection();
		if (connection != null) {
			connection.addPacketListener(new PacketListener() {
				public void processPacket(Packet packet) {
					final Message message = (Message) packet;
					// Messages without a body are dropped on the receiving thread, before any
					// handover to the event thread.
					if (message.getBody() == null) {
						return;
					}
					// Room and window changes must happen on the Swing event thread, not on the
					// connection's listener thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							handleIncomingMessage(message);
						}
					});
				}
			}, new AndFilter(new PacketTypeFilter(Message.class), new OrFilter(new MessageTypeFilter(Message.Type.chat),
					new MessageTypeFilter(Message.Type.normal))));
		}
		// Later, so that a manager created while the plugins load still finds the tray.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JNIWrapperPlugin plugin = SparkManager.getWorkspace().getJNIWrapperPlugin();
				// Without the plugin or its tray, no replay listener is registered.
				if (plugin != null && plugin.getSystemTray() != null) {
					plugin.getSystemTray().addTrayMessageListener(new TrayReplay());
				}
			}
		});
	}

	private void handleIncomingMessage(Message message) {
		// The resource is dropped, so messages from tom@host/a and tom@host/b land in one room
		// keyed tom@host.
		String bareJID = StringUtils.parseBareAddress(message.getFrom());
		String nickname = SparkManager.getUserManager().getUserNicknameFromJID(bareJID);
		GroupChatRoom group = ChinaGroupManager.getInstance().getCachedChinaGroup(bareJID);
		// Activated only when the group's room is not already a tab in the container.
		if (group != null && chatContainer.indexOfComponent(group) < 0) {
			// a joined group whose room is not open: opened as the group list's 打开 opens it
			chatContainer.activateChatRoom(group);
		}
		ChatRoom room = createChatRoom(bareJID, nickname, nickname);
		// The JID already has a room that is not one-to-one, such as the group room activated
		// above; the body is shown as a notice and is neither counted nor notified.
		if (!(room instanceof ChatRoomImpl)) {
			// a notice from a joined group, e.g. a join application to its owners
			room.getTranscriptWindow().insertNotificationMessage(message.getBody(), NOTIFICATION_COLOR);
			return;
		}
		((ChatRoomImpl) room).insertMessage(message);
		// Counted as unread when another room is active or the chat frame lacks focus, so even the
		// active room counts while its window is unfocused.
		if (chatContainer.getActiveChatRoom() != room || !chatContainer.getChatFrame().isFocused()) {
			room.increaseUnreadMessageCount();
		}
		chatContainer.fireNotifyOnMessage(room, false, message.getBody(), nickname);
	}

	public ChatContainer getChatContainer() {
		return chatContainer;
	}

	/**
	 * @return the open room of the JID, else a new one-to-one room added to the chat window.
	 */
	public ChatRoom createChatRoom(String jid, String nickname, String title) {
		// A missing room shows up as ChatRoomNotFoundException; the new room is added under the
		// JID.
		try {
			return chatContainer.getChatRoom(jid);
		} catch (ChatRoomNotFoundException e) {
			ChatRoom room = new ChatRoomImpl(jid, nickname, title);
			chatContainer.addChatRoom(room);
			return room;
		}
	}

	/**
	 * Opens the chat with the user and shows it.
	 */
	public void activateChat(String jid, String nickname) {
		chatContainer.activateChatRoom(createChatRoom(jid, nickname, nickname));
	}

	public void addChatRoomListener(ChatRoomListener listener) {
		chatContainer.addChatRoomListener(listener);
	}

	/**
	 * Opens the chat of a sender chosen in the tray and hands each kept packet to its handler: offline
	 * files and group pictures by their "messagetype", file-server files by their extension, files
	 * offered by stream initiation by their wrapper.
	 */
	private class TrayReplay extends TrayMessageAdapter {
		@Override
		public void openChatTrayMessage(String bareJid, List<Packet> packets) {
			activateChat(bareJid, SparkManager.getUserManager().getUserNicknameFromJID(bareJid));
			for (Packet packet : packets) {
				// Checked in this order, and a packet that matches none is skipped; the casts rely
				// on the tray storing offline files as WrapperOfflineRequestPacket.
				if ("offlinefile".equals(packet.getProperty("messagetype"))) {
					OfflineTransferManager.handleTransferRequest(((WrapperOfflineRequestPacket) packet).getOfflineRequest());
				} else if (packet.getExtension("fileServerFile", "ng:iq:fileServerfile") != null) {
					NewFileTransferPlugin.receiveFile((Message) packet);
				} else if (packet instanceof WrapperRequestPacket) {
					SparkManager.getTransferManager().handleTransferRequest(((WrapperRequestPacket) packet).getRequest());
				}
			}
		}

		@Override
		public void openGroupChatTrayMessage(String bareJid, List<Packet> packets) {
			for (Packet packet : packets) {
				if ("grouppic".equals(packet.getProperty("messagetype"))) {
					MUCUI.getInstance().getChinagGroupUI().getGroupFileManager().receiveFile(packet);
				}
			}
		}
	}
}
