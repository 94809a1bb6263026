/*
 * Holds the component of one chat-window tab; the reference is fixed when the tab is created.
 */
package org.jivesoftware.spark.component.tabbedPane;

import java.awt.Component;

/**
 * One tab of the chat window: the room it shows. Its TabButton is the visible part.
 */
public class SparkTab {
	private final Component component;

	public SparkTab(Component component) {
		this.component = component;
	}

	public Component getComponent() {
		return component;
	}
}
