/*
 * Starts the client and offers platform and folder helpers. main builds the login dialog on the
 * Swing event thread. The OS checks compare prefixes of os.name, read once in lower case when the
 * class loads, and getSparkUserHome picks and creates the data folder.
 */
package org.jivesoftware;

import java.awt.Color;
import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * Platform and folder helpers of the client.
 */
public final class Spark {

	/** System property naming the user's data folder (preferences, transcripts, downloads); tests point it at a temp folder. */
	public static final String HOME_PROPERTY = "netcall.home";

	/**
	 * Empty when os.name is missing, so both isMac and isWindows then return false.
	 */
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	private Spark() {
	}

	/**
	 * Starts the client at the login dialog.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Set before any window exists, so the chosen look and feel applies to every
				// window.
				if (SettingsManager.getLocalPreferences().useSystemLookAndFeel()) {
					try {
						UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					} catch (Exception e) {
						Log.error(e);
					}
				}
				UIManager.put("ContactItemDescription.foreground", Color.GRAY);
				new LoginDialog().invoke();
			}
		});
	}

	public static boolean isMac() {
		return OS.startsWith("mac");
	}

	public static boolean isWindows() {
		return OS.startsWith("windows");
	}

	public static String getUserHome() {
		return System.getProperty("user.home");
	}

	/**
	 * The user's data folder: the system property netcall.home when set, else ".netcall" in the
	 * user's home. Created when missing.
	 */
	public static String getSparkUserHome() {
		String home = System.getProperty(HOME_PROPERTY);
		// An empty property counts as unset: with user.home "/home/u" the folder is
		// "/home/u/.netcall".
		File dir = home != null && home.length() > 0 ? new File(home) : new File(getUserHome(), ".netcall");
		// mkdirs leaves an existing folder as it is.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
