/*
 * Shows a message in a fixed-height dialog with a single OK button that closes it. The constructor
 * builds the label once; each invoke call wraps that label in a new dialog built from a
 * JOptionPane, replacing the content pane. Because a Swing component has only one parent, a later
 * invoke moves the label into the newer dialog. JOptionPane.createDialog returns a modal dialog,
 * so setVisible(true) blocks the caller until OK disposes it.
 */
package org.jivesoftware.spark.ui;

import cn.talvoria.common.FontUtil;

import com.sun.awt.AWTUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.SparkManager;

public class MessagePane extends JPanel{
	/**
	 * Used as the dialog title.
	 */
	private String title;
	private JLabel label;
	/**
	 * Dialog width in pixels; the height is always 120.
	 */
	private int width;
	
	public MessagePane(String title,String body,int width,Icon icon)
	{
		this.title=title;
		label=new JLabel();
		this.width=width;
		// The five leading spaces push the text away from the icon.
		label.setText("     "+body);
		label.setIcon(icon);
		label.setFont(new Font(FontUtil.getFont(), Font.PLAIN, 12));
	}

	
	public void invoke ()
	{
		JPanel mainpane=new JPanel();
		mainpane.setLayout(new BorderLayout());
		final JButton okButton=new JButton(Res.getString("ok"));
		JPanel buttonpane=new JPanel();
        buttonpane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonpane.add(okButton);
		okButton.setPreferredSize(new Dimension(70,23));
		mainpane.add(buttonpane,BorderLayout.SOUTH);
		mainpane.add(label,BorderLayout.CENTER);
		// This empty panel in the west slot gives the label a left margin.
		mainpane.add(new JPanel(),BorderLayout.WEST);
		JOptionPane optionPane=new JOptionPane();
		
		// The option pane's content is replaced below, so only this OK button closes the dialog.
		// Closing disposes the dialog, so its window resources are released.
		final JDialog dialog=optionPane.createDialog(SparkManager.getMainWindow(), title);
		okButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
			
		});
		
		// Pressing Enter while the OK button has focus closes the dialog, just as a click does.
		okButton.addKeyListener(new KeyAdapter(){

			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_ENTER)
				{
					dialog.dispose();
				}
			}
			
		});
		dialog.setContentPane(mainpane);
		dialog.setSize(width,120);
		dialog.setLocationRelativeTo(SparkManager.getMainWindow());

        // The shape is taken from the dialog's current size, so it must come after setSize;
        // building it before would give a wrong outline.
        Shape shape=new RoundRectangle2D.Double(0,0,
        		dialog.getWidth(),dialog.getHeight(),12.8,12.8);//窗口四角圆弧大小为12.8
        AWTUtilities.setWindowShape( dialog, shape);
		dialog.setResizable(false);
		dialog.setVisible(true);
	}
    
	/**
	 * Variant owned by and centred on owner. It has no Enter-key handler and no rounded window
	 * shape.
	 */
	public void invoke (JDialog owner)
	{
		JPanel mainpane=new JPanel();
		mainpane.setLayout(new BorderLayout());
		final JButton okButton=new JButton(Res.getString("ok"));
		JPanel buttonpane=new JPanel();
        buttonpane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonpane.add(okButton);
		okButton.setPreferredSize(new Dimension(70,23));
		mainpane.add(buttonpane,BorderLayout.SOUTH);
		mainpane.add(label,BorderLayout.CENTER);
		mainpane.add(new JPanel(),BorderLayout.WEST);
		JOptionPane optionPane=new JOptionPane();
		final JDialog dialog=optionPane.createDialog(owner, title);
		okButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
			
		});
		dialog.setContentPane(mainpane);
		dialog.setSize(width,120);
		dialog.setLocationRelativeTo(owner);
		dialog.setResizable(false);
		dialog.setVisible(true);
	}

}
