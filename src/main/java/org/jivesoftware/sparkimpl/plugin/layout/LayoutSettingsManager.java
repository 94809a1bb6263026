/*
 * Keeps one LayoutSettings per JVM. The first getLayoutSettings() builds it from layout.properties
 * under the user home, and later calls return that same object. Callers change it through its
 * setters, then saveLayoutSettings() writes all four values back. Both methods lock the class, so
 * a save never interleaves with the first load.
 */
package org.jivesoftware.sparkimpl.plugin.layout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.jivesoftware.Spark;
import org.jivesoftware.spark.util.log.Log;

/**
 * Loads and saves LayoutSettings in layout.properties of the user folder.
 */
public class LayoutSettingsManager {
	/**
	 * Loaded once and never reloaded, so the user home at the first call decides which file is
	 * read. getFile() is evaluated again on each save, so saves go to the home current at save
	 * time.
	 */
	private static LayoutSettings settings;

	private LayoutSettingsManager() {
	}

	public static synchronized LayoutSettings getLayoutSettings() {
		if (settings == null) {
			settings = new LayoutSettings();
			File file = getFile();
			// Without a file, the object keeps the defaults of LayoutSettings.
			if (file.exists()) {
				Properties props = new Properties();
				try (InputStream in = new FileInputStream(file)) {
					props.load(in);
					// Missing keys fall back to the same defaults LayoutSettings starts with.
					settings.setMainWindowX(Integer.parseInt(props.getProperty("x", "-1")));
					settings.setMainWindowY(Integer.parseInt(props.getProperty("y", "-1")));
					settings.setMainWindowWidth(Integer.parseInt(props.getProperty("width", "280")));
					settings.setMainWindowHeight(Integer.parseInt(props.getProperty("height", "608")));
				} catch (IOException | NumberFormatException e) {
					Log.error("Cannot read " + file, e);
				}
			}
		}
		return settings;
	}

	public static synchronized void saveLayoutSettings() {
		// Goes through getLayoutSettings() so that a save before any read still writes loaded or
		// default values.
		LayoutSettings s = getLayoutSettings();
		Properties props = new Properties();
		props.setProperty("x", String.valueOf(s.getMainWindowX()));
		props.setProperty("y", String.valueOf(s.getMainWindowY()));
		props.setProperty("width", String.valueOf(s.getMainWindowWidth()));
		props.setProperty("height", String.valueOf(s.getMainWindowHeight()));
		// Replaces the whole file; Properties.store also writes the comment and a timestamp line.
		try (OutputStream out = new FileOutputStream(getFile())) {
			props.store(out, "main window layout");
		} catch (IOException e) {
			Log.error("Cannot save layout", e);
		}
	}

	private static File getFile() {
		return new File(Spark.getSparkUserHome(), "layout.properties");
	}
}
