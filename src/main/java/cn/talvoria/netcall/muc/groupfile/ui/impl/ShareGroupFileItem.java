/*
 * Shows one row in the group file list for a file already stored on the server: name with
 * formatted size, uploader, and buttons to view, save as and delete. Each transfer opens an input
 * stream from the group file manager on the calling thread, then a new thread writes it to a local
 * file through copy. copy updates the progress bar and can be held and resumed by the pause and
 * continue buttons through the isRun/isPause flags and the gate semaphore. Paired start and finish
 * config methods switch button visibility or enablement around each copy, and closeInput closes
 * the stream whatever path the thread took.
 */
package cn.talvoria.netcall.muc.groupfile.ui.impl;

import cn.talvoria.common.FontUtil;
import cn.talvoria.netcall.groupFile.entity.FileInfo;
import cn.talvoria.netcall.groupFile.impl.MongoAuthException;
import cn.talvoria.netcall.muc.MUCUI;
import cn.talvoria.netcall.muc.groupfile.ui.GroupFileBaseItemPanel;
import cn.talvoria.netcall.muc.groupfile.ui.GroupFileItemContainer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.jivesoftware.Spark;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.conferences.GroupParticipantItem;
import org.jivesoftware.spark.ui.conferences.ParticipantItemNotFoundException;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.ByteFormat;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.Downloads;

