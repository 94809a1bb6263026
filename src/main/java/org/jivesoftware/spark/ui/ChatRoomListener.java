/*
 * Callback pair that ChatContainer fires from addChatRoom and from setSelectedIndex.
 */
package org.jivesoftware.spark.ui;

/**
 * Told when a room is added to the chat window and when it becomes the shown room.
 */
public interface ChatRoomListener {
	void chatRoomOpened(ChatRoom room);

	void chatRoomActivated(ChatRoom room);
}
