/*
 * Holds a one-to-one conversation keyed by the participant's bare JID. The constructor sets the
 * tab title, adds a send-file button that goes through chooseFile and sendFile, and shows the
 * participant's vCard on the right. Sent text goes out as a chat message and is shown in TO_COLOR
 * under the user's nickname. Received messages are shown in FROM_COLOR under their send time. Both
 * are appended to the transcript stored under the participant's JID.
 */
package org.jivesoftware.spark.ui.rooms;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomButton;
import org.jivesoftware.spark.ui.RoomInfoPanel;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscript;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;

import cn.talvoria.netcall.plugins.fileTransfer.NewFileTransferPlugin;
import cn.talvoria.netcall.plugins.fileTransfer.ui.OfflineSendMessage;

/**
 * One-to-one conversation with a user; every message is shown and appended to the user's transcript.
 */
public class ChatRoomImpl extends ChatRoom {
	private static final long serialVersionUID = 1L;

	/**
	 * The resource is stripped, e.g. bob@host/desk becomes bob@host, so every resource of the user
	 * shares this room.
	 */
	private final String participantJID;
	private final String participantNickname;
	private final String roomTitle;

	public ChatRoomImpl(String participantJID, String participantNickname, String title) {
		this.participantJID = StringUtils.parseBareAddress(participantJID);
		this.participantNickname = participantNickname;
		this.roomTitle = title;
		setTabTitle(participantNickname);
		ChatRoomButton sendFileButton = new ChatRoomButton("发送文件");
		sendFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = chooseFile();
				if (file != null) {
					sendFile(file);
				}
			}
		});
		getToolBar().addChatRoomButton(sendFileButton);
		// The vCard is looked up once, at construction, by the bare JID.
		add(new RoomInfoPanel(SparkManager.getVCardManager().getVCard(this.participantJID)), BorderLayout.EAST);
	}

	/**
	 * @return the file picked in the chat window's file dialog, or null when cancelled.
	 */
	static File chooseFile() {
		// Package-visible so GroupChatRoom can reuse the same dialog; the choice is read after
		// setVisible returns.
		FileDialog chooser = SparkManager.getTransferManager().getFileChooser(
				SparkManager.getChatManager().getChatContainer().getChatFrame(), Res.getString("title.select.file.to.send"));
		chooser.setVisible(true);
		// A cancelled dialog leaves directory or file null, which gives null.
		return chooser.getDirectory() == null || chooser.getFile() == null ? null
				: new File(chooser.getDirectory(), chooser.getFile());
	}

	/**
	 * Puts the file in the file server's pool and announces it to the participant, who gets it
	 * whether online or not: a picture is shown at once, another file gets a panel with its progress.
	 */
	public void sendFile(File file) {
		// The choice of path rests only on the file name as judged by the transfer manager.
		if (SparkManager.getTransferManager().isImage(file.getName())) {
			NewFileTransferPlugin.directSendOfflinePic(file, participantJID);
		} else {
			OfflineSendMessage.sendFile(file, participantJID, getTranscriptWindow());
		}
	}

	@Override
	public String getRoomname() {
		return participantJID;
	}

	@Override
	public String getRoomTitle() {
		return roomTitle;
	}

	@Override
	protected void sendMessage(String text) {
		// Addressed to the bare JID, not to a particular resource.
		Message message = new Message(participantJID, Message.Type.chat);
		message.setBody(text);
		SparkManager.getConnection().sendPacket(message);
		Date now = new Date();
		// The shown time and the stored time are the same Date object.
		getTranscriptWindow().insertMessage(SparkManager.getUserManager().getNickname(), text, ChatManager.TO_COLOR, now);
		// The sender is the user's own bare address, which tells sent entries apart from received
		// ones in the transcript.
		persist(SparkManager.getSessionManager().getBareAddress(), text, now);
		scrollToBottom();
	}

	/**
	 * Shows a message received from the participant, dated when it was sent if the server kept it
	 * while the user was offline.
	 */
	public void insertMessage(Message message) {
		// The legacy delay extension carries the original send time; without it the time of
		// arrival is used.
		DelayInformation delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");
		Date date = delay != null ? delay.getStamp() : new Date();
		getTranscriptWindow().insertMessage(participantNickname, message.getBody(), ChatManager.FROM_COLOR, date);
		persist(participantJID, message.getBody(), date);
		scrollToBottom();
	}

	/**
	 * Wraps one message in a ChatTranscript and appends it to the file for participantJID,
	 * whatever the sender.
	 */
	private void persist(String from, String body, Date date) {
		HistoryMessage historyMessage = new HistoryMessage();
		historyMessage.setFrom(from);
		historyMessage.setBody(body);
		historyMessage.setDate(date);
		ChatTranscript transcript = new ChatTranscript();
		transcript.addHistoryMessage(historyMessage);
		ChatTranscripts.appendToTranscript(participantJID, transcript);
	}
}
