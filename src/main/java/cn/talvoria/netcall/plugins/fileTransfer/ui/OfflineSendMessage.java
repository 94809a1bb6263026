/*
 * Adds a progress panel to the transcript and uploads the file through FileManager in a
 * SwingWorker. When that finishes, it either shows why the upload failed or sends the receiver a
 * chat message whose FileTransferPacketExtension carries the file name, record id and size. On
 * success it also records the send in the transcript history and settles the panel.
 */
package cn.talvoria.netcall.plugins.fileTransfer.ui;

import cn.talvoria.client.TransferProgress;
import cn.talvoria.client.entity.FileInfo;
import cn.talvoria.netcall.plugins.fileTransfer.FileManager;
import cn.talvoria.netcall.plugins.fileTransfer.NewFileTransferPlugin;
import cn.talvoria.smackx.fileTransfer.FileTransferPacketExtension;

import java.io.File;
import java.io.IOException;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.PresenceManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.TranscriptWindow;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryFileMessage;

/**
 * Panel of a file being put in the file server's pool for a contact, shown in the chat transcript
 * with its progress; once stored the file is announced to its receiver, who fetches it by record id.
 */
public class OfflineSendMessage extends cn.talvoria.netcall.offlinefiletransfer.ui.ReceiveMessage {
	private static final long serialVersionUID = 1L;

	public static void sendFile(final File file, final String jid, TranscriptWindow transcriptWindow) {
		final OfflineSendMessage panel = new OfflineSendMessage();
		panel.setName(NewFileTransferPlugin.getOfflineTransferStreamID());
		panel.showFile(file.getName(), file.length());
		panel.showProgress(0);
		transcriptWindow.addComponent(panel);
		// construct does the upload and records its outcome in info and message; finished reads
		// them to decide what to show.
		new SwingWorker() {
			FileInfo info;
			// Default failure text, kept when the error has no specific mapping.
			String message = "文件发送失败.....";

			@Override
			public Object construct() {
				try {
					info = FileManager.getInstance().uploadFile(file, new TransferProgress() {
						public boolean process(long transferredBytes) {
							// An empty file shows 100 at once; for example, 5 of 20 bytes shows
							// 25.
							panel.showProgress(file.length() == 0 ? 100 : (int) (transferredBytes * 100 / file.length()));
							return true;
						}
					});
				} catch (IOException e) {
					Log.error(e.getMessage(), e);
					// The upload's IOException message is matched against three codes, each
					// selecting a more specific failure line; any other message keeps the default.
					if ("3".equals(e.getMessage())) {
						message = "文件发送失败....:存储空间不存在，请联系管理员";
					} else if ("4".equals(e.getMessage())) {
						message = "文件发送失败....:服务器存储空间不足，请联系管理员";
					} else if ("5".equals(e.getMessage())) {
						message = "文件发送失败....:文件大小超出限制";
					}
				} catch (XMPPException e) {
					Log.error(e.getMessage(), e);
					message = "文件发送失败....:获取服务器信息错误";
				} catch (Exception e) {
					Log.error(e.getMessage(), e);
				}
				return info;
			}

			@Override
			public void finished() {
				// A null info means the upload failed, whatever the exception was.
				if (info == null) {
					panel.showStatus(message);
					return;
				}
				// The record id goes in the extension's id slot, which the receiver's
				// FileTransferExtensionProvider reads back as fileId.
				sendFileMessage(PresenceManager.getFullyQualifiedJID(jid), info.getRecordId(), info.getFileSize(),
						info.getFileName());
				ChatTranscripts.persistFile2Transcript(file, HistoryFileMessage.Status.send_off_success,
						StringUtils.parseBareAddress(jid));
				panel.showStatus("已发送离线文件：" + file.getName());
			}
		}.start();
	}

	public static void sendFileMessage(String fullJid, String recordId, long fileSize, String fileName) {
		Message message = new Message(fullJid, Message.Type.chat);
		// The sender is set to this connection's own full JID.
		message.setFrom(SparkManager.getConnection().getUser());
		message.addExtension(new FileTransferPacketExtension(fileName, recordId, fileSize));
		SparkManager.getConnection().sendPacket(message);
	}
}
