/*
 * Single shared instance, reached through getInstance(). It gives the downloads folder under
 * Spark.getSparkUserHome() and builds, on first request, one save-dialog chooser opened there.
 */
package org.jivesoftware.sparkimpl.plugin.filetransfer.transfer;

import java.io.File;

import javax.swing.JFileChooser;

import org.jivesoftware.Spark;

/**
 * Where received files go: the "downloads" folder of the user folder, and one shared save-as
 * chooser that remembers the last folder chosen.
 */
public class Downloads {
	private static final Downloads INSTANCE = new Downloads();
	/**
	 * Built once and then reused, so the chooser's current folder carries over from one save to
	 * the next.
	 */
	private JFileChooser chooser;

	private Downloads() {
	}

	public static Downloads getInstance() {
		return INSTANCE;
	}

	public File getDownloadDirectory() {
		File dir = new File(Spark.getSparkUserHome(), "downloads");
		// Creates the folder and any missing parents on every call, so it reappears on demand even
		// after being removed.
		dir.mkdirs();
		return dir;
	}

	public synchronized JFileChooser getFileSaveAsChooser() {
		// Checked inside the synchronized method so that concurrent first calls build only one
		// chooser.
		if (chooser == null) {
			chooser = new JFileChooser(getDownloadDirectory());
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		}
		return chooser;
	}
}
