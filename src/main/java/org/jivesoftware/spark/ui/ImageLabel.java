/*
 * Pairs a JLabel with an integer spacing value, both replaceable through setters and stored with
 * no checks.
 */
package org.jivesoftware.spark.ui;

import javax.swing.JLabel;

public class ImageLabel {
	
	private JLabel label;
	private int space;
	
	public ImageLabel (JLabel label,int space)
	{
		this.label=label;
		this.space=space;
	}
	
	public JLabel getLabel ()
	{
		return label;
	}
	
	public void setLabel (JLabel label)
	{
		this.label=label;
	}
	
	public int getSpace ()
	{
		return space;
	}
	
	public void setSpace (int space)
	{
		this.space=space;
	}

    
}
