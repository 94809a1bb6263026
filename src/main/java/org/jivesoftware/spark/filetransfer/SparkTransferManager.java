package org.jivesoftware.spark.filetransfer;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;

import org.jivesoftware.spark.ui.ChatRoom;

import cn.talvoria.netcall.plugins.fileTransfer.NewFileTransferPlugin;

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

	/** The picture helpers are those of the file-server transfer plugin. */
	public boolean isImage(String fileName) {
		return NewFileTransferPlugin.isImage(fileName);
	}

	public void insertPic2ChatRoom(String picPath, ChatRoom room, String sender, Color color) {
		NewFileTransferPlugin.insertPic2ChatRoom(picPath, room, sender, color);
	}

	public FileDialog getFileChooser(Frame parent, String title) {
		return new FileDialog(parent, title, FileDialog.LOAD);
	}
}
