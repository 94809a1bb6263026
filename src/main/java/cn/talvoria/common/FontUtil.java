/*
 * Returns a fixed font family name, the Java logical font Dialog.
 */
package cn.talvoria.common;

public class FontUtil {

	public static String getFont() {
		return "Dialog";
	}
}
