/*
 * Draws a round menu button from two images, showing the hover image while the pointer is over it
 * and the normal image otherwise. Each click builds a new popup from the main window's menu list
 * and shows it above the button. Mouse enter and exit set the selected flag that paintComponent
 * reads; paintBorder draws a faint oval at the same offset, sized to the hover image.
 */
package org.jivesoftware.spark.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jivesoftware.MainWindow;

public class RoundButton extends JButton {
	Image hoverImage;
    Image normalImage;
    /**
     * Set by mouse enter and exit; it picks which image is painted.
     */
    boolean selected=false;
    public RoundButton (Image hoverImage,Image normalImage)
    {
    	this.hoverImage=hoverImage;
    	this.normalImage=normalImage;
    	this.setContentAreaFilled(false);
    	this.addMouseListener(new MouseListener(){

			// Only JMenu and JMenuItem entries are added, and other objects in the list are
			// skipped. Adding a menu to this popup takes it out of any container that held it.
			public void mouseClicked(MouseEvent e) {
				JPopupMenu pop=new JPopupMenu();
				Iterator iter=MainWindow.getInstance().getMenuList().iterator();
				while(iter.hasNext()){
					Object component=iter.next();
					if(component instanceof JMenu){
						pop.add((JMenu)component);	
						}
					    
					else if(component instanceof JMenuItem){
						pop.add((JMenuItem)component);
					}
				}
				// The offset is relative to the button: about 155 px upward opens the popup above it.
				pop.show(e.getComponent(), -3, -155);
			}

			public void mouseEntered(MouseEvent e) {
				selected=true;
			}

			public void mouseExited(MouseEvent e) {
				selected=false;
			}

			public void mousePressed(MouseEvent e) {
				
			}

			public void mouseReleased(MouseEvent e) {
				
			}
    		
    	});
    }
    
    protected void paintComponent (Graphics g)
    {
    	Graphics2D g2d=(Graphics2D)g;
    	if(selected){
    		// Both images are drawn at their natural size, offset 6 px right and 2 px down.
    		g2d.drawImage(hoverImage, 6, 2,hoverImage.getWidth(null),hoverImage.getHeight(null), null);
    	}
    	else
    	{
    		g2d.drawImage(normalImage, 6, 2,normalImage.getWidth(null),normalImage.getHeight(null), null);
    	}
    }

    protected void paintBorder(Graphics g){
    // An alpha of 30 out of 255 makes the outline nearly transparent.
    g.setColor(new Color(0,0,0,30));
    g.drawOval(6, 2, hoverImage.getWidth(null), hoverImage.getHeight(null));
    }
    
}
