package org.jivesoftware.spark.filetransfer;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.util.GraphicUtils;

/**
 * File-transfer helpers of the chat window: picture detection and display, file choosing.
 */
public class SparkTransferManager {
	private static final SparkTransferManager singleton = new SparkTransferManager();

	private SparkTransferManager() {
	}

	public static SparkTransferManager getInstance() {
		return singleton;
	}

	/**
	 * @return true for a name ending in jpeg, jpg, gif or png (any case).
	 */
	public boolean isImage(String fileName) {
		String name = fileName.toLowerCase();
		return name.endsWith("jpeg") || name.endsWith("jpg") || name.endsWith("gif") || name.endsWith("png");
	}

	/**
	 * Shows the picture in the room's transcript under the sender's name, shrunk to the transcript's
	 * width (480 before the room is laid out).
	 */
	public void insertPic2ChatRoom(String picPath, ChatRoom room, String sender, Color color) {
		ImageIcon icon = new ImageIcon(picPath);
		int roomWidth = room.getScrollPaneForTranscriptWindow().getWidth();
		if (roomWidth == 0) {
			roomWidth = 480;
		}
		if (icon.getIconWidth() > roomWidth) {
			int height = (int) ((long) icon.getIconHeight() * roomWidth / icon.getIconWidth());
			icon = GraphicUtils.scaleImageIcon(icon, height - 20, roomWidth - 40);
		}
		room.getTranscriptWindow().addComponent(new JLabel(icon), sender, color, picPath);
		room.scrollToBottom();
	}

	public FileDialog getFileChooser(Frame parent, String title) {
		return new FileDialog(parent, title, FileDialog.LOAD);
	}
}
