/*
 * One row of a message transcript, using a read-only styled text pane to show the title and send
 * time in blue, with the content on an indented line below in black. Hovering tints the row light
 * blue and reveals a view button that is otherwise hidden. Clicking that button runs the Action
 * given to setCustomAction. The same highlight handling is attached to the panel, the text pane
 * and the button, so the row stays highlighted as the pointer moves between them.
 */
package org.jivesoftware.spark.ui.transcript;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.component.LoginDialogButton;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.ResourceUtils;
import org.jivesoftware.spark.util.log.Log;

/**
 * 消息记录
 */
@SuppressWarnings("serial")
public class MessageTranscriptItem extends JPanel implements ActionListener {

    private String title;

    private String content;

    private String sendTime;
    
    private RolloverButton acceptButton;

    private String room;

    private String inviter;

    private String password;

    private final JButton openAppButton;
    private final JTextPane titleLabel;

    /**
     * Run by the view button with a null event; while unset, clicking the button does nothing.
     */
    private Action customAction;

    private String invitationDateFormat = ((SimpleDateFormat)SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM)).toPattern();

    public MessageTranscriptItem(final String title,
                        final String content,
                        final String sendTime) {
        

        setLayout(new GridBagLayout());

        setBackground(new Color(255, 255, 255));

        // A text pane rather than a label, so title and content can carry different colors.
        titleLabel = new JTextPane();
        titleLabel.setOpaque(false);
        titleLabel.setEditable(false);

        openAppButton = new LoginDialogButton();
        openAppButton.setOpaque(false);
        // Shown only while the pointer is over the row.
        openAppButton.setVisible(false);
        ResourceUtils.resButton(openAppButton, Res.getString("button.transcript.app.view"));


        add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 1, 5, 0), 0, 0));
        add(openAppButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 3, 1, 0), 0, 0));
        
        // Blue applies to the title and time; the foreground is switched to black before the
        // content is inserted.
        SimpleAttributeSet styles = new SimpleAttributeSet();
        StyleConstants.setForeground(styles, new Color(13,104,196));
        Document document = titleLabel.getDocument();
		try {
			document.insertString(0, title, styles);
			// Two spaces separate time from title, and the content starts on a new line indented
			// by four spaces.
			document.insertString(document.getLength(), "  "+sendTime, styles);  
	        StyleConstants.setForeground(styles, new Color(0,0,0));
			document.insertString(document.getLength(), "\n    "+content, styles);
		} catch (BadLocationException e) {
			// Only logged, so the pane may show partial text.
			Log.error(e);
		}

        // Moving the pointer from the panel onto a child that has mouse listeners fires
        // mouseExited on the panel. Each child therefore repeats the highlight on entry, so the
        // row stays tinted and the button stays visible.
        titleLabel.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
            	titleLabel.setBackground(new Color(230,239,249));
            	setBackground(new Color(230,239,249));
            	openAppButton.setVisible(true);
            }

            public void mouseExited(MouseEvent e) {
            	titleLabel.setBackground(new Color(255,255,255));
            	setBackground(new Color(255,255,255));
            	openAppButton.setVisible(false);
            }
        });

        addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
            	titleLabel.setBackground(new Color(230,239,249));
            	setBackground(new Color(230,239,249));
            	openAppButton.setVisible(true);
            }

            public void mouseExited(MouseEvent e) {
            	titleLabel.setBackground(new Color(255,255,255));
            	setBackground(new Color(255,255,255));
            	openAppButton.setVisible(false);
            }

        });

        openAppButton.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                openAppButton.setVisible(true);
            	titleLabel.setBackground(new Color(230,239,249));
            	setBackground(new Color(230,239,249));
                openAppButton.setCursor(GraphicUtils.HAND_CURSOR);
            }

            public void mouseExited(MouseEvent e) {
                openAppButton.setVisible(false);
            	titleLabel.setBackground(new Color(255,255,255));
            	setBackground(new Color(255,255,255));
                openAppButton.setCursor(GraphicUtils.DEFAULT_CURSOR);
            }

            // Uses mouseClicked instead of an ActionListener and passes a null event, so the
            // custom action must not read its event.
            public void mouseClicked(MouseEvent e) {
            	if(null!=customAction){
            		customAction.actionPerformed(null);
            	}
            }

        });

    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == acceptButton) {
		}
    }

    /**
     * Replaces any earlier action; null turns the button's click into a no-op.
     */
    public void setCustomAction(Action action){
    	customAction = action;
    }
    
    /**
     * Detaches this row, then invalidates, validates and repaints the parent so the remaining rows
     * close the gap; does nothing when the row has no parent.
     */
    private void removeUI() {
        final Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
            parent.invalidate();
            parent.validate();
            parent.repaint();
        }
    }
}
