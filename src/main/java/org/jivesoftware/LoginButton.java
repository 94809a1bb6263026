/*
 * Swing button that paints itself from image resources instead of the look-and-feel. The normal
 * image is always painted first. The hover and pressed images are painted over it when the button
 * model reports those states, each scaled to fill the button's current size.
 */
package org.jivesoftware;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jivesoftware.resource.SparkRes;

public class LoginButton extends JButton {

	private static final long serialVersionUID = 39082560987930759L;
	
	public static final  Color BUTTON_COLOR1 = new Color(250, 216, 144);
	public static final Color BUTTON_COLOR2 = new Color(244, 163, 13);
	public static final Color BUTTON_FOREGROUND_COLOR = Color.WHITE;
	
    private boolean hover;
    
    /**
     * The three images are loaded from SparkRes once per button instance.
     */
    private ImageIcon icon = SparkRes.getImageIcon("LOGIN_BUTTON");
    private ImageIcon hoverIcon = SparkRes.getImageIcon("LOGIN_BUTTON_HOVER");
    private ImageIcon selectedIcon = SparkRes.getImageIcon("LOGIN_BUTTON_SELECTED");
    
	@Override
	public void paintComponent(Graphics g) {
		// The later layers paint over the earlier ones. A pressed button is usually also rolled
		// over, so it gets all three images, with the pressed one on top.
		newpaint(g, icon);
		
		if (getModel().isRollover())
		{
			newpaint(g, hoverIcon);
		}
		
		if (getModel().isPressed())
		{
			newpaint(g, selectedIcon);
		}
	}
	
	// Draws the icon image scaled to the button's size
	public void newpaint(Graphics g, ImageIcon icon) {
		Image backgroundImage = icon.getImage();
		// Scales each axis on its own, e.g. a 200x40 button with a 100x20 image gives factors 2.0
		// and 2.0, and the aspect ratio is not kept. While an image's size is still unknown,
		// getWidth(null) returns -1.
		double scaleX = (double) getWidth() / backgroundImage.getWidth(null);
		double scaleY = (double) getHeight() / backgroundImage.getHeight(null);
		AffineTransform xform = AffineTransform.getScaleInstance(scaleX, scaleY);
		((Graphics2D) g).drawImage(backgroundImage, xform, this);
	}
}
