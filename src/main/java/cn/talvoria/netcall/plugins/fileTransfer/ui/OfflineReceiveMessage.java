/*
 * Shows a file offered through a FileTransferPacketExtension and downloads it from FileManager by
 * the extension's file id on a new thread, either into the download folder or to a file picked in
 * a save dialog. The thread updates the bar through the inherited helpers and settles the panel
 * with the outcome. It records a success in the transcript history and posts a notification line
 * to the transcript window on the event dispatch thread.
 */
package cn.talvoria.netcall.plugins.fileTransfer.ui;

import cn.talvoria.client.TransferProgress;
import cn.talvoria.netcall.plugins.fileTransfer.FileManager;
import cn.talvoria.smackx.fileTransfer.FileTransferPacketExtension;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.TranscriptWindow;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.Downloads;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryFileMessage;

/**
 * Panel of a file a contact left on the file server: "接收" downloads it into the download folder,
 * "另存为" to a chosen file, with progress; the outcome is also noted in the transcript.
 */
public class OfflineReceiveMessage extends cn.talvoria.netcall.offlinefiletransfer.ui.ReceiveMessage {
	private static final long serialVersionUID = 1L;

	private final TranscriptWindow transcriptWindow;
	/**
	 * Set by acceptFileTransfer; both buttons and the download thread read it.
	 */
	private FileTransferPacketExtension file;
	/**
	 * The sender's bare JID, used to file the received file in the transcript history.
	 */
	private String bareJid;

	public OfflineReceiveMessage(TranscriptWindow transcriptWindow, Message message) {
		this.transcriptWindow = transcriptWindow;
	}

	public void acceptFileTransfer(FileTransferPacketExtension ext, String fullJid) {
		this.file = ext;
		this.bareJid = StringUtils.parseBareAddress(fullJid);
		showFile(ext.getFileName(), ext.getFileSize());
		addButton("接收", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the last part of the offered name is used, dropping any directories it
				// names.
				download(new File(Downloads.getInstance().getDownloadDirectory(), new File(file.getFileName()).getName()));
			}
		});
		addButton("另存为", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = Downloads.getInstance().getFileSaveAsChooser();
				chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), new File(file.getFileName()).getName()));
				if (chooser.showSaveDialog(SparkManager.getMainWindow()) == JFileChooser.APPROVE_OPTION) {
					download(chooser.getSelectedFile());
				}
			}
		});
	}

	private void download(final File target) {
		if (target.exists()) {
			// Answering no returns early and leaves the buttons in place, so the user can pick
			// another target.
			if (JOptionPane.showConfirmDialog(this, Res.getString("message.file.exists.question"),
					Res.getString("title.file.exists"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
			// The existing file is deleted before the download starts, once the user has agreed to
			// replace it.
			target.delete();
		}
		showProgress(0);
		new Thread(new Runnable() {
			public void run() {
				File got = null;
				try {
					got = FileManager.getInstance().downloadFile(file.getFileId(), target, new TransferProgress() {
						public boolean process(long transferredBytes) {
							// A size of zero or less shows 100 at once; otherwise, for example,
							// 3,000,000 of 12,000,000 bytes shows 25.
							showProgress(file.getFileSize() <= 0 ? 100 : (int) (transferredBytes * 100 / file.getFileSize()));
							return true;
						}
					});
				} catch (Exception e) {
					Log.error(e.getMessage(), e);
				}
				final String line;
				// A null result, whether returned or left in place by an exception, counts as
				// failure.
				if (got != null) {
					showStatus("已接收：" + target.getPath());
					ChatTranscripts.persistFile2Transcript(target, HistoryFileMessage.Status.receive_success, bareJid);
					line = "离线文件 " + file.getFileName() + " 已接收。";
				} else {
					showStatus("接收失败：" + file.getFileName());
					line = "离线文件 " + file.getFileName() + " 接收失败。";
				}
				// The transcript window is touched only on the event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						transcriptWindow.insertNotificationMessage(line, ChatManager.NOTIFICATION_COLOR);
					}
				});
			}
		}, "offline file " + file.getFileName()).start();
	}
}
