/*
 * Reads spark.properties once when the class loads; getString and getImageIcon return null for
 * keys it lacks.
 */
package org.jivesoftware.resource;

import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * Image keys (classpath paths) and a few fixed strings of the client (spark.properties).
 */
public class SparkRes {
	/**
	 * Each constant's value is its own key name, for passing to getImageIcon.
	 */
	public static final String VIEW_IMAGE = "VIEW_IMAGE";
	public static final String SMALL_ADD_IMAGE = "SMALL_ADD_IMAGE";

	private static final Properties PROPS = ResourceLoader.load("/spark.properties");

	private SparkRes() {
	}

	public static String getString(String key) {
		return PROPS.getProperty(key);
	}

	public static ImageIcon getImageIcon(String key) {
		return ResourceLoader.image(PROPS, key);
	}
}
