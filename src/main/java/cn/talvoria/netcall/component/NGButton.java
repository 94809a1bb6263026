/*
 * JButton whose background is drawn from image resources stretched to its current size, with hover
 * and pressed images painted over the normal one.
 */
package cn.talvoria.netcall.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jivesoftware.resource.SparkRes;

/**
 * 绘制按钮
 */
public class NGButton extends JButton {
	private static final long serialVersionUID = 39082560987930759L;
	/**
	 * 按钮颜色
	 */
	public static final Color BUTTON_COLOR1 = new Color(250, 216, 144);
	public static final Color BUTTON_COLOR2 = new Color(244, 163, 13);
	public static final Color BUTTON_FOREGROUND_COLOR = Color.WHITE;
		
	private ImageIcon icon=SparkRes.getImageIcon("LOGIN_BUTTON");
	private ImageIcon hoverIcon=SparkRes.getImageIcon("LOGIN_BUTTON_HOVER");
	private ImageIcon selectedIcon=SparkRes.getImageIcon("LOGIN_BUTTON_SELECTED");
	
	@Override
	public void paintComponent(Graphics g){
		// Images are layered, not swapped: a pressed button under the pointer draws all three, and
		// the last one drawn shows on top.
		newpaint(g, icon);		
		if (getModel().isRollover()) {
			newpaint(g, hoverIcon);
		}
		if (getModel().isPressed()) {
			newpaint(g, selectedIcon);
		}

	}

	// 将图片缩放到按钮大小后绘制
	public void newpaint(Graphics g, ImageIcon icon) {
		Image backgroundImage = icon.getImage();
		// Separate factors per axis stretch without keeping the aspect ratio: a 200x40 button with
		// a 100x20 image gives 2.0 and 2.0, a 150x40 button gives 1.5 and 2.0.
		double scaleX = (double) getWidth() / backgroundImage.getWidth(null);
		double scaleY = (double) getHeight() / backgroundImage.getHeight(null);
		AffineTransform xform = AffineTransform.getScaleInstance(scaleX, scaleY);
		((Graphics2D) g).drawImage(backgroundImage, xform, this);
	}
}
