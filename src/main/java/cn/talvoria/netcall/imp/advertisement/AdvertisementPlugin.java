/*
 * Asks the server for the user's product name at startup and saves it in local preferences. It
 * then adds a bottom bar to the workspace whose background is the main-window ad image chosen by
 * that name. initialize must store the name before initAdMainWin reads it back. initAdChatTop and
 * initAdChatBottom register listeners that put the shared chat ad panels into rooms, but
 * initialize does not call them.
 */
package cn.talvoria.netcall.imp.advertisement;

import cn.talvoria.netcall.advertisement.AdXML;
import cn.talvoria.netcall.advertisement.Advertisement;
import cn.talvoria.netcall.advertisement.AdvertisementManager;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomListenerAdapter;
import org.jivesoftware.spark.ui.RoundButton;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class AdvertisementPlugin implements Plugin {
    
    /**
     * These panels come from AdvertisementManager; each one is a single Swing component shared by
     * every chat room it is added to.
     */
    AdMainWin adMainWin;
    AdChatTop adChatTop;
    AdChatBottom adChatBottom;
    
    Workspace workspace;
    ChatRoom chatRoom;
    
    public void initialize()
    {
    	AdXML.getInstance();

		// 向服务器发送说我用的什么产品
    	ProductNameIQ productnameIQ = new ProductNameIQ();
		String name = "";
		productnameIQ.setName(name);
		// The query goes as a SET from the logged-in user to the server's service name.
		productnameIQ.setFrom(SparkManager.getConnection().getUser());
		productnameIQ.setTo(SparkManager.getConnection().getServiceName());
		productnameIQ.setType(IQ.Type.SET);

		// The collector is created before sending and filters on the query's packet ID, so a quick
		// reply is not missed and only the matching answer is taken.
		PacketCollector productnameCollector = SparkManager
				.getConnection().createPacketCollector(
						new PacketIDFilter(productnameIQ
								.getPacketID()));

		SparkManager.getConnection().sendPacket(productnameIQ);

		// Wait up to 5 seconds for a result.
		Packet result = productnameCollector.nextResult(5000L);
		// Cancelling detaches the collector from the connection once the wait ends, whether or not
		// a reply came.
		productnameCollector.cancel();

		if (result == null) {
			// no reply in time: the name stored before is kept
		} else if (("noselectedproductname").equals(result.getFrom())) {
			// The product name comes in the reply's from attribute: a reply from
			// noselectedproductname stores i6, and a reply from any other address, say x, stores
			// x.
			SettingsManager.getLocalPreferences().setKeyValue(
					"productname", "i6");
		} else {
			SettingsManager.getLocalPreferences().setKeyValue(
					"productname", result.getFrom());
		}
    	
    	// This runs after the name is stored, so the bar uses the value just saved, or the one
    	// kept from before when no reply came.
    	initAdMainWin();
    }
    
     public void initAdMainWin()
    {
    	 adMainWin=AdvertisementManager.getInstance().getAdMainWin();

    	 String productname = SettingsManager.getLocalPreferences().getKeyValue("productname");
    	
    	 ImageIcon icon=null;
 	 	
 	 	if(productname!=null)
 	 	{
 	 		// This uses the same selection as AdMainWin.loadAd. Public login takes index 1 when
 	 		// there is one, and with no match the icon stays null and the panel paints nothing.
 	 		if(!(SettingsManager.getLocalPreferences().isPublicLogin()))
     		{
 	 			for(int i=0;i<adMainWin.getAdlist().size();i++){
 	 				// Only the stored name is lowercased, not the title: a stored name I6 matches
 	 				// the title i6, but a title I6 never matches.
 	 				if(adMainWin.getAdlist().get(i).getTitle().equals(productname.toLowerCase())){
 	 					icon=adMainWin.getAdlist().get(i).getImageIcon();
 	 					break;

 	 				}
 	 			}
     		}
     		else if(adMainWin.getAdlist().size()>1)
     		{
     			 icon = adMainWin.getAdlist().get(1).getImageIcon();
     		}
 	 	}
 	 	 	
	 
	    AdvertiseDownPanel downpane = new AdvertiseDownPanel(icon);
	
	    workspace = SparkManager.getWorkspace();
	
	    workspace.add(downpane, new GridBagConstraints(0,10, 1,1,0.0,0.0,GridBagConstraints.SOUTH,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
	
	    // Adding a child leaves the workspace layout stale; invalidating, validating and
	    // repainting lays the new bar out and draws it.
	    workspace.invalidate();
	    workspace.validate();
	    workspace.repaint();
    }
 
    /**
     * The bottom bar is a non-opaque panel with a round button and four icon buttons in one row,
     * drawn over the ad image.
     */
    public class AdvertiseDownPanel extends JPanel{
		ImageIcon image=null;
		
		RoundButton rbutton = new RoundButton(
				SparkRes.getImageIcon("Netcall_bottom_round1").getImage(),SparkRes
				.getImageIcon("Netcall_bottom_round2").getImage());
		RolloverButton homebutton =new RolloverButton(SparkRes.getImageIcon("Netcall_bottom_home"));
		RolloverButton setbutton =new RolloverButton(SparkRes.getImageIcon("Netcall_bottom_set"));
		RolloverButton helpbutton =new RolloverButton(SparkRes.getImageIcon("Netcall_bottom_help"));
		RolloverButton messagebutton =new RolloverButton(SparkRes.getImageIcon("Netcall_bottom_message"));
		
		public AdvertiseDownPanel( ImageIcon icon){
			image=icon;
			setOpaque(false);
			homebutton.setToolTipText("示例软件官网");
			setbutton.setToolTipText("系统设置");
			helpbutton.setToolTipText("帮助");
			messagebutton.setToolTipText("消息管理器");
			 setLayout( new GridBagLayout() );
	         // The -70 left inset pulls the round button left past the panel's edge, and the
	         // internal padding of 45 makes it larger than its minimum size.
	         add( rbutton,   new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,-70,2,2), 45, 45) );
			 add(homebutton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0) );
			 add(setbutton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0) );
			 add(helpbutton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0) );
			 add(messagebutton, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0) );
			 
			 homebutton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						
					}
				});
		}
		protected void paintComponent(Graphics g) {
					// no background image when no matching ad was found
					if (image == null) return;
				
					int w = this.getWidth();
			        int h = this.getHeight();
			     
			        // The image is stretched to the panel's current size, so a 100x20 image in a
			        // 300x60 bar is scaled three times in each direction.
			        g.drawImage(image.getImage(), 0, 0, w, h, this );
		}
	}
    
    /**
     * Each room open or activation adds the one shared adChatTop to that room's toolbar at column
     * 5, row 1. An AWT component has only one parent, so activating another room moves the panel
     * there.
     */
    public void initAdChatTop()
    {
    	adChatTop=AdvertisementManager.getInstance().getAdChatTop();
    	
        SparkManager.getChatManager().addChatRoomListener(new ChatRoomListenerAdapter() {
            @Override
            public void chatRoomOpened(ChatRoom room) {
                room.getToolBar().add(adChatTop, new GridBagConstraints(5, 1, 1, 1, 0.0f, 0.0f, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                
            }

            @Override
            public void chatRoomActivated(ChatRoom room) {
                room.getToolBar().add(adChatTop, new GridBagConstraints(5, 1, 1, 1, 0.0f, 0.0f, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                
            }
        });

    }
    
    /**
     * Uses the same pattern for the bottom panel, placing it in row 1 of the room's send field and
     * stretching it across the width.
     */
    public void initAdChatBottom()
    {
    	adChatBottom=AdvertisementManager.getInstance().getAdChatBottom();
    	
        SparkManager.getChatManager().addChatRoomListener(new ChatRoomListenerAdapter() {
            @Override
            public void chatRoomOpened(ChatRoom room) {
               room.getChatAreaSendField().add(adChatBottom,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
              
            }

			@Override
            public void chatRoomActivated(ChatRoom room) {
				room.getChatAreaSendField().add(adChatBottom,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
               
            }
        });

    }
    
    public boolean canShutDown() {
        return false;
    }

    public void shutdown() {
       
    }

    public void uninstall() {
        
    }
    
}
