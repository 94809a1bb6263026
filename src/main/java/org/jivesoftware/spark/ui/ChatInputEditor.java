/*
 * Chat area whose Enter and Ctrl+Enter keys ChatRoom binds to send and to new line.
 */
package org.jivesoftware.spark.ui;

/**
 * Where the user types a message.
 */
public class ChatInputEditor extends ChatArea {
	private static final long serialVersionUID = 1L;
}
