/*
 * Shows an icon and a count of overflow chat tabs; clicking it opens a popup listing those tab
 * buttons. addItem and additem move the given tab buttons into the popup, resize it, update the
 * count and call updateBlinking. That scan of the chat container's buffered tabs starts a
 * repeating timer that swaps the icon with a blank image while any tab label is red. Otherwise it
 * stops the timer and restores the icon. The flash flag keeps at most one timer running.
 */
package org.jivesoftware.spark.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.util.log.Log;

public class MoreRoomButton extends RolloverButton{
	
	private JLabel iconlabel;
	private JLabel titlelabel;
	private JPopupMenu popupmenu;
	private Timer timer;
	/**
	 * True while the blank image is showing; the timer task flips it on each tick.
	 */
	private boolean blank=false;
	/**
	 * True from startTimer until stopTimer; it stops repeated startTimer calls from creating extra
	 * timers.
	 */
	private boolean flash=false;
	
	
	public MoreRoomButton ()
	{
		iconlabel=new JLabel(SparkRes.getImageIcon("MORE_TOOLBUTTON"));
		titlelabel=new JLabel();
		this.setLayout(new GridBagLayout());
		this.setToolTipText("更多聊天窗口");
		this.add(iconlabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.add(titlelabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		popupmenu=new JPopupMenu();	
		this.addMouseListener(new MouseAdapter(){

			// Clears the highlight on every buffered tab, then opens the popup 5 px right and 25
			// px down from the button's origin.
			public void mouseClicked (MouseEvent e)
			{
				Iterator<TabButton> iter=SparkManager.getChatManager().getChatContainer().getBufferlist().iterator();
				while(iter.hasNext())
				{
					TabButton button=iter.next();
					button.setHighlighted(false);
				}
				popupmenu.show(e.getComponent(), 5, 25);
			}
			
		});
		popupmenu.addMouseListener(new MouseListener(){

			public void mouseClicked(MouseEvent e) {
				
			}

			public void mouseEntered(MouseEvent e) {
				
			}

			// Leaving the popup also clears every buffered tab's highlight.
			public void mouseExited(MouseEvent e) {
				Iterator<TabButton> iter=SparkManager.getChatManager().getChatContainer().getBufferlist().iterator();
				while(iter.hasNext())
				{
					TabButton button=iter.next();
					button.setHighlighted(false);
				}
			}

			public void mousePressed(MouseEvent e) {
				
			}

			public void mouseReleased(MouseEvent e) {
				
			}
			
		});
		this.setBorder(null);
	}
	
    /**
     * Rebuilds the popup from list; each added tab button leaves its previous parent. The height
     * is (n-1)*25+35, so 3 tabs give 85 px, 1 tab gives 35 and an empty list gives 10.
     */
    public void addItem(List<TabButton> list)
    {
   	    popupmenu.removeAll();
   	    Iterator<TabButton> iter=list.iterator();
   	    while(iter.hasNext())
   	    {
   		    TabButton button=iter.next();
   		    popupmenu.add(button);
   	    }
   	    popupmenu.setPopupSize(new Dimension(100,(list.size()-1)*25+35));
   	    popupmenu.validate();
   	    popupmenu.repaint();
   	    titlelabel.setText(""+list.size());
   	    updateBlinking();
    }
   
    /**
     * Works like addItem but also hides the popup when list is empty and shows it otherwise.
     */
    public void additem (List<TabButton> list)
    {
   	    popupmenu.removeAll();
     	Iterator<TabButton> iter=list.iterator();
     	while(iter.hasNext())
     	{
         	TabButton button=iter.next();
          	popupmenu.add(button);
        }
   	    
   	    if(list.size()==0)
   	    {
   		    popupmenu.setVisible(false);
   	    }
   		else
   		{
   			popupmenu.setVisible(true);
   		}
   	    popupmenu.setPopupSize(new Dimension(100,(list.size()-1)*25+35));
   	    popupmenu.validate();
   	    popupmenu.repaint();
   	    titlelabel.setText(""+list.size());
   	    updateBlinking ();
    }

   	public JPopupMenu getPopupMenu ()
   	{
   		return popupmenu;
   	}

    private void switchIcon (Icon icon)
    {
    	try
		{
			iconlabel.setIcon(icon);
		}
		catch (Exception e)
		{
			Log.error(e);
		}
    }
	
	public void startTimer (){
	if(flash==false)
	{
		// Blink the icon by alternating it with a blank image
		timer = new Timer();
		// The first swap comes after 100 ms, then one every 500 ms, so a full blink cycle takes
		// one second.
		timer.schedule(new TimerTask() {
					public void run() {
						if(blank){
							switchIcon(SparkRes.getImageIcon("MORE_TOOLBUTTON"));
							blank=false;}
						else{
							switchIcon(SparkRes.getImageIcon("BLANK_IMAGE"));
							blank=true;
						}
					}
				}, 100, 500);
		flash=true;
	}
}

	/**
	 * Cancels the timer only if one exists, but always restores the normal icon and clears flash.
	 */
	public void stopTimer (){
			if (timer != null) {
			     timer.cancel();
				 timer = null;
			  }
		iconlabel.setIcon(SparkRes.getImageIcon("MORE_TOOLBUTTON"));
		flash=false;
		}
	
	/**
	 * Starts blinking on the first buffered tab whose text label foreground is the Color.RED
	 * instance; if none matches, or the list is empty, it stops blinking.
	 */
	public void updateBlinking(){
		Iterator<TabButton>iter=SparkManager.getChatManager().getChatContainer().getBufferlist().iterator();
		boolean anyRed=false;
		while(iter.hasNext()){
			TabButton tabbutton=iter.next();
			
			if(tabbutton.getTextLabel().getForeground()==Color.RED){
				anyRed=true;
				startTimer();
				
				break;
			}
			else{
				anyRed=false;
			}
		}
	
	if(anyRed==false)stopTimer();
		
	}
	
}
