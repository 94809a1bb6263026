/*
 * The constructor builds one undecorated, always-on-top window, and the setters adjust its parts.
 * showToaster() fills in the message, sizes and places the window, and shows it; unless the
 * toaster is shown forever, it also starts a one-shot Swing timer that closes it. Set the action
 * and link text before showToaster(), because the link's visibility and the timer are decided
 * there. close() is shared by the timer, the close mark and the view link.
 */
package org.jivesoftware.sparkimpl.plugin.alerts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;
import javax.swing.border.Border;

import org.jivesoftware.spark.component.WrappedLabel;

/**
 * A small undecorated notice window in the lower right corner of the screen: a title, a message
 * and an optional link running the custom action. It closes itself after the display time unless
 * shown forever; a hidable toaster has a close mark.
 */
public class SparkToaster {
	private final JWindow window = new JWindow();
	private final JPanel panel = new JPanel(new BorderLayout(0, 4));
	private final JLabel titleLabel = new JLabel();
	private final JLabel closeLabel = new JLabel(" × ");
	private final WrappedLabel messageLabel = new WrappedLabel();
	private final JLabel viewLabel = new JLabel();
	/**
	 * Default 5000 ms, read only when showToaster() starts its timer.
	 */
	private int displayTime = 5000;
	private boolean showForever;
	private Action customAction;

	public SparkToaster() {
		panel.setBackground(Color.WHITE);
		panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		top.add(titleLabel, BorderLayout.CENTER);
		top.add(closeLabel, BorderLayout.EAST);
		// Hidden until setHidable(true) is called.
		closeLabel.setVisible(false);
		closeLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		closeLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				close();
			}
		});
		viewLabel.setForeground(Color.BLUE);
		viewLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		viewLabel.setHorizontalAlignment(JLabel.RIGHT);
		viewLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (customAction != null) {
					// The action receives this toaster as source and the command view. The toaster
					// closes after the click whether or not an action is set.
					customAction.actionPerformed(new ActionEvent(SparkToaster.this, ActionEvent.ACTION_PERFORMED, "view"));
				}
				close();
			}
		});
		panel.add(top, BorderLayout.NORTH);
		panel.add(messageLabel, BorderLayout.CENTER);
		panel.add(viewLabel, BorderLayout.SOUTH);
		window.setContentPane(panel);
		window.setAlwaysOnTop(true);
	}

	/** Milliseconds the toaster stays up. */
	public void setDisplayTime(int millis) {
		displayTime = millis;
	}

	public void setBorder(Border border) {
		panel.setBorder(border);
	}

	public void setTitle(String title) {
		// The leading space keeps the title text one space in from the edge.
		titleLabel.setText(" " + title);
	}

	/** Whether the user can close it with the close mark. */
	public void setHidable(boolean hidable) {
		closeLabel.setVisible(hidable);
	}

	/** Run when the view link is clicked. */
	public void setCustomAction(Action action) {
		customAction = action;
	}

	public void setViewLabelString(String text) {
		// The text is wrapped in HTML underline, so after any call getText() is no longer empty,
		// even for an empty string. From then on the link shows whenever an action is set.
		viewLabel.setText("<html><u>" + text + "</u></html>");
	}

	public void setNotifyShowForever(boolean forever) {
		showForever = forever;
	}

	public void showToaster(String message) {
		messageLabel.setText(message);
		// Shown only with both an action and a text. Before setViewLabelString() the label text is
		// empty, so the link stays hidden.
		viewLabel.setVisible(customAction != null && viewLabel.getText().length() > 0);
		window.setSize(240, 150);
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Places the window 2 pixels in from the right and bottom of the usable screen area. With
		// bounds 0,0,1920,1040 it goes to x = 1920-240-2 = 1678 and y = 1040-150-2 = 888.
		window.setLocation(screen.x + screen.width - window.getWidth() - 2, screen.y + screen.height - window.getHeight() - 2);
		window.setVisible(true);
		if (!showForever) {
			// javax.swing.Timer fires on the event dispatch thread, so close() runs there. Each
			// call of showToaster() starts its own timer.
			Timer timer = new Timer(displayTime, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
	}

	public void close() {
		window.setVisible(false);
		window.dispose();
	}
}
