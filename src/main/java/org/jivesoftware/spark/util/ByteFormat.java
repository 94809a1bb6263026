/*
 * Turns a byte count into a short size in binary units.
 */
package org.jivesoftware.spark.util;

import java.text.DecimalFormat;

/**
 * Formats byte counts as "512 B", "1.5 KB", "2.25 MB", "1.1 GB".
 */
public class ByteFormat {
	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

	public String format(long bytes) {
		double value = bytes;
		int unit = 0;
		// Divides by 1024 until below 1024 or at TB, e.g. 1536 gives 1.5 KB, while 512 stays "512
		// B" unformatted.
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return (unit == 0 ? String.valueOf(bytes) : new DecimalFormat("0.##").format(value)) + " " + UNITS[unit];
	}
}
