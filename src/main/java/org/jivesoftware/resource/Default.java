/*
 * Reads default.properties once when the class loads; both accessors return null for an unknown
 * key.
 */
package org.jivesoftware.resource;

import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * Branding of the client: application name and its default images (default.properties).
 */
public class Default {
	private static final Properties PROPS = ResourceLoader.load("/default.properties");

	private Default() {
	}

	public static String getString(String key) {
		return PROPS.getProperty(key);
	}

	public static ImageIcon getImageIcon(String key) {
		return ResourceLoader.image(PROPS, key);
	}
}
