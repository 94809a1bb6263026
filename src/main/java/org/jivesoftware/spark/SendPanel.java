/*
 * Holds a single send button, created disabled and anchored east in a grid-bag layout; getButton
 * hands it out so other code can enable it and attach its action.
 */
package org.jivesoftware.spark;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SendPanel extends JPanel {
	private JButton sendButton = new JButton();

	public SendPanel() {
		sendButton.setContentAreaFilled(true);
		sendButton.setEnabled(false);
		this.setLayout(new GridBagLayout());
		this.add(sendButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.EAST,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	public JButton getButton() {
		return this.sendButton;
	}
}
