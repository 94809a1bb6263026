/*
 * Shows three text rows from a VCard above an image panel that fills the bottom of a white,
 * fixed-size column. showInfo fills the rows and can be called again to refresh them. The image
 * comes from a resource and is painted stretched to the panel's size.
 */
package org.jivesoftware.spark.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smackx.packet.VCard;

public class RoomInfoPanel extends JPanel {
	
	private JLabel nicknamelabel;
	private JLabel namelabel;
	private JLabel groupnamelabel;
	private Advertiselabel advertiselabel;
	
	public RoomInfoPanel (VCard vcard)
	{
		nicknamelabel=new JLabel();
		namelabel=new JLabel();
		groupnamelabel=new JLabel();
		// The image is loaded once here and drawn on every repaint.
		advertiselabel=new Advertiselabel(SparkRes.getImageIcon("Netcall_pg").getImage());
		showInfo (vcard);
		this.setLayout(new GridBagLayout());
		// The three text rows have zero weight and keep their natural size. The image row takes
		// all spare width and some spare height, and its internal padding (135 × 160) enlarges its
		// minimum size.
		this.add(nicknamelabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		this.add(namelabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		this.add(groupnamelabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		this.add(advertiselabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.2, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 135, 160));
		this.setBackground(Color.white);
		this.setPreferredSize(new Dimension(136,460));
	}
	
	/**
	 * card must not be null, since its getters are called directly. Each row shows a fixed prefix,
	 * followed by the value when the VCard field is non-null or by the prefix alone when it is
	 * null.
	 */
	public void showInfo (VCard card)
	{
		if(card.getNickName()==null)
		{
			nicknamelabel.setText("   昵称:");
		}
		else
		{
		    nicknamelabel.setText("   昵称:"+card.getNickName());
		}
		if(card.getFirstName()==null)
		{
		    namelabel.setText("   姓名:");
		}
		else
		{
		    namelabel.setText("   姓名:"+card.getFirstName());
		}
		if(card.getOrganizationUnit()==null)
		{
		    groupnamelabel.setText("   部门:");
		}
		else
		{
			groupnamelabel.setText("   部门:"+card.getOrganizationUnit());
		}
	}
	
	public class Advertiselabel extends JLabel{
		Image image;
		public Advertiselabel (Image image)
		{
			 this.image=image;
		}
		
		/**
		 * Draws only the image, scaled to the label's current width and height, so any label text
		 * or icon is not painted.
		 */
		protected void paintComponent (Graphics g)
		{
			int width=this.getWidth();
			int height=this.getHeight();
			g.drawImage(image, 0, 0,width,height, this);
		}
	}
	
}
