/*
 * Null-safe check that a string holds more than white space.
 */
package org.jivesoftware.spark.util;

public final class ModelUtil {
	private ModelUtil() {
	}

	/** True when s holds more than white space. */
	public static boolean hasLength(String s) {
		return s != null && s.trim().length() > 0;
	}
}
