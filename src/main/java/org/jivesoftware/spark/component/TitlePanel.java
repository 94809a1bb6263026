/*
 * Lays out title, icon and description in a two-column grid. The left column takes all the extra
 * width, and the icon spans both rows at the right. Title and icon are fixed at construction; the
 * description and its font can change later.
 */
package org.jivesoftware.spark.component;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Header of a dialog: bold title, an icon at the right and a description below.
 */
public class TitlePanel extends JPanel {
	private final JLabel titleLabel = new JLabel();
	private final WrappedLabel descriptionLabel = new WrappedLabel();
	private final JLabel iconLabel = new JLabel();

	public TitlePanel(String title, String description, Icon icon, boolean showBorder) {
		setLayout(new GridBagLayout());
		setBackground(Color.white);
		titleLabel.setText(title);
		titleLabel.setFont(new Font("dialog", Font.BOLD, 11));
		descriptionLabel.setText(description);
		descriptionLabel.setBackground(Color.white);
		iconLabel.setIcon(icon);
		add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// Spanning two rows keeps the icon beside both lines of text instead of pushing the
		// description down.
		add(iconLabel, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// A top inset of 0 puts the description just under the title, whose own bottom inset of 5
		// gives the gap.
		add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		if (showBorder) {
			// Draws a one-pixel light grey line along the bottom edge only.
			setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray));
		}
	}

	public void setDescription(String description) {
		descriptionLabel.setText(description);
	}

	public void setDescriptionFont(Font font) {
		descriptionLabel.setFont(font);
	}
}
