/*
 * Removes the first '&' from a text and uses the character after it as the mnemonic of a button or
 * label.
 */
package org.jivesoftware.spark.util;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

/**
 * Sets texts that may mark their mnemonic with '&amp;' (e.g. "&amp;Send": text "Send", mnemonic S).
 */
public final class ResourceUtils {
	private ResourceUtils() {
	}

	public static void resButton(AbstractButton button, String text) {
		// Only the first '&' counts; a trailing one is removed without a mnemonic, e.g. "Save&"
		// gives "Save".
		int index = text.indexOf('&');
		button.setText(strip(text, index));
		if (index >= 0 && index + 1 < text.length()) {
			button.setMnemonic(text.charAt(index + 1));
		}
	}

	/** Sets the label text and makes it the label of component. */
	public static void resLabel(JLabel label, Component component, String text) {
		int index = text.indexOf('&');
		label.setText(strip(text, index));
		if (index >= 0 && index + 1 < text.length()) {
			label.setDisplayedMnemonic(text.charAt(index + 1));
		}
		// Ties the label to the component, so its mnemonic moves focus there.
		label.setLabelFor(component);
	}

	private static String strip(String text, int index) {
		return index < 0 ? text : text.substring(0, index) + text.substring(index + 1);
	}
}
