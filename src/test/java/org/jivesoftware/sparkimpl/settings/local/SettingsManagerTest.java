/*
 * Checks that SettingsManager loads preferences from the folder named by the home system property,
 * with defaults when nothing is saved there. It also checks that listeners are told on save and
 * that the save writes settings.properties into that folder. Switching the property to a fresh
 * folder and back shows that values are read for the current home rather than kept in one object.
 */
package org.jivesoftware.sparkimpl.settings.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.jivesoftware.Spark;
import org.junit.After;
import org.junit.Test;

public class SettingsManagerTest {

	@After
	public void clearHome() {
		// Clears the home property after each test so that later tests do not read settings from a
		// temporary folder.
		System.clearProperty(Spark.HOME_PROPERTY);
	}

	@Test
	public void savedSettingsAreReadBackFromTheUserFolder() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty(Spark.HOME_PROPERTY, home.getPath());
		LocalPreferences prefs = SettingsManager.getLocalPreferences();
		assertFalse(prefs.isDirectWhenClose());
		assertEquals(20, prefs.getTranscriptPageCount());
		final LocalPreferences[] told = new LocalPreferences[1];
		SettingsManager.addPreferenceListener(p -> told[0] = p);
		prefs.setKeyValue("最近联系人", "true");
		prefs.setDirectWhenClose(true);
		SettingsManager.saveSettings();
		assertEquals(prefs, told[0]);

		System.setProperty(Spark.HOME_PROPERTY, Files.createTempDirectory("other").toString());
		assertNull(SettingsManager.getLocalPreferences().getKeyValue("最近联系人"));

		System.setProperty(Spark.HOME_PROPERTY, home.getPath());
		LocalPreferences reloaded = SettingsManager.getLocalPreferences();
		assertEquals("true", reloaded.getKeyValue("最近联系人"));
		assertTrue(reloaded.isDirectWhenClose());
		assertTrue(new File(home, "settings.properties").exists());
	}
}
