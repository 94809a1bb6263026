package org.jivesoftware.spark.component;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.jivesoftware.spark.ui.ChatRoomButton;

/**
 * Panel pairing a main button with a narrow "↓" button, placed side by side by FlowLayout. The
 * arrow button is a third as wide as its own preferred size; it is not laid out yet when sized.
 */
public class ListButton extends JPanel
{
	
	ChatRoomButton btn = null;
	ChatRoomButton listbtn = new ChatRoomButton();
	private static final long serialVersionUID = 1L;
			
	public ListButton(String text,Icon icon)
	{
		btn = new ChatRoomButton(text, icon);
		setLayout(new FlowLayout());
		add(btn);
		add(listbtn);
		listbtn.setText("↓");
		listbtn.setPreferredSize(new Dimension(listbtn.getPreferredSize().width / 3, listbtn
				.getPreferredSize().height));
	}
	
	public ListButton()
	{
		btn = new ChatRoomButton();
		setLayout(new FlowLayout());
		add(btn);
		add(listbtn);
		listbtn.setText("↓");
		listbtn.setPreferredSize(new Dimension(listbtn.getPreferredSize().width / 3, listbtn
				.getPreferredSize().height));
	}
	
	public ListButton(Icon icon)
	{
		btn = new ChatRoomButton(icon);
		setLayout(new FlowLayout());
		add(btn);
		add(listbtn);
		listbtn.setText("↓");
		listbtn.setPreferredSize(new Dimension(listbtn.getPreferredSize().width / 3, listbtn
				.getPreferredSize().height));
	}
	
	public ListButton(String text)
	{
		btn = new ChatRoomButton(text);
		setLayout(new FlowLayout());
		add(btn);
		add(listbtn);
		listbtn.setText("↓");
		listbtn.setPreferredSize(new Dimension(listbtn.getPreferredSize().width / 3, listbtn
				.getPreferredSize().height));
	}
	
	/**
	 * Listeners reach only the main button; clicks on the arrow button are not forwarded to them.
	 */
	public void addActionListener(ActionListener l)
	{
		btn.addActionListener(l);
	}
	
	/**
	 * The tooltip is set on the main button only, not on the panel or the arrow.
	 */
	public void setToolTipText(String text)
	{
		btn.setToolTipText(text);
	}
	
	/**
	 * Enables or disables both buttons together so they never show different states.
	 */
	public void setEnabled(boolean enable)
	{
		btn.setEnabled(enable);
		listbtn.setEnabled(enable);
	}

}
