/*
 * Draws one chat-room tab as a button in a custom title bar and keeps that bar in step with the
 * chat container's two lists: the buttons shown in the title pane and the overflow buttons listed
 * by the more-rooms button. Clicking a button moves it in from overflow when needed, selects it,
 * shows its chat room as the frame's content pane and selects the room in the container. Closing
 * by the close label asks the room's closing listeners first, while Escape goes straight to
 * removebutton, which takes the button off its list, closes the tab and promotes an overflow
 * button into the freed slot. The selected flag is shared by painting, hovering and selection: it
 * picks the background image and goes with the close label's visibility.
 */
package org.jivesoftware.spark.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.Spark;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.tabbedPane.SparkTab;
import org.jivesoftware.spark.ui.rooms.ChatRoomImpl;

public class TabButton extends JButton {
	
	private JPanel panel;
	private JLabel iconlabel;
	private JLabel textlabel;
	private JLabel closelabel;
	/**
	 * Drives the background image in paintComponent; set by setSelected, setHighlighted and the
	 * hover handler.
	 */
	private boolean selected=false;
	/**
	 * Chat room this tab stands for; setSelected makes it the frame's content pane.
	 */
	private ChatRoom component;
	private JFrame frame;
	/**
	 * Tab handed to the container's close call when the button is removed.
	 */
	private SparkTab tab;
	/**
	 * Panel holding the visible tab buttons; removebutton clears it and repaints it.
	 */
	private JPanel titlepane;

	
	public TabButton(Icon icon,String title,ChatRoom component,JFrame frame,JPanel pane,SparkTab tab)
	{
		this.component=component;
		this.frame=frame;
		this.tab=tab;
		titlepane=pane;
		panel=new JPanel(){
			public void paintComponent(Graphics g)
			{
				// The image is stretched to the panel's full size, so the background follows
				// whatever size the layout gives the panel.
				if(selected){
					g.drawImage(SparkRes.getImageIcon("TAB_BUTTON").getImage(),0,0,getWidth(),getHeight(),this);
				}
				else
				{
					g.drawImage(SparkRes.getImageIcon("Deafult_TAB_BUTTON").getImage(),0,0,getWidth(),getHeight(),this);
				}
			}
		};
		panel.setLayout(new GridBagLayout());
		add(panel);
		textlabel=new JLabel(title);
		textlabel.setForeground(Color.WHITE);
		// Width comes from the trimmed title length; for example "Bob" has length 3 and gives
		// (3-2)*10+70+3 = 83.
		int width=this.getTabWidth(title.trim().length());
		// The icon label exists only when an icon is given; without it grid column 0 stays empty
		// and the text starts the row.
		if(icon!=null){
			iconlabel=new JLabel(icon);
			panel.add(iconlabel,new GridBagConstraints(0,0,1,1,1.0,0.0,
					GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		}
		panel.add(textlabel,new GridBagConstraints(1,0,2,1,1.0,0.0,
				GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		closelabel=new JLabel(SparkRes.getImageIcon("CLOSE_WHITE_X_IMAGE"));
		panel.add(closelabel,new GridBagConstraints(3,0,1,1,1.0,0.0,GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		// The close label stays hidden until the button is selected or hovered in the overflow
		// list.
		closelabel.setVisible(false);
		this.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt)
			{
               // A tab chosen from the overflow list is moved into the title bar,
               // pushing out as many visible tabs as needed to make room.
               if(SparkManager.getChatManager().getChatContainer().getBufferlist().contains(TabButton.this))
               {
            	   // Sums the laid-out widths of the visible buttons; the free room is the title
            	   // pane width minus STRIP_RESERVE minus this sum.
            	   double visibleWidth=0;
            	   for(TabButton button:SparkManager.getChatManager().getChatContainer().getButtonlist())
            	   {
            		   visibleWidth=visibleWidth+button.getSize().getWidth();
            	   }
            	  // First case: the button fits in the free room as it is. For example a pane 600
            	  // wide, a reserve of 100 and 400 of visible buttons leave 100, so a 94-wide tab
            	  // is simply appended.
            	  if(TabButton.this.getPreferredSize().getWidth()<SparkManager.getChatManager().getChatContainer().getTitlePane().getSize().getWidth()-ChatContainer.STRIP_RESERVE-visibleWidth)
            	   {
            		   SparkManager.getChatManager().getChatContainer().getBufferlist().remove(TabButton.this);
            		   SparkManager.getChatManager().getChatContainer().getButtonlist().add(TabButton.this);
            		   // Called once both lists are updated, so the title bar is rebuilt from the
            		   // new visible list.
            		   SparkManager.getChatManager().getChatContainer().addbuttontotitle();
            		   // Hands the updated overflow list to the more-rooms button and hides its
            		   // popup, since a choice has just been made.
            		   SparkManager.getChatManager().getChatContainer().getMoreRoomButton().addItem(SparkManager.getChatManager().getChatContainer().getBufferlist());
            		   SparkManager.getChatManager().getChatContainer().getMoreRoomButton().getPopupMenu().setVisible(false);
            	   }
            	   else if(TabButton.this.getPreferredSize().getWidth()>SparkManager.getChatManager().getChatContainer().getTitlePane().getSize().getWidth()
            			   -ChatContainer.STRIP_RESERVE-visibleWidth+SparkManager.getChatManager().getChatContainer().getButtonlist().get(0).getSize().getWidth()
            			   && SparkManager.getChatManager().getChatContainer().getButtonlist().size()>1)
            	   {
            		   System.out.println("1111");
            		   // Second case: freeing the first visible button still would not make room
            		   // and at least two are visible, so the first two visible buttons go to the
            		   // overflow list.
            		   SparkManager.getChatManager().getChatContainer().getBufferlist().remove(TabButton.this);
            		   SparkManager.getChatManager().getChatContainer().getBufferlist().add(SparkManager.getChatManager().
            				   getChatContainer().getButtonlist().get(0));
            		   SparkManager.getChatManager().getChatContainer().getBufferlist().add(SparkManager.getChatManager().
            				   getChatContainer().getButtonlist().get(1));
            		   // Index 1 is removed before index 0 so removing the first button does not
            		   // shift the second one's index.
            		   SparkManager.getChatManager().getChatContainer().getButtonlist().remove(1);
            		   SparkManager.getChatManager().getChatContainer().getButtonlist().remove(0);
            		   SparkManager.getChatManager().getChatContainer().getButtonlist().add(TabButton.this);
            		   SparkManager.getChatManager().getChatContainer().addbuttontotitle();
            		   SparkManager.getChatManager().getChatContainer().getMoreRoomButton().addItem(SparkManager.getChatManager().getChatContainer().getBufferlist());
            		   SparkManager.getChatManager().getChatContainer().getMoreRoomButton().getPopupMenu().setVisible(false);
            	   }
            	   else
            	   {
            		   // Otherwise evicting the leftmost visible button is taken as enough; this
            		   // also covers a title bar holding a single button.
            		   SparkManager.getChatManager().getChatContainer().getBufferlist().remove(TabButton.this);
            		   SparkManager.getChatManager().getChatContainer().getBufferlist().add(SparkManager.getChatManager().
            				   getChatContainer().getButtonlist().get(0));
            		   SparkManager.getChatManager().getChatContainer().getButtonlist().remove(0);
            		   SparkManager.getChatManager().getChatContainer().getButtonlist().add(TabButton.this);
            		   SparkManager.getChatManager().getChatContainer().addbuttontotitle();
            		   SparkManager.getChatManager().getChatContainer().getMoreRoomButton().addItem(SparkManager.getChatManager().getChatContainer().getBufferlist());
            		   SparkManager.getChatManager().getChatContainer().getMoreRoomButton().getPopupMenu().setVisible(false);
            	   }
               }
               
               // Each setSelected call also sets the frame's content pane, so deselecting all
               // first and then selecting this button leaves this button's room on screen.
               for(TabButton button:SparkManager.getChatManager().getChatContainer().getButtonlist())
               {
            	   button.setSelected(false);
               }
               TabButton.this.setSelected(true);
               // A red title is treated as the unread marker; the check compares by reference, so
               // it matches only a colour set with the Color.red constant.
               if(TabButton.this.getTextLabel().getForeground()==Color.red)
               {
            	   TabButton.this.getTextLabel().setForeground(Color.white);
            	   ChatRoom room = TabButton.this.getComponent();
            	   // Goes through setTabTitle so the reset title is cut the same way as other
            	   // titles.
            	   TabButton.this.setTabTitle(room.getTabTitle());
            	   room.clearUnreadMessageCount();
               }
               // Keeps the container's selected index on the same room the frame now shows.
               int index=SparkManager.getChatManager().getChatContainer().indexOfComponent(TabButton.this.getComponent());
               SparkManager.getChatManager().getChatContainer().setSelectedIndex(index);
			}
		});

		this.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e)
			{
				// Escape removes the button directly, without asking the room's closing listeners
				// as the close label does.
				if(e.getKeyCode()==KeyEvent.VK_ESCAPE){
					removebutton(TabButton.this);
				}
			}
		});
		this.addMouseListener(new MouseListener(){
            
			public void mouseReleased(MouseEvent evt)
			{
				
			}
			public void mousePressed(MouseEvent evt)
			{
				
			}
			public void mouseEntered(MouseEvent evt)
			{
				// Hovering only highlights buttons in the overflow list. setHighlighted is used so
				// that the frame's content pane is left alone.
				if(SparkManager.getChatManager().getChatContainer().getBufferlist().contains(TabButton.this))
				{
					for(TabButton button:SparkManager.getChatManager().getChatContainer().getBufferlist())
					{
						button.setHighlighted(false);
					}
				// The flag is set directly, so the background switches to the selected image while
				// the frame keeps showing its current room.
				TabButton.this.selected=true;
                 closelabel.setVisible(true);
			}
		}
			public void mouseExited(MouseEvent evt)
			{
				
			}
			public void mouseClicked(MouseEvent evt)
			{
				
			}
		});
		closelabel.addMouseListener(new MouseListener(){

			public void mouseClicked(MouseEvent evt)
			{
                // Closing goes through closeChatRoom so a closing listener can refuse and keep the
                // tab.
                closeChatRoom();
			}
			public void mouseEntered(MouseEvent evt)
			{
				// The close icon changes on hover on Windows; elsewhere it keeps the white image.
				if(Spark.isWindows()){
				closelabel.setIcon(SparkRes.getImageIcon("CLOSE_DARK_X_IMAGE"));}
			}
			public void mouseExited(MouseEvent evt)
			{
				if(Spark.isWindows()){
				closelabel.setIcon(SparkRes.getImageIcon("CLOSE_WHITE_X_IMAGE"));
				}
			}
			public void mousePressed(MouseEvent evt)
			{
				
			}
			public void mouseReleased(MouseEvent evt)
			{
				
			}
			});
	// Height is fixed at 25; only the width depends on the title.
	this.setPreferredSize(new Dimension(width,25));
	this.setBorder(null);
}
	

