/*
 * Lays out a file panel with GridBagLayout and lets subclasses fill it: showFile sets the name and
 * size line, addButton adds the offer's actions, and showProgress and showStatus move the panel
 * from offer to transfer to its final state. Both of those post their changes to the event
 * dispatch thread, so download threads may call them directly. The progress bar and the status
 * line share one grid cell; the bar shows while a transfer runs and the status text replaces it at
 * the end.
 */
package cn.talvoria.netcall.offlinefiletransfer.ui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.util.ByteFormat;

/**
 * Panel of a file offered to this user, shown in the chat transcript: icon, "name (size)", the
 * buttons of the offer, a progress bar while receiving, and a status line once it is settled.
 */
public class ReceiveMessage extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JLabel fileLabel = new JLabel();
	private final JLabel statusLabel = new JLabel();
	/**
	 * Range 0 to 100, so callers pass a whole percentage; the painted string shows it.
	 */
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

	public ReceiveMessage() {
		super(new GridBagLayout());
		setBackground(Color.white);
		buttons.setOpaque(false);
		progressBar.setStringPainted(true);
		progressBar.setVisible(false);
		// The icon spans rows 0 to 2 in column 0; the text column holds the file line, then the
		// bar and status sharing row 1, then the buttons in row 2.
		add(new JLabel(SparkRes.getImageIcon("DOCUMENT_INFO_32x32")), new GridBagConstraints(0, 0, 1, 3, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(fileLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 5), 0, 0));
		add(progressBar, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
		add(statusLabel, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 5, 0, 5), 0, 0));
		add(buttons, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 0, 5, 5), 0, 0));
	}

	protected void showFile(String fileName, long fileSize) {
		// ByteFormat renders the size in readable units after the name.
		fileLabel.setText(fileName + " (" + new ByteFormat().format(fileSize) + ")");
	}

	protected void addButton(String text, ActionListener action) {
		RolloverButton button = new RolloverButton(text);
		button.setForeground(Color.BLUE);
		button.addActionListener(action);
		buttons.add(button);
	}

	/** Hides the buttons and shows the progress bar; any thread. */
	protected void showProgress(final int percent) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Buttons are only hidden here, not removed; showStatus removes them for good.
				buttons.setVisible(false);
				progressBar.setVisible(true);
				progressBar.setValue(percent);
			}
		});
	}

	/** Settles the panel: no buttons, no bar, the given line; any thread. */
	protected void showStatus(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Removing the buttons as well as hiding them means no later showProgress can
				// bring the offer actions back once the panel is settled.
				buttons.removeAll();
				buttons.setVisible(false);
				progressBar.setVisible(false);
				statusLabel.setText(text);
				// Revalidate because the visible components and their sizes changed.
				revalidate();
				repaint();
			}
		});
	}

	/** The sender took the offer back. */
	public void requestRejected() {
		showStatus("对方已取消发送该文件");
	}
}
