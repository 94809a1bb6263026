/*
 * Sets up the GridBagLayout shared by group-file rows and places the two parts every row has. The
 * speed label is created here, but subclasses place it.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jivesoftware.spark.ui.ChatRoom;

/**
 * A row of a group-file list: the file's icon on the left and "name (size)" on top; subclasses put
 * their labels, buttons and progress bar in columns 1-4 of rows 2-3.
 */
public abstract class GroupFileBaseItemPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	protected ChatRoom chatRoom;
	protected JLabel imageLabel = new JLabel();
	protected JLabel fileLabel = new JLabel();
	protected JLabel transferSpeedLabel = new JLabel();
	/** Created and added by the subclass. */
	protected JProgressBar bar;

	protected GroupFileBaseItemPanel(ChatRoom chatRoom) {
		super(new GridBagLayout());
		this.chatRoom = chatRoom;
		// The icon spans grid rows 1-3 in column 0 and sits at the top left without stretching.
		add(imageLabel, new GridBagConstraints(0, 1, 1, 3, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		// Weight x 1.0 gives this label all the extra width, so a wider panel widens the text
		// column and not the icon column.
		add(fileLabel, new GridBagConstraints(1, 1, 4, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
	}
}