	/**
	 * Removes a button from whichever list holds it, closes the tab and refills the title bar. The
	 * first overflow button takes the freed slot, and when a visible button was closed the last
	 * visible button ends up selected; closing an overflow button leaves the selection alone.
	 */
	public void removebutton(TabButton tabbutton)
	{
		// Recorded before any list changes, because the final selection step needs to know which
		// list held the button.
		boolean overflow=SparkManager.getChatManager().getChatContainer().getBufferlist().contains(tabbutton);
		if(overflow)
        {
        	SparkManager.getChatManager().getChatContainer().getBufferlist().remove(tabbutton);
        	if(tabbutton.getComponent() instanceof ChatRoomImpl)
        	{
        		List list=tabbutton.getComponent().getLabelList();
        		// removeAll with the list itself empties the room's label list.
        		list.removeAll(list);
        	}
        	SparkManager.getChatManager().getChatContainer().getMoreRoomButton().additem(SparkManager.getChatManager().getChatContainer().getBufferlist());
        	SparkManager.getChatManager().getChatContainer().close(this.getSparkTab());
        	// With the overflow list now empty the more-rooms button has nothing to offer and is
        	// hidden.
        	if(SparkManager.getChatManager().getChatContainer().getBufferlist().size()==0)
        	{
        		SparkManager.getChatManager().getChatContainer().getMoreRoomButton().setVisible(false);
        	}
        }
        else
        {
        	// Every visible button is taken off the title pane first; addbuttontotitle later lays
        	// out the updated list again.
        	for(TabButton tab:SparkManager.getChatManager().getChatContainer().getButtonlist())
        	{
        		this.getTitlePane().remove(tab);
        	}
        	SparkManager.getChatManager().getChatContainer().getButtonlist().remove(tabbutton);
        	if(tabbutton.getComponent() instanceof ChatRoomImpl)
        	{
        		List list=tabbutton.getComponent().getLabelList();
        		list.removeAll(list);
        	}
        	SparkManager.getChatManager().getChatContainer().close(this.getSparkTab());
        	// With exactly one overflow button left, it is promoted and the overflow list becomes
        	// empty, so the more-rooms button is hidden.
        	if(SparkManager.getChatManager().getChatContainer().getBufferlist().size()==1)
        	{
        		SparkManager.getChatManager().getChatContainer().getButtonlist().add(SparkManager.getChatManager().getChatContainer().getBufferlist().get(0));
        		SparkManager.getChatManager().getChatContainer().getBufferlist().remove(0);
        		SparkManager.getChatManager().getChatContainer().getMoreRoomButton().addItem(SparkManager.getChatManager().getChatContainer().getBufferlist());
        		SparkManager.getChatManager().getChatContainer().getMoreRoomButton().setVisible(false);
        	}
        	else if(SparkManager.getChatManager().getChatContainer().getBufferlist().size()>1)
        	{
        		// With several overflow buttons, only the first is promoted and the rest stay
        		// listed in the more-rooms menu.
        		SparkManager.getChatManager().getChatContainer().getButtonlist().add(SparkManager.getChatManager().getChatContainer().getBufferlist().get(0));
        		SparkManager.getChatManager().getChatContainer().getBufferlist().remove(0);
        		SparkManager.getChatManager().getChatContainer().getMoreRoomButton().addItem(SparkManager.getChatManager().getChatContainer().getBufferlist());
        	}
        	
        }
        SparkManager.getChatManager().getChatContainer().addbuttontotitle();
        // Selects the last visible button; for example closing B from A, B, C with D in overflow
        // leaves A, C, D and selects D.
        if(!overflow&&SparkManager.getChatManager().getChatContainer().getButtonlist().size()>0)
        {
        	SparkManager.getChatManager().getChatContainer().getButtonlist().get(SparkManager.getChatManager().getChatContainer().getButtonlist().size()-1).setSelected(true);
        }
        this.getTitlePane().repaint();
	 
	}
	/**
	 * Titles of up to 2 characters get 70; longer ones grow about 11 per character and reach the
	 * 110 cap at 6 characters (length 5 gives 105, length 6 would give 116).
	 */
	public int getTabWidth(int length)
	{
		if(length>2)
		{
		    if((length-2)*10+70+length>110)
		    {
		    	return 110;
		    }
		    else
		    {
			    return (length-2)*10+70+length;
		    }
		}
		else
		{
			return 70;
		}
	}

