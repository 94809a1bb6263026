/*
 * Provides a panel that collects files picked for a group's shared space into a scrollable
 * GroupFileItemContainer. The add button opens the chat frame's file dialog from a SwingWorker.
 * The picked file is checked against the room's single-file size limit, then by MD5 against files
 * already in the container. A file that passes becomes an UploadGroupFileItem appended to that
 * container.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import cn.talvoria.common.MD5Util;
import cn.talvoria.netcall.muc.groupfile.ui.impl.UploadGroupFileItem;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

public class UploadGroupFileTab extends JPanel {
	private static final long serialVersionUID = 1L;

	private JButton addButton;
	private JButton deleteButton;

	private GroupFileItemContainer fileItemContainer;

	private GroupChatRoom chatRoom;

	public UploadGroupFileTab(ChatRoom chatRoom) {
		this.setLayout(new GridBagLayout());
		// The cast requires a GroupChatRoom, whose space info supplies the size limit read after
		// each pick.
		this.chatRoom = (GroupChatRoom) chatRoom;
		fileItemContainer = new GroupFileItemContainer();
		addButton = new JButton("增加");
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFilePicker();
			}
		});

		deleteButton = new JButton("删除");
		deleteButton.setPreferredSize(new Dimension(60, 30));

		JScrollPane attachScollPane = new JScrollPane(fileItemContainer);
		attachScollPane.setPreferredSize(new Dimension(188, 320));

		// The scroll pane spans columns 0 to 2 and rows 0 to 5 with both weights 1.0, so it takes
		// all extra space. The add button sits alone at column 4, row 0.
		this.add(attachScollPane, new GridBagConstraints(0, 0, 3, 6, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		this.add(addButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}

	private void showFilePicker() {
		// Use a SwingWorker to allow the UI to free up.
		final SwingWorker worker = new SwingWorker() {
			// construct only pauses 10 ms. The dialog and all checks happen in finished, after
			// construct has returned.
			public Object construct() {
				// Small Pause to allow the UI to free up
				try {
					Thread.sleep(10);
				} catch (InterruptedException e1) {
					Log.error(e1);
				}
				return true;
			}

			public void finished() {

				final FileDialog fileDialog = SparkManager.getTransferManager().getFileChooser(
						SparkManager.getChatManager().getChatContainer().getChatFrame(),
						Res.getString("title.select.file.to.send"));

				fileDialog.setVisible(true);
				// A dialog closed without a choice leaves the directory or file null, and then
				// nothing is added.
				if (fileDialog.getDirectory() != null && fileDialog.getFile() != null) {

					final File file = new File(fileDialog.getDirectory(), fileDialog.getFile());
					if (file != null) {
						// The limit is compared in bytes with File.length using a strict
						// greater-than, so a file exactly at the limit is accepted.
						long maxFileSize = chatRoom.getSpaceInfo().getSingleFilesize();
						if (file.length() > maxFileSize) {
							JOptionPane.showMessageDialog(UploadGroupFileTab.this, "共享文件不能大于20M", "共享文件提示",
									JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						try {
							// The hash is computed over the file content, so the same content is
							// refused even under another name. If hashing throws, the exception is
							// printed and the file is added without the duplicate check.
							String fileMd5 = MD5Util.calcMDFive(file, "MD5");
							if (fileItemContainer.isExistFile(fileMd5)) {
								JOptionPane.showMessageDialog(UploadGroupFileTab.this, "共享文件不能上传相同文件", "共享文件提示",
										JOptionPane.INFORMATION_MESSAGE);
								return;
							}
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						GroupFileBaseItemPanel itemPanel = new UploadGroupFileItem(file, fileItemContainer, chatRoom);
						fileItemContainer.addFileItem(itemPanel);
					}
				}
			}
		};
		worker.start();
	}

}
