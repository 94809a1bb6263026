/*
 * Shows an avatar icon above a "change avatar" button in a small grid-bag layout. The icon
 * occupies rows 0–1 and the button sits at row 3, anchored south and stretched horizontally. The
 * nested ImagePanel is a separate panel that paints a fixed background image stretched to its own
 * size.
 */
package org.jivesoftware.sparkimpl.profile;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.resource.Default;

public class AvatarChangePanel extends JPanel {

    private final JButton editbutton = new JButton("更换头像");

    private final JLabel iconLabel = new JLabel();

    private final GridBagLayout gridBagLayout = new GridBagLayout();

    public AvatarChangePanel(Icon icon) {
	iconLabel.setIcon(icon);

	// The fixed preferred size keeps the button's height at 23 pixels. The grid-bag layout still
	// stretches its width to fill the cell.
	editbutton.setPreferredSize(new Dimension(70, 23));

	setLayout(gridBagLayout);
	add(iconLabel, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.NONE,
		new Insets(5, 5, 5, 5), 0, 0));

	add(editbutton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
		GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * It is an inner class, so each instance belongs to an enclosing AvatarChangePanel.
     */
    public class ImagePanel extends JPanel {
	final ImageIcon icons = Default
		.getImageIcon("SECONDARY_BACKGROUND_IMAGE");

	public ImagePanel() {
	}

	public ImagePanel(LayoutManager layout) {
	    super(layout);
	}

	@Override
	public void paintComponent(Graphics g) {
	    Image backgroundImage = icons.getImage();

	    // The x and y scales are computed separately, so the image fills the panel without keeping
	    // its aspect ratio. For example, a 200×100 image in a 400×100 panel is drawn at 2× width
	    // and 1× height.
	    double scaleX = (double) getWidth() / backgroundImage.getWidth(null);
	    double scaleY = (double) getHeight()
		    / backgroundImage.getHeight(null);

	    AffineTransform xform = AffineTransform.getScaleInstance(scaleX,
		    scaleY);
	    ((Graphics2D) g).drawImage(backgroundImage, xform, this);
	}
    }

}
