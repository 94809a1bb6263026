/*
 * Caches one LocalPreferences together with the file it was read from. getLocalPreferences()
 * reloads whenever the settings file under the current user home differs from that file.
 * saveSettings() writes the cached properties back to their file and then calls every registered
 * PreferenceListener.
 */
package org.jivesoftware.sparkimpl.settings.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.Spark;
import org.jivesoftware.spark.util.log.Log;

/**
 * Loads and saves the user's LocalPreferences in settings.properties of the user folder
 * (Spark.getSparkUserHome()). When the user folder changes, the next getLocalPreferences() loads
 * from the new folder.
 */
public class SettingsManager {
	/**
	 * Copy-on-write lets listeners be added while a save is notifying; the loop sees the list as
	 * it was when it began.
	 */
	private static final List<PreferenceListener> listeners = new CopyOnWriteArrayList<PreferenceListener>();
	private static LocalPreferences localPreferences;
	private static File loadedFrom;

	private SettingsManager() {
	}

	public static synchronized LocalPreferences getLocalPreferences() {
		File file = getSettingsFile();
		// A reload builds a new object. An instance held from before keeps its old values, and
		// changes not yet saved to the old file are dropped from the cache.
		if (localPreferences == null || !file.equals(loadedFrom)) {
			Properties props = new Properties();
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					props.load(in);
				} catch (IOException e) {
					// A read error is only logged; the preferences are still built and cached.
					Log.error("Cannot read " + file, e);
				}
			}
			localPreferences = new LocalPreferences(props);
			loadedFrom = file;
		}
		return localPreferences;
	}

	/** Writes the preferences to the user folder and tells the listeners. */
	public static void saveSettings() {
		LocalPreferences prefs = getLocalPreferences();
		synchronized (SettingsManager.class) {
			// Written to the file the cache came from, inside the class lock, so a write cannot
			// interleave with a reload.
			try (OutputStream out = new FileOutputStream(loadedFrom)) {
				prefs.getProperties().store(out, "user preferences");
			} catch (IOException e) {
				Log.error("Cannot save " + loadedFrom, e);
			}
		}
		// Listeners run on the saving thread, outside the lock, and are told even when the write
		// failed.
		for (PreferenceListener listener : listeners) {
			listener.preferencesChanged(prefs);
		}
	}

	public static void addPreferenceListener(PreferenceListener listener) {
		listeners.add(listener);
	}

	private static File getSettingsFile() {
		return new File(Spark.getSparkUserHome(), "settings.properties");
	}
}
