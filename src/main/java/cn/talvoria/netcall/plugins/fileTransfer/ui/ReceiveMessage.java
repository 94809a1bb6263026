/*
 * Fills the inherited panel from a stream-initiation FileTransferRequest and names it after the
 * sender and stream so it can be looked up. On "接收" it accepts on a new thread, which polls the
 * transfer every 100 ms to update the bar before settling the panel as received or failed.
 */
package cn.talvoria.netcall.plugins.fileTransfer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.Downloads;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryFileMessage;

/**
 * Panel of a file offered through stream initiation, kept in the transcript under the name
 * "<sender node>_<session id>" so that the sender's "cancel" command finds it: "接收" saves it
 * into the download folder with progress, "拒绝" declines the offer.
 */
public class ReceiveMessage extends cn.talvoria.netcall.offlinefiletransfer.ui.ReceiveMessage {
	private static final long serialVersionUID = 1L;

	public void acceptFileTransfer(final FileTransferRequest request) {
		setName(StringUtils.parseName(request.getRequestor()) + "_" + request.getStreamID());
		showFile(request.getFileName(), request.getFileSize());
		addButton("接收", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				receive(request);
			}
		});
		addButton("拒绝", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				request.reject();
				showStatus("已拒绝接收该文件");
			}
		});
	}

	private void receive(final FileTransferRequest request) {
		// Directory parts of the offered name are dropped, keeping only its last part under the
		// download folder.
		final File file = new File(Downloads.getInstance().getDownloadDirectory(), new File(request.getFileName()).getName());
		showProgress(0);
		new Thread(new Runnable() {
			public void run() {
				IncomingFileTransfer transfer = request.accept();
				try {
					transfer.recieveFile(file);
					while (!transfer.isDone()) {
						// getProgress is a fraction from 0 to 1, so 0.25 shows 25.
						showProgress((int) (transfer.getProgress() * 100));
						Thread.sleep(100);
					}
				} catch (Exception e) {
					Log.error(e);
				}
				// Any status other than complete, including cancelled or one left by an exception
				// above, ends as a failure line.
				if (transfer.getStatus() == Status.complete) {
					showStatus("已接收：" + file.getPath());
					ChatTranscripts.persistFile2Transcript(file, HistoryFileMessage.Status.receive_success,
							StringUtils.parseBareAddress(request.getRequestor()));
				} else {
					showStatus("接收失败：" + file.getName());
				}
			}
		}, "file " + file.getName()).start();
	}

	/** The sender withdrew the offer before it was accepted. */
	public void cancelTransferedBeforeTransfer() {
		// Reuses the base panel's sender-cancelled status line.
		requestRejected();
	}
}
