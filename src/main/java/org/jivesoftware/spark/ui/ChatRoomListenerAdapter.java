/*
 * No-op version of both callbacks, ready to register with ChatContainer.addChatRoomListener.
 */
package org.jivesoftware.spark.ui;

/**
 * Empty ChatRoomListener, so a subclass overrides only what it needs.
 */
public class ChatRoomListenerAdapter implements ChatRoomListener {
	public void chatRoomOpened(ChatRoom room) {
	}

	public void chatRoomActivated(ChatRoom room) {
	}
}
