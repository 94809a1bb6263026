package org.jivesoftware.spark.component;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;

import org.jivesoftware.Spark;

/**
 * A subclass of the Swing JButton class that adds rollover effects to the button.
 */
public class LoginDialogButton extends RolloverButton {
		/**
		 * Constructor for the LoginDialogButton.
		 */
	    public LoginDialogButton() {
	        decorate();
	    }

	    /**
	     * Decorates the button with the text and rollover effects.
	     *
	     * @param text the text the button will have.
	     */
	    public LoginDialogButton(String text) {
	        super(text);
	        decorate();
	    }

	    /**
	     * Constructor for the LoginDialogButton.
	     *
	     * @param action the action associated with the button.
	     */
	    public LoginDialogButton(Action action) {
	        super(action);
	        decorate();
	    }

	    /**
	     * Constructor for the LoginDialogButton.
	     *
	     * @param icon the icon used by the button.
	     */
	    public LoginDialogButton(Icon icon) {
	        super(icon);
	        decorate();
	    }

	    /**
	     * Constructor for the LoginDialogButton.
	     *
	     * @param text the text the button will have.
	     * @param icon the icon to use for the button.
	     */
	    public LoginDialogButton(String text, Icon icon) {
	        super(text, icon);
	        decorate();
	    }

	    /**
	     * Runs after the superclass constructor, so any text, icon or action is already set when
	     * the styling is applied.
	     */
	    private void decorate() {
	        setBorderPainted(false);
	        setOpaque(false);
	        setContentAreaFilled(false);
	        setMargin(new Insets(1, 0, 1, 0));
	        addMouseListener(new MouseAdapter() {
	        	
	        	// Held per button by this listener; it stays null until the pointer first enters
	        	// an enabled button on a non-Mac platform.
	        	String originalText;
	        	
	            public void mouseEntered(MouseEvent e) {
	                // Disabled buttons get no hover effect, but mouseExited still runs for them.
	                if (isEnabled()) {
	                    setBorderPainted(true);
	                    // Highlight on all platforms except for on the Macintosh.
	                    if (!Spark.isMac()) {
	                        setContentAreaFilled(false);
	                        originalText = getText();
	                        // 链接按钮颜色改为蓝色
	                        setForeground(Color.BLUE);
	                    }
	                }
	            }

	            // The foreground is always reset to black, even on the Mac or on a disabled button
	            // where it never turned blue, so a foreground set elsewhere is overwritten on the
	            // first exit.
	            public void mouseExited(MouseEvent e) {
	                setBorderPainted(false);
	                setContentAreaFilled(false);
	                // The text is restored only when a value was captured on entry.
	                if (originalText != null) {
	                    setText(originalText);
	                }
	                setForeground(Color.BLACK);
	            }
	        });
	    }
}