	public String getTabTitle()
	{
		return this.textlabel.getText().trim();
	}
	/**
	 * Overrides JButton's setSelected without calling super, so the button model's selection is
	 * untouched; besides the flag and close label, it also makes this button's room the frame's
	 * content pane.
	 */
	@Override
	public void setSelected(boolean selected)
	{
		this.selected=selected;
		closelabel.setVisible(selected);
		getFrame().setContentPane(getComponent());
	}
	/**
	 * Same visual change as setSelected but leaves the frame's content pane alone.
	 */
	public void setHighlighted(boolean selected)
	{
		this.selected=selected;
		closelabel.setVisible(selected);
	}
	public ChatRoom getComponent()
	{
		return component;
	}
	public JFrame getFrame()
	{
		return frame;
	}
	public SparkTab getSparkTab()
	{
		return tab;
	}
	public JLabel getTextLabel()
	{
		return textlabel;
	}
	public void setTitleColor(Color color)
	{
		this.textlabel.setForeground(color);
		this.textlabel.validate();
		this.textlabel.repaint();
		// Lets the more-rooms button update its icon whenever a title colour changes.
		SparkManager.getChatManager().getChatContainer().getMoreRoomButton().updateBlinking();
	}
	public  void setTabTitle(String title)
	{
		// A width of exactly 110 means the title hit the cap in getTabWidth, so titles over 7
		// characters are cut to 7 plus "...". getWidth is the laid-out width, so before layout it
		// is 0 and nothing is cut.
		if(this.getWidth()==110)
		{
			if(title.length()>7){
				this.textlabel.setText(title.substring(0,7)+"...");
		    }
			else{
		this.textlabel.setText(title);
		    }
		}
		else{
			this.textlabel.setText(title);
		}
		
	}
	/**
	 * Works only on a button built with a non-null icon, since that is the only case in which
	 * iconlabel is created.
	 */
	public void setTabIcon(Icon icon)
	{
		this.iconlabel.setIcon(icon);
	}
	/**
	 * Rebuilds the font with the same name and size, changing just the style between bold and
	 * plain.
	 */
	public void setTitleBold(boolean boldFont)
	{
		Font f = this.textlabel.getFont();
        Font f2;
        if (boldFont) {
            f2 = new Font(f.getFontName(), Font.BOLD, f.getSize());
        }
        else {
            f2 = new Font(f.getFontName(), Font.PLAIN, f.getSize());
        }
        this.textlabel.setFont(f2);
        this.textlabel.validate();
        this.textlabel.repaint();
	}
	public void setTabFont(Font font)
	{
		this.textlabel.setFont(font);
		this.textlabel.validate();
		this.textlabel.repaint();
	}
	/**
	 * Returns this class's own flag, not the button model's selected state.
	 */
	public boolean getSelected()
	{
		return selected;
	}

	public JPanel getTitlePane()
	{
		return titlepane;
	}
	 /**
	  * Returns true and removes the button only when the room's closing listeners report success;
	  * otherwise the tab stays and false is returned.
	  */
	 public boolean closeChatRoom() {
       
        boolean successfulClosed = getComponent().fireClosingListener();
            if (successfulClosed) {
               removebutton(this);
               return true;
            }
        return false;
    }
	
	
}
