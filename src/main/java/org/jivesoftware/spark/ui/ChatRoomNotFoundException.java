/*
 * A checked exception, so every caller of getChatRoom must handle a JID that has no open room.
 */
package org.jivesoftware.spark.ui;

/**
 * Thrown by ChatContainer.getChatRoom when no open room has the given JID.
 */
public class ChatRoomNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChatRoomNotFoundException(String message) {
		super(message);
	}
}
