/*
 * A JTextArea made to look like a label: not editable, transparent, borderless, and wrapping at
 * word boundaries.
 */
package org.jivesoftware.spark.component;

import javax.swing.JTextArea;

/**
 * A read-only, word-wrapping text that looks like a label.
 */
public class WrappedLabel extends JTextArea {
	public WrappedLabel() {
		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
		setBorder(null);
	}
}
