/*
 * Wraps a MultiUserChat and registers its listeners in the constructor. The message listener
 * passes only plain messages with a body to the event thread, where insertMessage shows and
 * records them. The participant listener reacts to a room destroy, and the subject listener
 * updates the notice. sendMessage only sends; the user's own text appears when it returns through
 * the message listener. insertMessage raises tab, unread count and notification only for live
 * messages of other members.
 */
package org.jivesoftware.spark.ui.rooms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SpaceInfo;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatContainer;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomButton;
import org.jivesoftware.spark.ui.conferences.GroupChatParticipantList;
import org.jivesoftware.spark.ui.conferences.GroupInfoPanel;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscript;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;

import cn.talvoria.netcall.muc.MUCUI;

/**
 * A group's conversation: the room's messages (the room echoes the user's own) are shown and
 * appended to the group transcript under the sender's room address; the side panel carries the
 * notice (the room subject) and the members.
 */
public class GroupChatRoom extends ChatRoom {
	private static final long serialVersionUID = 1L;

	private final MultiUserChat chat;
	private final GroupChatParticipantList participantList;
	/**
	 * Created lazily by getGroupInfoPanel; the constructor calls it only after participantList is
	 * set, because the panel is built with it.
	 */
	private GroupInfoPanel groupInfoPanel;
	private SpaceInfo spaceInfo;

	public GroupChatRoom(MultiUserChat chat) {
		this.chat = chat;
		participantList = new GroupChatParticipantList(this);
		setTabTitle(StringUtils.parseName(chat.getRoom()));
		add(getGroupInfoPanel(), BorderLayout.EAST);
		ChatRoomButton sendPictureButton = new ChatRoomButton("发送图片");
		sendPictureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = ChatRoomImpl.chooseFile();
				if (file != null) {
					sendPicture(file);
				}
			}
		});
		getToolBar().addChatRoomButton(sendPictureButton);

		chat.addMessageListener(new PacketListener() {
			public void processPacket(Packet packet) {
				final Message message = (Message) packet;
				// Messages without a body and subject changes are skipped here; subjects reach the
				// subject listener instead.
				if (message.getBody() == null || message.getSubject() != null) {
					return;
				}
				// The listener runs on the connection's thread, so the Swing work is moved to the
				// event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						insertMessage(message);
					}
				});
			}
		});

		// the server sends the user out of the room with a destroy when the group is dissolved or closed
		chat.addParticipantListener(new PacketListener() {
			public void processPacket(Packet packet) {
				MUCUser user = (MUCUser) packet.getExtension("x", "http://jabber.org/protocol/muc#user");
				// Only a presence carrying a destroy element is passed on; ordinary joins and
				// leaves are ignored.
				if (user != null && user.getDestroy() != null) {
					MUCUI.getInstance().getChinagGroupUI().chinaGroupDestroyed(GroupChatRoom.this);
				}
			}
		});

		chat.addSubjectUpdatedListener(new SubjectUpdatedListener() {
			public void subjectUpdated(final String subject, String from) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Runs on the event thread like the message handling.
						getGroupInfoPanel().setNoticeText(subject);
					}
				});
			}
		});
	}

	public MultiUserChat getMultiUserChat() {
		return chat;
	}

	public GroupChatParticipantList getConferenceRoomInfo() {
		return participantList;
	}

	public GroupInfoPanel getGroupInfoPanel() {
		if (groupInfoPanel == null) {
			groupInfoPanel = new GroupInfoPanel(participantList, this);
		}
		return groupInfoPanel;
	}

	public SpaceInfo getSpaceInfo() {
		return spaceInfo;
	}

	public void setSpaceInfo(SpaceInfo spaceInfo) {
		this.spaceInfo = spaceInfo;
	}

	@Override
	public String getRoomname() {
		return chat.getRoom();
	}

	@Override
	public String getRoomTitle() {
		return getTabTitle();
	}

	/**
	 * @return the colour of the sender's lines: the user's own nickname blue, the others red.
	 */
	public Color getColor(String nickname) {
		// Compares with the user's current nickname in the room; null counts as another member,
		// e.g. with nick "bob", "bob" gives TO_COLOR and "amy" FROM_COLOR.
		return nickname != null && nickname.equals(chat.getNickname()) ? ChatManager.TO_COLOR : ChatManager.FROM_COLOR;
	}

	/**
	 * Sends the text to the room; it is shown when the room echoes it.
	 */
	@Override
	protected void sendMessage(String text) {
		// A groupchat message to the room address; nothing is shown locally here.
		Message message = new Message(getRoomname(), Message.Type.groupchat);
		message.setBody(text);
		SparkManager.getConnection().sendPacket(message);
	}

	/**
	 * Puts the picture in the file server's pool and announces it in the room under the user's
	 * nickname there; any other file is refused.
	 */
	public void sendPicture(File file) {
		// Judged by file name alone; a refused file ends with the dialog and is not sent.
		if (!SparkManager.getTransferManager().isImage(file.getName())) {
			JOptionPane.showMessageDialog(this, "只能发送图片文件(jpg、jpeg、gif、png)");
			return;
		}
		// Sent under the user's nickname in this room.
		MUCUI.getInstance().getChinagGroupUI().getGroupFileManager().sendGroupScreenshotPic(file, this, chat.getNickname());
	}

	/**
	 * Shows and records a message of the room. A live message of another member opens the room's tab
	 * when it is not open and draws attention to it; messages from the room's history only go into
	 * the room.
	 */
	private void insertMessage(Message message) {
		// Room messages come from room@service/nick, so the resource is the sender's nickname.
		String nickname = StringUtils.parseResource(message.getFrom());
		DelayInformation delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");
		// History replayed on joining carries a delay stamp, which is kept as the shown and stored
		// time.
		Date date = delay != null ? delay.getStamp() : new Date();
		getTranscriptWindow().insertMessage(nickname, message.getBody(), getColor(nickname), date);
		scrollToBottom();

		HistoryMessage historyMessage = new HistoryMessage();
		// The full room address is stored, so the nickname stays recoverable from the transcript.
		historyMessage.setFrom(message.getFrom());
		historyMessage.setBody(message.getBody());
		historyMessage.setDate(date);
		ChatTranscript transcript = new ChatTranscript();
		transcript.addHistoryMessage(historyMessage);
		ChatTranscripts.appendToTranscript(getRoomname(), transcript);

		// History and the echo of the user's own messages stop here: no tab, unread count or
		// notification.
		if (delay != null || nickname.equals(chat.getNickname())) {
			return;
		}
		ChatContainer container = SparkManager.getChatManager().getChatContainer();
		container.addChatRoom(this);
		// Counted as unread only if this room is not the active one or its frame lacks focus.
		if (container.getActiveChatRoom() != this || !container.getChatFrame().isFocused()) {
			increaseUnreadMessageCount();
		}
		// The notification carries the message body and the tab title.
		container.fireNotifyOnMessage(this, false, message.getBody(), getTabTitle());
	}
}
