/*
 * Callback that SettingsManager.saveSettings() runs on the saving thread, with the saved
 * preferences, after each write attempt.
 */
package org.jivesoftware.sparkimpl.settings.local;

/**
 * Told after the preferences were saved.
 */
public interface PreferenceListener {
	void preferencesChanged(LocalPreferences preferences);
}
