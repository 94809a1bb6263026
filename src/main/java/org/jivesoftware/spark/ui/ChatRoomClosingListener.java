/*
 * Callback that ChatRoom.fireClosingListener calls; it has no way to stop the close.
 */
package org.jivesoftware.spark.ui;

/**
 * Told when its room is being closed by the user.
 */
public interface ChatRoomClosingListener {
	void closing();
}
