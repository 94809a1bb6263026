/*
 * One singleton with two roles. It wraps the file-transfer plugin's picture helpers and a file
 * dialog, and it listens for incoming stream-initiation file offers. The listener is registered
 * once, in the constructor. Each offer is handed to the Swing thread, where it either goes to the
 * tray or is shown in the sender's chat room through handleTransferRequest.
 */
package org.jivesoftware.spark.filetransfer;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

import cn.talvoria.netcall.jniwrapper.WrapperRequestPacket;
import cn.talvoria.netcall.plugins.fileTransfer.NewFileTransferPlugin;
import cn.talvoria.netcall.plugins.fileTransfer.ui.ReceiveMessage;

/**
 * File-transfer helpers of the chat window: picture detection and display, file choosing; and the
 * files other clients offer by stream initiation, shown in the sender's room or kept in the tray.
 */
public class SparkTransferManager {
	/**
	 * Built when the class is first initialized, which is the first call to getInstance; if no
	 * connection exists by then, this instance never receives offers.
	 */
	private static final SparkTransferManager singleton = new SparkTransferManager();

	/** Created on the first call, after login: it takes the session's file offers from then on. */
	private SparkTransferManager() {
		XMPPConnection connection = SparkManager.getConnection();
		if (connection != null) {
			new FileTransferManager(connection).addFileTransferListener(new FileTransferListener() {
				public void fileTransferRequest(final FileTransferRequest request) {
					// Offers arrive on a connection thread; the room and tray work is moved to the
					// Swing event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							String bareJID = StringUtils.parseBareAddress(request.getRequestor());
							try {
								// The room lookup only tests whether a conversation is already
								// open; when it is, the offer goes straight to that room.
								SparkManager.getChatManager().getChatContainer().getChatRoom(bareJID);
							} catch (ChatRoomNotFoundException e) {
								// With no open room and the tray in use, the offer is kept in the
								// tray as a pending message and no room is opened. Without the
								// tray it falls through and opens the room.
								if (SettingsManager.getLocalPreferences().isUsingTray()) {
									SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray()
											.addRecMessage(bareJID, new WrapperRequestPacket(request));
									return;
								}
							}
							handleTransferRequest(request);
						}
					});
				}
			});
		}
	}

	/** Shows the offer's panel in the sender's room, opening the room if needed. */
	public void handleTransferRequest(FileTransferRequest request) {
		String bareJID = StringUtils.parseBareAddress(request.getRequestor());
		String nickname = SparkManager.getUserManager().getUserNicknameFromJID(bareJID);
		// The room's title and description are both the nickname, so a contact's roster name
		// shows.
		ChatRoom room = SparkManager.getChatManager().createChatRoom(bareJID, nickname, nickname);
		ReceiveMessage panel = new ReceiveMessage();
		panel.acceptFileTransfer(request);
		room.getTranscriptWindow().insertCustomText("对方向你发送了一个文件：", true, false, Color.BLACK);
		room.getTranscriptWindow().addComponent(panel);
		room.increaseUnreadMessageCount();
		room.scrollToBottom();
		SparkManager.getChatManager().getChatContainer().fireNotifyOnMessage(room, true, nickname + " "
				+ Res.getString("message.file.transfer.short.message") + " " + request.getFileName(),
				Res.getString("message.file.transfer.notification"));
	}

	public static SparkTransferManager getInstance() {
		return singleton;
	}

	/** The picture helpers are those of the file-server transfer plugin. */
	public boolean isImage(String fileName) {
		return NewFileTransferPlugin.isImage(fileName);
	}

	public void insertPic2ChatRoom(String picPath, ChatRoom room, String sender, Color color) {
		NewFileTransferPlugin.insertPic2ChatRoom(picPath, room, sender, color);
	}

	public FileDialog getFileChooser(Frame parent, String title) {
		// Makes a new LOAD-mode dialog on each call; the caller shows it and reads the chosen
		// file.
		return new FileDialog(parent, title, FileDialog.LOAD);
	}
}
