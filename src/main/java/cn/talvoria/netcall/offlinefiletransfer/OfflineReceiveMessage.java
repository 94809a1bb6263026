/*
 * Fills the inherited panel from an OfflineFileTransferRequest and registers the panel with
 * InnerPanelManager so a cancel can find it. On "接收" it accepts the request on a new thread, polls
 * the transfer every 100 ms to update the bar, and ends with a status line naming the outcome. The
 * transfer field is shared between that thread and cancelTransfer.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.netcall.offlinefiletransfer.ui.ReceiveMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.Downloads;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryFileMessage;

/**
 * Panel of a file kept for this user by the offline-file proxy: "接收" downloads it into the
 * download folder with progress, "拒绝" has the proxy drop it and tells the sender.
 */
public class OfflineReceiveMessage extends ReceiveMessage {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by acceptFileTransfer, which must run before either button can be pressed.
	 */
	private OfflineFileTransferRequest request;
	/**
	 * Volatile because it is assigned on the download thread and read by cancelTransfer on
	 * another; null until "接收" has started the download.
	 */
	private volatile OfflineIncomingFileTransfer transfer;

	public void acceptFileTransfer(final OfflineFileTransferRequest request) {
		this.request = request;
		showFile(request.getFileName(), request.getFileSize());
		addButton("接收", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				receive();
			}
		});
		addButton("拒绝", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				request.reject();
				showStatus("已拒绝接收该文件");
			}
		});
		// A cancel by the sender reaches this panel through the manager.
		try {
			// Keyed by the sender's bare JID together with the file name.
			InnerPanelManager.getInstance().putPanel(StringUtils.parseBareAddress(request.getRequestor()),
					request.getFileName(), this);
		} catch (ChatRoomNotFoundException e) {
			Log.error(e);
		}
	}

	private void receive() {
		// Directory parts of the offered name are dropped, keeping only its last part under the
		// download folder.
		final String name = new File(request.getFileName()).getName();
		final File file = new File(Downloads.getInstance().getDownloadDirectory(), name);
		showProgress(0);
		new Thread(new Runnable() {
			public void run() {
				transfer = request.accept();
				try {
					transfer.recieveFile(file, request.getMd5());
					while (!transfer.isDone()) {
						// Math.max keeps a zero size from dividing by zero; for example, 512 of
						// 2048 bytes written shows 25.
						showProgress((int) (transfer.getAmountWritten() * 100 / Math.max(1, request.getFileSize())));
						Thread.sleep(100);
					}
				} catch (Exception e) {
					Log.error(e);
				}
				// Also reached after an exception, when the transfer's own status decides which
				// line is shown.
				if (transfer.getStatus() == Status.complete) {
					showStatus("已接收：" + file.getPath());
					ChatTranscripts.persistFile2Transcript(file, HistoryFileMessage.Status.receive_success,
							StringUtils.parseBareAddress(request.getRequestor()));
				} else if (transfer.getStatus() == Status.cancelled) {
					showStatus("已取消接收：" + name);
				} else {
					showStatus("接收失败：" + name);
				}
			}
		}, "offline file " + name).start();
	}

	/** The chat room is closing: stops a running download. */
	public void cancelTransfer() {
		if (transfer != null && !transfer.isDone()) {
			transfer.cancel();
		}
	}
}
