/*
 * Builds the room's conversation by appending to the end of this pane's StyledDocument, so content
 * only ever grows at the bottom. A message is two lines: a header of sender and HH:mm:ss time in
 * the sender's colour, then the body in black. Pictures and panels are embedded through the
 * one-argument addComponent as a component character followed by a newline. getContentPane later
 * finds such an embedded panel again by walking the component tree for a matching name.
 */
package org.jivesoftware.spark.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.log.Log;

/**
 * Read-only pane showing a room's conversation: lines of text, pictures and file panels.
 */
public class TranscriptWindow extends ChatArea {
	private static final long serialVersionUID = 1L;

	/**
	 * Attributes of the next insert(String); callers change them with StyleConstants.
	 */
	public MutableAttributeSet styles = new SimpleAttributeSet();

	public TranscriptWindow() {
		// Only the user's typing is blocked; the document's insertString calls below still change
		// the content.
		setEditable(false);
	}

	/**
	 * Appends text as one line with the current styles.
	 */
	public void insert(String text) throws BadLocationException {
		StyledDocument doc = getStyledDocument();
		// styles is shared and mutable, so a colour or weight set on it stays in force for every
		// later insert(String) until changed again.
		doc.insertString(doc.getLength(), text + "\n", styles);
	}

	/**
	 * Appends a component on a line of its own.
	 */
	public void addComponent(Component component) {
		StyledDocument doc = getStyledDocument();
		SimpleAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setComponent(style, component);
		try {
			// The component attribute on a single space makes the pane draw the component in place
			// of that character.
			doc.insertString(doc.getLength(), " ", style);
			// The unstyled newline ends the component's line, so the next text starts below it.
			doc.insertString(doc.getLength(), "\n", null);
		} catch (BadLocationException e) {
			Log.error(e);
		}
	}

	/**
	 * Appends a picture under a "sender time" line; a double click opens the picture file.
	 */
	public void addComponent(Component component, String sender, Color color, final String picPath) {
		// The header uses the time of insertion, e.g. sender "alice" at 14:03:07 gives "alice
		// 14:03:07" with two spaces.
		insertLine(sender + "  " + new SimpleDateFormat("HH:mm:ss").format(new Date()), false, false, color);
		if (component instanceof JComponent) {
			((JComponent) component).setToolTipText("双击打开图片");
		}
		component.setCursor(HAND_CURSOR);
		component.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Single clicks do nothing; only the second click of a double click opens the file
				// at picPath.
				if (e.getClickCount() == 2) {
					SparkManager.getNativeManager().openFile(new File(picPath));
				}
			}
		});
		// Called after the header, so the picture appears on its own line under it.
		addComponent(component);
	}

	/**
	 * Appends a message: "nickname time" in the given colour, then the body in black.
	 */
	public void insertMessage(String nickname, String body, Color color, Date date) {
		// The given date is shown rather than the current time, so a message kept by the server
		// shows when it was sent.
		insertLine(nickname + "  " + new SimpleDateFormat("HH:mm:ss").format(date), false, false, color);
		insertLine(body, false, false, Color.BLACK);
	}

	public void insertCustomText(String text, boolean bold, boolean underline, Color color) {
		insertLine(text, bold, underline, color);
	}

	public void insertNotificationMessage(String message, Color color) {
		insertLine(message, false, false, color);
	}

	/**
	 * @return the panel inserted under the given transfer id (its name), or null.
	 */
	public JPanel getContentPane(String sid) {
		return findPanel(this, sid);
	}

	private JPanel findPanel(Container parent, String sid) {
		for (Component child : parent.getComponents()) {
			// Depth-first search in component order, so the first matching panel wins; sid must
			// not be null, as sid.equals would throw.
			if (child instanceof JPanel && sid.equals(child.getName())) {
				return (JPanel) child;
			}
			// A JPanel whose name did not match is still searched inside, since it is also a
			// Container.
			if (child instanceof Container) {
				JPanel found = findPanel((Container) child, sid);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void insertLine(String text, boolean bold, boolean underline, Color color) {
		// A fresh attribute set per line keeps these settings out of the shared styles field.
		SimpleAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setBold(style, bold);
		StyleConstants.setUnderline(style, underline);
		StyleConstants.setForeground(style, color);
		StyledDocument doc = getStyledDocument();
		try {
			doc.insertString(doc.getLength(), text + "\n", style);
		} catch (BadLocationException e) {
			// On failure the line is logged and dropped; the caller is not told.
			Log.error(e);
		}
	}
}
