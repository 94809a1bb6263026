/*
 * Base text pane for the transcript and the editor; it adds a shared hand cursor and a clear that
 * empties the text.
 */
package org.jivesoftware.spark.ui;

import java.awt.Cursor;

import javax.swing.JTextPane;

/**
 * Styled text pane under the transcript and the input editor of a room.
 */
public class ChatArea extends JTextPane {
	private static final long serialVersionUID = 1L;

	public static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);

	public void clear() {
		setText("");
	}
}
