/*
 * Wires offline file transfer into the chat client: it registers an ad hoc "cancel" command, a
 * parser for file-server file extensions, a parser for next-accept IQs, and a listener for
 * file-transfer messages, and it fetches the file server description once. Incoming messages are
 * either queued in the system tray when no chat room is open, or passed to receiveFile.
 * receiveFile downloads pictures straight into the download folder and shows them inline, and
 * shows an accept panel in the transcript for other files. Outgoing pictures are uploaded on a
 * background worker, then announced to the peer and shown locally. insertPic2ChatRoom is the
 * common routine that scales a picture to the room width and appends it.
 */
package cn.talvoria.netcall.plugins.fileTransfer;

import cn.talvoria.client.FileExistException;
import cn.talvoria.client.StorageNotExist;
import cn.talvoria.client.entity.FileInfo;
import cn.talvoria.netcall.jniwrapper.WindowsSystemTray;
import cn.talvoria.netcall.jniwrapper.WrapperRequestPacket;
import cn.talvoria.netcall.plugins.fileTransfer.ui.OfflineReceiveMessage;
import cn.talvoria.netcall.plugins.fileTransfer.ui.OfflineSendMessage;
import cn.talvoria.netcall.plugins.fileTransfer.ui.ReceiveMessage;
import cn.talvoria.smackx.fileTransfer.FileTransferExtensionProvider;
import cn.talvoria.smackx.fileTransfer.FileTransferPacketExtension;
import cn.talvoria.smackx.fileTransfer.FileTransferPakcetFilter;
import cn.talvoria.smackx.fileTransfer.IQNextAcceptPacketProvider;
import cn.talvoria.smackx.manager.FileServerManager;
import cn.talvoria.smackx.packet.FileServerInfoPacket;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.commands.AdHocCommand;
import org.jivesoftware.smackx.commands.AdHocCommandManager;
import org.jivesoftware.smackx.commands.LocalCommand;
import org.jivesoftware.smackx.commands.LocalCommandFactory;
import org.jivesoftware.smackx.packet.StreamInitiation;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.PresenceManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.ui.ContactItem;
import org.jivesoftware.spark.ui.ContactList;
import org.jivesoftware.spark.ui.TranscriptWindow;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.Downloads;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryFileMessage;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class NewFileTransferPlugin implements Plugin {
	/**
	 * Set only by initialize and read through getFileServerInfo; it stays null if the server query
	 * failed or initialize has not run.
	 */
	private static FileServerInfoPacket fileServerInfo;

	@Override
	public void initialize() {

		AdHocCommandManager manager = AdHocCommandManager.getAddHocCommandsManager(SparkManager.getConnection());

		// The command only does its work in complete; execute makes complete the default action,
		// while next, prev and cancel do nothing.
		manager.registerCommand("cancel", "file transfer", new LocalCommandFactory() {
			@Override
			public LocalCommand getInstance() throws InstantiationException, IllegalAccessException {
				return new LocalCommand() {
					@Override
					public boolean isLastStage() {
						return false;
					}

					@Override
					public boolean hasPermission(String jid) {
						return true;
					}

					@Override
					public void next(Form response) throws XMPPException {
					}

					@Override
					public void complete(Form response) throws XMPPException {
						// The submitted form must carry "sid" and "jid" fields; only the first
						// value of each is used.
						String sid = response.getField("sid").getValues().next();
						String jid = response.getField("jid").getValues().next();

						try {
							ChatRoom room = SparkManager.getChatManager().getChatContainer()
									.getChatRoom(StringUtils.parseBareAddress(jid));
							// The transcript looks up the embedded panel by sid, so only a pending
							// ReceiveMessage panel for that session is cancelled; any other panel
							// type is left alone.
							JPanel panel = room.getTranscriptWindow().getContentPane(sid);
							if (panel instanceof ReceiveMessage) {
								ReceiveMessage r = (ReceiveMessage) panel;
								r.cancelTransferedBeforeTransfer();
							}
						} catch (ChatRoomNotFoundException e) {
							// With no open room, the request can only still be waiting in the
							// tray, so the tray queue for that contact is searched instead.
							Log.warning(e.getMessage(), e);
							
							if (SettingsManager.getLocalPreferences().isUsingTray()) {
								final WindowsSystemTray tray = SparkManager.getWorkspace()
										.getJNIWrapperPlugin().getSystemTray();
								List<Packet> packets = SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray()
										.getRecMessage(StringUtils.parseBareAddress(jid));
								for (int i = 0; i < packets.size(); i++) {
									Packet p = packets.get(i);
									if (p instanceof WrapperRequestPacket) {
										StreamInitiation s = ((WrapperRequestPacket) p).getRequest()
												.getStreamInitiation();
										// 移除托盘中被取消的文件请求
										if (sid.equals(StringUtils.parseName(s.getFrom()) + "_" + s.getSessionID())) {
											packets.remove(i);
											// When the last queued packet for the contact goes,
											// the whole tray entry for that contact is dropped as
											// well.
											if (packets.size() == 0) {
												tray.removeRecMessage(StringUtils.parseBareAddress(s.getFrom()));
											}
										}
									}
								}
							}
						}
					}

					@Override
					public void prev() throws XMPPException {

					}

					@Override
					public void cancel() throws XMPPException {

					}

					@Override
					public void execute() throws XMPPException {
						setExecuteAction(AdHocCommand.Action.complete);
						addActionAvailable(AdHocCommand.Action.next);
						addActionAvailable(AdHocCommand.Action.complete);
					}
				};
			}
		});

		//注册fileServerfile解析器
		FileTransferExtensionProvider provider = new FileTransferExtensionProvider();
		// The element and namespace given here must match the getExtension call in receiveFile, or
		// the extension would not be parsed into a FileTransferPacketExtension.
		ProviderManager.getInstance().addExtensionProvider("fileServerFile", "ng:iq:fileServerfile", provider);

		PacketListener listener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				// If a chat room already exists for the bare sender, the lookup succeeds and the
				// file is handled at once.
				String barejid = StringUtils.parseBareAddress(packet.getFrom());
				try {
					SparkManager.getChatManager().getChatContainer().getChatRoom(barejid);
				} catch (ChatRoomNotFoundException e) {
					// With no room and the tray in use, the packet is parked in the tray and the
					// method returns; without the tray it falls through and receiveFile creates
					// the room.
					if (SettingsManager.getLocalPreferences().isUsingTray()) {
						SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray().addRecMessage(barejid, packet);
						return;
					}
				}

				// The cast assumes FileTransferPakcetFilter only lets Message packets through to
				// this listener.
				receiveFile((Message) packet);
			}

		};
		PacketFilter filter = new FileTransferPakcetFilter();
		SparkManager.getConnection().addPacketListener(listener, filter);

		try {
			// Queried once at startup; a failure is only logged and leaves fileServerInfo null.
			fileServerInfo = FileServerManager.getInstance(SparkManager.getConnection()).getFileServerInfo();
		} catch (XMPPException e) {
			Log.error(e.getMessage(), e);
		}

		// 注册nextacceptfile解析器
		IQNextAcceptPacketProvider naProvider = new IQNextAcceptPacketProvider();
		ProviderManager.getInstance().addIQProvider("wrapper", "ng:iq:nextacceptfile", naProvider);

	}

	public static FileServerInfoPacket getFileServerInfo() {
		return fileServerInfo;
	}

	//随机生成会话id
	private static final Random randomGenerator = new Random();
	public static String getOfflineTransferStreamID() {
		return "@offline_" + Math.abs(randomGenerator.nextLong());
	}

	/**
	 * 直接发送离线图片
	 */
	public static void directSendOfflinePic(final File fileToSend, String jid) {
		// The bare JID picks the chat room and transcript, and the full JID from presence is where
		// the file notice is sent.
		final String bareJID = StringUtils.parseBareAddress(jid);
		final String fullJID = PresenceManager.getFullyQualifiedJID(jid);
		// construct runs the upload off the UI thread and returns "ok" or "error"; finished then
		// reads that result with get() and updates the room.
		final SwingWorker worker = new SwingWorker() {
			FileInfo info = null;
			String message = "";

			@Override
			public Object construct() {
				try {
					// info is left non-null only on success, and finished reads it only when the
					// result is "ok".
					info = FileManager.getInstance().uploadFile(fileToSend, null);
				} catch (NumberFormatException e) {
					Log.error(e.getMessage(), e);
					message = "图片发送失败....";
					return "error";
				} catch (NoSuchAlgorithmException e) {
					Log.error(e.getMessage(), e);
					message = "图片发送失败....";
					return "error";
				} catch (IOException e) {
					/**
					 * storage_not_exist("3"),
					 * storage_freespace_short("4"),图片超过限制
					 * ("5"),图片大小超过限制
					 */
					Log.error(e.getMessage(), e);
					// The IOException message carries a numeric status code, and each known code
					// is mapped to its own user-facing text.
					if ("3".equals(e.getMessage())) {
						message = "图片发送失败....:存储空间不存在，请联系管理员";
					} else if ("4".equals(e.getMessage())) {
						message = "图片发送失败....:服务器存储空间不足，请联系管理员";
					} else if ("5".equals(e.getMessage())) {
						message = "图片发送失败....:图片大小超出限制";
					} else {
						message = "图片发送失败.....";
					}
					return "error";
				} catch (XMPPException e) {
					Log.error(e.getMessage(), e);
					message = "图片发送失败....:获取服务器信息错误";
					return "error";
				} catch (StorageNotExist e) {
					Log.error(e.getMessage(), e);
					message = "图片发送失败....:存储空间不存在，请联系管理员";
					return "error";
				}
				return "ok";
			}

			@Override
			public void finished() {
				// Uses the contact's display name for the room title when the contact is in the
				// roster, and the bare JID otherwise.
				ContactList contactList = SparkManager.getWorkspace().getContactList();
				ContactItem contactItem = contactList.getContactItemByJID(bareJID);

				String nickname = bareJID;
				if (contactItem != null) {
					nickname = contactItem.getDisplayName();
				}
				ChatRoom chatRoom = SparkManager.getChatManager().createChatRoom(bareJID, nickname, nickname);

				String sender = SparkManager.getUserManager().getNickname();

				// On success the peer is told the record id, size and name, the picture is shown
				// locally in the outgoing colour, and the transfer is stored in history as a
				// successful offline send.
				if (get().equals("ok")) {
					OfflineSendMessage.sendFileMessage(fullJID, info.getRecordId(), info.getFileSize(),
							info.getFileName());
					insertPic2ChatRoom(fileToSend.getPath(), chatRoom, sender, ChatManager.TO_COLOR);
					ChatTranscripts.persistFile2Transcript(fileToSend, HistoryFileMessage.Status.send_off_success,
							bareJID);
				} else {
					chatRoom.getTranscriptWindow().insertNotificationMessage(message, ChatManager.ERROR_COLOR);
				}
			}
		};
		worker.start();
	}
	
	/**
	 * Assumes the message carries the fileServerFile extension that the packet filter matched.
	 */
	public static void receiveFile(final Message message) {
		final FileTransferPacketExtension recePacket = (FileTransferPacketExtension) message
				.getExtension("fileServerFile", "ng:iq:fileServerfile");
		String fulljid = message.getFrom();
		// Pictures skip the accept step and are downloaded at once; every other file goes to the
		// accept panel below.
		if (NewFileTransferPlugin.isImage(recePacket.getFileName())) {
			handleTransferPicRequest(recePacket, fulljid);
			return;
		}

		String bareJID = StringUtils.parseBareAddress(fulljid);
		final String fileName = recePacket.getFileName();

		ContactItem contactItem = SparkManager.getContactList().getContactItemByJID(bareJID);
		ChatRoom chatRoom;

		if (contactItem != null) {
			chatRoom = SparkManager.getChatManager().createChatRoom(bareJID, contactItem.getDisplayName(),
					contactItem.getDisplayName());
		} else {
			chatRoom = SparkManager.getChatManager().createChatRoom(bareJID, bareJID, bareJID);
		}

		final TranscriptWindow transcriptWindow = chatRoom.getTranscriptWindow();
		StyledDocument doc = (StyledDocument) transcriptWindow.getDocument();
		transcriptWindow.insertCustomText("离线文件传输", true, false, Color.BLACK);
		// The component set on this style is shown in place of the placeholder text inserted
		// below, which embeds the receive panel in the transcript.
		Style style = doc.addStyle("StyleName", null);
		// acceptFileTransfer is called before the panel is placed in the document, so it is set up
		// with the packet and sender first.
		final OfflineReceiveMessage receivingMessageUI = new OfflineReceiveMessage(transcriptWindow, message);
		receivingMessageUI.acceptFileTransfer(recePacket, fulljid);
		StyleConstants.setComponent(style, receivingMessageUI);
		try {
			doc.insertString(doc.getLength(), "ignored text", style);
			// 让下一条消息换行
			doc.insertString(doc.getLength(), "\n", null);
		} catch (BadLocationException e) {
			Log.error(e);
		}

		// The unread count and the notification let the user see a new offline file even when the
		// room is not in focus.
		chatRoom.increaseUnreadMessageCount();
		chatRoom.scrollToBottom();

		String fileTransMsg = (contactItem != null ? contactItem.getDisplayName() : bareJID) + " " + "向你发送离线文件:"
				+ " " + fileName;
		SparkManager.getChatManager().getChatContainer().fireNotifyOnMessage(chatRoom, true, fileTransMsg,
				Res.getString("message.file.transfer.notification"));
	}
	
	/**
	 * 处理离线的图片文件接收
	 */
	private static void handleTransferPicRequest(final FileTransferPacketExtension recePacket, final String fulljid) {
		// The target path is the download folder plus the sender-supplied file name, so it is
		// checked before anything is written.
		final Downloads downloads = Downloads.getInstance();
		final File downloadedFile = new File(downloads.getDownloadDirectory(), recePacket.getFileName());
		if (!isInsideDirectory(downloads.getDownloadDirectory(), downloadedFile)) {
			Log.warning("Rejected file name outside download directory: " + recePacket.getFileName());
			return;
		}
		// Any earlier file with the same name is deleted before the download starts.
		if (downloadedFile.exists()) {
			downloadedFile.delete();
		}

		SwingWorker worker = new SwingWorker() {
			ChatRoom chatRoom;

			@Override
			public Object construct() {
				try {
					// The download runs on the worker thread; any failure is logged and turned
					// into the "error" result.
					FileManager.getInstance().downloadFile(recePacket.getFileId(), downloadedFile, null);
				} catch (NumberFormatException e) {
					Log.error(e.getMessage(), e);
					return "error";
				} catch (ClientProtocolException e) {
					Log.error(e.getMessage(), e);
					return "error";
				} catch (XMPPException e) {
					Log.error(e.getMessage(), e);
					return "error";
				} catch (FileExistException e) {
					Log.error(e.getMessage(), e);
					return "error";
				} catch (IOException e) {
					Log.error(e.getMessage(), e);
					return "error";
				}
				return "ok";
			}

			@Override
			public void finished() {
				String bareJID = StringUtils.parseBareAddress(fulljid);
				ContactItem contactItem = SparkManager.getContactList().getContactItemByJID(bareJID);
				// The room is created in finished, after the download has ended, and the sender's
				// nickname labels the picture.
				String nickname = bareJID;
				if (contactItem != null) {
					nickname = contactItem.getDisplayName();
					chatRoom = SparkManager.getChatManager().createChatRoom(bareJID, nickname, nickname);
				} else {
					chatRoom = SparkManager.getChatManager().createChatRoom(bareJID, bareJID, bareJID);
				}

				if (get().equals("ok")) {
					// A download reported as "ok" that yields an empty file is still shown as a
					// receive error.
					if (downloadedFile.length() > 0) {
						insertPic2ChatRoom(downloadedFile.getPath(), chatRoom, nickname, ChatManager.FROM_COLOR);
						ChatTranscripts.persistFile2Transcript(downloadedFile,
								HistoryFileMessage.Status.receive_success, bareJID);
					} else {
						chatRoom.getTranscriptWindow().insertNotificationMessage("接收图片错误",
								ChatManager.NOTIFICATION_COLOR);
						chatRoom.scrollToBottom();
					}
				} else {
					chatRoom.getTranscriptWindow().insertNotificationMessage("接收图片错误",
							ChatManager.NOTIFICATION_COLOR);
					chatRoom.scrollToBottom();
				}
			}
		};
		worker.start();
	}
	

	/**
	 * 插入图片到会话室中
	 * 
	 * @param picPath
	 *            图片路径
	 * @param room
	 *            会话室
	 * @param sender
	 *            发送者
	 */
	public static void insertPic2ChatRoom(String picPath, ChatRoom room, String sender, Color c) {
		// An unscaled picture is kept as it is; only one wider than the room is scaled down.
		ImageIcon icon = new ImageIcon(picPath); // 创建图片插入到聊天室
		int roomWidth = room.getScrollPaneForTranscriptWindow().getWidth();

		// A room that is not yet laid out reports width 0, so 480 is used instead.
		if (roomWidth == 0) {
			roomWidth = 480;
		}
		if (icon.getIconWidth() > roomWidth) {
			double iconWidth = icon.getIconWidth();
			double iconHeight = icon.getIconHeight();
			double scale = iconWidth / iconHeight;
			// The height keeps the aspect ratio: a 960x640 picture in a 480-wide room has scale
			// 1.5 and height 320, so scaleImageIcon gets 300 and 440 after the border margins are
			// taken off.
			int scaledHeight = (int) (roomWidth / scale);
			// 考虑边框的大小
			icon = GraphicUtils.scaleImageIcon(icon, scaledHeight - 20, roomWidth - 40);
		}
		JLabel iconLabel = new JLabel(icon);
		room.getTranscriptWindow().addComponent(iconLabel, sender, c, picPath);
		room.scrollToBottom();
	}

	/**
	 * Compares canonical paths, so ".." parts and links are resolved before the check.
	 */
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			String base = directory.getCanonicalPath();
			// Adding the trailing separator makes a sibling folder that shares the prefix fail,
			// for example "/d/Downloads2/x" against base "/d/Downloads/".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			Log.error(e.getMessage(), e);
			// A path that cannot be resolved counts as outside, so the caller does not download.
			return false;
		}
	}

	/**
	 * 判断文件是否为图片类型
	 */
	public static boolean isImage(String fileName) {
		// The match is case-insensitive and looks only at the end of the name, so "PHOTO.PNG"
		// counts as an image.
		fileName = fileName.toLowerCase();
		String[] imageTypes = new String[] { "jpeg", "gif", "jpg", "png" };
		for (String type : imageTypes) {
			if (fileName.endsWith(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void shutdown() {

	}

	/**
	 * Returning false means the plugin is not offered for shutdown; shutdown and uninstall do
	 * nothing.
	 */
	@Override
	public boolean canShutDown() {
		return false;
	}

	@Override
	public void uninstall() {

	}

}
