/*
 * Lays out one transcript file entry in a white GridBagLayout panel. A 32-pixel icon spans two
 * rows in column 0, and the file name with its size spans columns 1 and 2. Below the name come the
 * time with the status text, then an underlined open link. The link opens the stored path with the
 * native manager.
 */
package org.jivesoftware.sparkimpl.plugin.transcripts;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatArea;
import org.jivesoftware.spark.util.ByteFormat;

/**
 * One file entry of the history window: icon, name and size, status and time, and an open link.
 */
public class FileTranscriptPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public FileTranscriptPanel(HistoryFileMessage fileMessage, Date date) {
		super(new GridBagLayout());
		setBackground(Color.WHITE);
		final File file = new File(fileMessage.getFilePath());
		// The first text is used only for receive_success; every other status gets the second.
		String status = fileMessage.getStatus() == HistoryFileMessage.Status.receive_success ? "接收文件" : "发送离线文件";

		add(new JLabel(SparkRes.getImageIcon("DOCUMENT_INFO_32x32")), new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
		// ByteFormat turns the byte count into a readable size.
		add(new JLabel(fileMessage.getFileName() + " (" + new ByteFormat().format(fileMessage.getFileSize()) + ")"),
				new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(2, 0, 0, 0), 0, 0));
		// Only the time of day is shown, so entries from different days look the same here.
		JLabel statusLabel = new JLabel("[" + new SimpleDateFormat("HH:mm:ss").format(date) + "] " + status);
		statusLabel.setForeground(Color.GRAY);
		add(statusLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 2, 5), 0, 0));

		JLabel openLabel = new JLabel("<html><u>打开</u></html>");
		openLabel.setForeground(Color.BLUE);
		openLabel.setCursor(ChatArea.HAND_CURSOR);
		openLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The file is checked when clicked, not when the panel is built. A file moved or
				// deleted since then brings up the information dialog instead of an open attempt.
				if (!file.exists()) {
					JOptionPane.showMessageDialog(FileTranscriptPanel.this, "此文件不存在,可能被删除或移动到其他位置", "提示",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				SparkManager.getNativeManager().openFile(file);
			}
		});
		// A weight of 1.0 gives this cell the spare width, which keeps the link beside the status
		// with blank space after it.
		add(openLabel, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 2, 0), 0, 0));
	}
}
