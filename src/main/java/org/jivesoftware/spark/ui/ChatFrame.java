/*
 * Builds the chat window around a title strip and a more-rooms button that the caller supplies.
 * They sit in a menu bar, so they stay above the content pane.
 */
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;

/**
 * The chat window. Its top strip holds the tab buttons and the more-rooms button; its content
 * pane is the room of the selected tab (TabButton swaps it).
 */
public class ChatFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public ChatFrame(JPanel titlePane, Component moreRoomButton) {
		setTitle("聊天");
		setIconImage(SparkRes.getImageIcon("MAIN_IMAGE").getImage());
		JMenuBar strip = new JMenuBar();
		strip.setLayout(new BorderLayout());
		strip.add(titlePane, BorderLayout.CENTER);
		strip.add(moreRoomButton, BorderLayout.EAST);
		setJMenuBar(strip);
		// Closing the window does nothing by itself; ChatContainer's window listener closes the
		// rooms instead.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(600, 520);
		setLocationRelativeTo(null);
	}
}