public class ShareGroupFileItem extends GroupFileBaseItemPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Every button uses this item as its listener, and actionPerformed picks the action by
	 * comparing the event source.
	 */
	private RolloverButton lookBtn;
	private RolloverButton downloadBtn;
	private RolloverButton saveAsBtn;
	private RolloverButton deleteBtn;
	private RolloverButton pauseBtn;
	private RolloverButton continueBtn;

	private JLabel senderLabel;
	private JLabel noticeLabel;
	private JLabel uploadDateLabel;

	private GroupFileItemContainer fileItemContainer;

	private FileInfo fileInfo;

	private Lock uploadLock;
	/**
	 * gate starts with no permit. Continue releases one for a copy waiting at pause.
	 */
	private Semaphore gate;

	/**
	 * These flags are written by pause and continue on the button thread and read by copy's loop
	 * on the download thread. pause and continue always set them as an opposite pair.
	 */
	private boolean isRun = true;
	private boolean isPause = false;

	public ShareGroupFileItem(FileInfo fileInfo, GroupFileItemContainer fileItemContainer, ChatRoom chatRoom) {
		super(chatRoom);
		this.fileInfo = fileInfo;
		this.fileItemContainer = fileItemContainer;

		lookBtn = new RolloverButton("查看");
		decorateBtn(lookBtn);
		lookBtn.addActionListener(this);

		downloadBtn = new RolloverButton("下载");
		decorateBtn(downloadBtn);
		downloadBtn.addActionListener(this);

		saveAsBtn = new RolloverButton("下载");
		decorateBtn(saveAsBtn);
		saveAsBtn.addActionListener(this);

		deleteBtn = new RolloverButton("删除");
		decorateBtn(deleteBtn);
		deleteBtn.addActionListener(this);

		senderLabel = new JLabel();
		senderLabel.setText("上传者：" + fileInfo.getSenderTruename());

		noticeLabel = new JLabel("下载完成");
		noticeLabel.setVisible(false);

		// The bar maximum is the file size cast to int, matching the int byte count that copy
		// passes to setValue.
		bar = new JProgressBar(0, (int) fileInfo.getFileSize());
		bar.setStringPainted(true);
		bar.setVisible(false);

		uploadDateLabel = new JLabel();

		pauseBtn = new RolloverButton("暂停");
		decorateBtn(pauseBtn);
		pauseBtn.setVisible(false);
		pauseBtn.addActionListener(this);

		continueBtn = new RolloverButton("继续");
		decorateBtn(continueBtn);
		continueBtn.setVisible(false);
		continueBtn.addActionListener(this);

		gate = new Semaphore(0);

		imageLabel.setIcon(SparkRes.getImageIcon("DOCUMENT_INFO_32x32"));
		ByteFormat format = new ByteFormat();
		String text = format.format(fileInfo.getFileSize());
		fileLabel.setText(fileInfo.getRealfilename() + " (" + text + ")");

		add(senderLabel, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		// lookBtn, pauseBtn and continueBtn share cell (1,3). The start and finish configs keep
		// only one of them visible while a save or download runs.
		add(lookBtn, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 5), 0, 0));
		add(saveAsBtn, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 5), 0, 0));

		// noticeLabel and the bar share cell (4,2). The start config shows the bar, and the finish
		// config swaps it back for the notice.
		add(noticeLabel, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 5), 0, 0));

		add(bar, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 5), 0, 0));

		add(pauseBtn, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 5), 0, 0));
		add(continueBtn, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 5), 0, 0));

		// Runs last so canDelete can read fileInfo, which is set above.
		addDelete();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == downloadBtn) {
			downloadGroupFile();
		} else if (e.getSource() == lookBtn) {
			lookGroupFile();
		} else if (e.getSource() == saveAsBtn) {
			saveASGroupFile();
		} else if (e.getSource() == deleteBtn) {
			deleteGroupFile();
		} else if (e.getSource() == pauseBtn) {
			pauseUploadFile();
		} else if (e.getSource() == continueBtn) {
			continueUploadFile();
		}
	}

	/**
	 * Returns true when the current user's bare JID, for example user@host taken from
	 * user@host/resource, equals the file's sender. Otherwise it returns true only if the user's
	 * room affiliation is "owner" or "admin". A participant lookup that throws is printed and
	 * treated as false.
	 */
	public boolean canDelete() {
		GroupParticipantItem item = null;
		String jid = StringUtils.parseBareAddress(SparkManager.getSessionManager().getJID());
		if (jid.equals(fileInfo.getSender())) {
			return true;
		} else {
			try {
				item = ((GroupChatRoom) chatRoom).getConferenceRoomInfo().getGroupParticipantItem(jid);
			} catch (ParticipantItemNotFoundException e) {
				e.printStackTrace();
			}
			if (item != null) {
				return "owner".equals(item.getAffilication()) || "admin".equals(item.getAffilication());
			} else {
				return false;
			}
		}
	}

	/**
	 * The permission is checked once, at construction. Without it the delete button is never
	 * placed, so the later setVisible and setEnabled calls on it show nothing.
	 */
	public void addDelete() {
		if (canDelete()) {
			add(deleteBtn, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 5, 0, 5), 0, 0));
		}
	}

	public void decorateBtn(JButton btn) {
		btn.setForeground(new Color(73, 113, 196));
		btn.setFont(new Font(FontUtil.getFont(), Font.BOLD, 12));
	}

	private void lookGroupFile() {
		lookDownloadGroupFile();
	}

	/**
	 * With isRun false and isPause true, copy takes one gate permit per chunk, so it waits for
	 * continue.
	 */
	private void pauseUploadFile() {
		continueBtn.setVisible(true);
		pauseBtn.setVisible(false);
		isPause = true;
		// The next time copy checks the flags it takes the paused branch; a chunk read already in
		// progress completes first.
		isRun = false;
	}

	private void continueUploadFile() {
		continueBtn.setVisible(false);
		pauseBtn.setVisible(true);
		isRun = true;
		isPause = false;
		// One permit lets a copy blocked in acquire read exactly one more chunk. It then sees
		// isRun true and goes back to the normal branch. A permit released while no copy waits is
		// drained when the next copy starts.
		gate.release();
	}

	private void deleteGroupFile() {
		int value = JOptionPane.showConfirmDialog(this, "是否确认删除" + this.fileInfo.getRealfilename() + "共享文件", "删除文件",
				JOptionPane.YES_NO_OPTION);
		// JOptionPane's YES_OPTION and OK_OPTION share the same value, so choosing Yes passes this
		// test.
		if (value == JOptionPane.OK_OPTION) {
			try {
				// The row is removed only when the manager reports the deletion; on
				// MongoAuthException the error is printed and the row stays.
				boolean deleted = MUCUI.getInstance().getChinagGroupUI().getGroupFileManager()
						.deleteGroupFileInfo(chatRoom, this.fileInfo.getMd5());
				if (deleted) {
					fileItemContainer.removeFileItem(this);
				}
			} catch (MongoAuthException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveASGroupFile() {
		// The stream is opened before the thread starts; a null stream ends the action with no
		// dialog.
		final InputStream in = MUCUI.getInstance().getChinagGroupUI().getGroupFileManager()
				.getInputStreamFromMongoDB(fileInfo);
		if (null == in) {
			// TODO 下载出错提示
			return;
		}
		Thread downloadThread = new Thread(new Runnable() {
			public void run() {
				try {
					// The chooser keeps the directory of its last selection, or falls back to the
					// USERPROFILE directory, and preselects the server file name reduced by
					// localFileName.
					JFileChooser chooser = Downloads.getInstance().getFileSaveAsChooser();
					File selectedFile = chooser.getSelectedFile();
					if (selectedFile != null) {
						selectedFile = new File(selectedFile.getParent(), localFileName());
					} else {
						selectedFile = new File(System.getenv("USERPROFILE"), localFileName());
					}
					chooser.setSelectedFile(selectedFile);
					int ok = chooser.showSaveDialog(ShareGroupFileItem.this);
					if (ok == JFileChooser.APPROVE_OPTION) {
						final File file = chooser.getSelectedFile();
						// if the file exists, then ask user if he wants it
						// replaced.
						if (file.exists()) {
							int confirm = JOptionPane.showConfirmDialog(ShareGroupFileItem.this,
									Res.getString("message.file.exists.question"), Res.getString("title.file.exists"),
									JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

							// Only an explicit No cancels the save. Closing the confirm dialog
							// continues and overwrites the file.
							if (confirm == JOptionPane.NO_OPTION) {
								return;
							}
						}

						downloadStartConfig();

						// done stays false when copy throws, so the finally hides the notice that
						// downloadFinishConfig has just shown.
						boolean done = false;
						try {
							copy(in, new FileOutputStream(file));
							done = true;
						} finally {
							downloadFinishConfig();
							noticeLabel.setVisible(done);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This runs after copy has already closed the stream, and also when the user
					// cancels before copy is reached.
					closeInput(in);
				}
			}
		});

		downloadThread.start();
	}

	private void downloadStartConfig() {
		downloadBtn.setVisible(false);
		saveAsBtn.setVisible(false);
		lookBtn.setVisible(false);
		deleteBtn.setVisible(false);
		bar.setVisible(true);
		noticeLabel.setVisible(false);
		pauseBtn.setVisible(true);
		continueBtn.setVisible(false);
	}

	private void downloadFinishConfig() {
		downloadBtn.setVisible(true);
		saveAsBtn.setVisible(true);
		deleteBtn.setVisible(true);
		lookBtn.setVisible(true);
		bar.setVisible(false);
		noticeLabel.setVisible(true);
		pauseBtn.setVisible(false);
		continueBtn.setVisible(false);
	}

	/**
	 * Buttons are disabled rather than hidden, and the bar and pause control stay hidden, so
	 * viewing shows no progress and cannot be paused.
	 */
	private void lookDownloadStartConfig() {
		downloadBtn.setVisible(false);
		saveAsBtn.setEnabled(false);
		deleteBtn.setEnabled(false);
		lookBtn.setEnabled(false);
		bar.setVisible(false);
		noticeLabel.setVisible(false);
		pauseBtn.setVisible(false);
		continueBtn.setVisible(false);
	}

	private void lookDownloadFinishConfig() {
		downloadBtn.setVisible(true);
		saveAsBtn.setEnabled(true);
		deleteBtn.setEnabled(true);
		lookBtn.setEnabled(true);
		bar.setVisible(false);
		noticeLabel.setVisible(false);
		pauseBtn.setVisible(false);
		continueBtn.setVisible(false);
	}

	/**
	 * Saves to the Downloads directory under localFileName, asks before overwriting, and opens the
	 * file afterwards. An exception from copy skips openFile.
	 */
	private void downloadGroupFile() {
		final InputStream in = MUCUI.getInstance().getChinagGroupUI().getGroupFileManager()
				.getInputStreamFromMongoDB(fileInfo);
		if (null == in) {
			// TODO 下载出错提示
			return;
		}
		Thread downloadThread = new Thread(new Runnable() {
			public void run() {
				try {
					final Downloads downloads = Downloads.getInstance();
					final File downloadedFile = new File(downloads.getDownloadDirectory(),
							localFileName());
					// A name like ".." makes the target resolve to the parent of the download
					// directory, so this throws. The catch prints the error and the finally closes
					// the stream.
					checkInParent(downloadedFile);
					if (downloadedFile.exists()) {
						int confirm = JOptionPane.showConfirmDialog(ShareGroupFileItem.this,
								Res.getString("message.file.exists.question"), Res.getString("title.file.exists"),
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

						if (confirm == JOptionPane.NO_OPTION) {
							return;
						}
					}

					downloadStartConfig();

					boolean done = false;
					try {
						copy(in, new FileOutputStream(downloadedFile));
						done = true;
					} finally {
						downloadFinishConfig();
						noticeLabel.setVisible(done);
					}
					openFile(downloadedFile);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeInput(in);
				}
			}
		});
		downloadThread.start();
	}

	/**
	 * Writes to the same Downloads path as downloadGroupFile but overwrites an existing file
	 * without asking, then opens it.
	 */
	private void lookDownloadGroupFile() {
		final InputStream in = MUCUI.getInstance().getChinagGroupUI().getGroupFileManager()
				.getInputStreamFromMongoDB(fileInfo);
		if (null == in) {
			// TODO 下载出错提示
			return;
		}
		Thread downloadThread = new Thread(new Runnable() {
			public void run() {
				try {
					final Downloads downloads = Downloads.getInstance();
					final File downloadedFile = new File(downloads.getDownloadDirectory(),
							localFileName());
					checkInParent(downloadedFile);
					lookDownloadStartConfig();

					try {
						copy(in, new FileOutputStream(downloadedFile));
					} finally {
						lookDownloadFinishConfig();
					}
					openFile(downloadedFile);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeInput(in);
				}
			}
		});
		downloadThread.start();
	}

	private String localFileName() {
		String name = fileInfo.getRealfilename();
		// Backslashes become slashes before getName, so "dir\\sub\\a.txt" yields "a.txt" on every
		// platform. A null name yields an empty string.
		return name == null ? "" : new File(name.replace('\\', '/')).getName();
	}

	private void checkInParent(File file) throws IOException {
		File parent = file.getParentFile();
		File canonicalParent = file.getCanonicalFile().getParentFile();
		// The canonical form of the stated parent must equal the parent of the canonical file. Any
		// name that resolves into another directory fails this check and throws.
		if (parent == null || canonicalParent == null || !parent.getCanonicalFile().equals(canonicalParent)) {
			throw new IOException("Invalid file name: " + fileInfo.getRealfilename());
		}
	}

	/**
	 * Copies in 4096-byte chunks and shows the running total on the bar until end of stream. An IO
	 * error is thrown on, so callers show no finished download and open no partial file; interrupt
	 * errors are only printed.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		// A pause or permit left from an earlier download does not hold this one.
		isRun = true;
		isPause = false;
		gate.drainPermits();
		try {
			int read = 0;
			ByteFormat format = new ByteFormat();

			// For a 10000-byte file, reads of 4096, 4096 and 1808 bytes would be followed by -1,
			// leaving the bar at 10000 and its text showing the formatted total.
			byte[] bytes = new byte[4096];
			while (true) {
				if (isRun == true) {
					int bytes_read = in.read(bytes);
					if (bytes_read < 0) {
						break;
					}
					out.write(bytes, 0, bytes_read);
					read += bytes_read;
					String text = format.format(read);
					bar.setString("已下载: " + text);

					bar.setValue(read);
				} else if (isPause == true) {
					// While paused, each chunk waits for a permit from the gate
					gate.acquire();
					// After a permit, exactly one chunk is read; the loop then checks the flags
					// again before reading more.
					int bytes_read = in.read(bytes);
					if (bytes_read < 0) {
						break;
					}
					out.write(bytes, 0, bytes_read);
					read += bytes_read;
					String text = format.format(read);
					bar.setString("已下载: " + text);

					bar.setValue(read);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			// If an exception occurs, make sure to close the file stream.
			Log.error(e);
			// Rethrowing lets callers leave done false and skip openFile.
			throw e;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failing close of in still lets out be
			// closed.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Closes the stream opened before the worker, also where copy was never reached. */
	private void closeInput(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void openFile(File downloadedFile) {
		try {
			// Outside macOS the native manager opens the file, and a false result shows an error
			// dialog. On macOS the open command runs with the canonical path, and an IOException
			// from either path is only logged.
			if (!Spark.isMac()) {
				boolean opened = SparkManager.getNativeManager().openFile(downloadedFile);

				if (!opened) {
					JOptionPane.showMessageDialog(this, "No application associated with file type.",
							Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
				}
			} else if (Spark.isMac()) {
				Runtime.getRuntime().exec(new String[] { "open", downloadedFile.getCanonicalPath() });
			}
		} catch (IOException e1) {
			Log.error(e1);
		}
	}
}
