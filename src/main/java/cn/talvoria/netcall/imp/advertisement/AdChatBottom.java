/*
 * Shows a text ad line under the chat send field, taken from the chat-bottom list in AdXML. The
 * constructor shows one entry, adds the label and attaches a hover listener that underlines it.
 * loadAd shows the entry at the shared index without moving it, while updateAd shows it and then
 * advances. The index is static, so every instance steps through one common position.
 */
package cn.talvoria.netcall.imp.advertisement;

import cn.talvoria.netcall.advertisement.AdXML;
import cn.talvoria.netcall.advertisement.Advertisement;
import cn.talvoria.netcall.advertisement.AdvertisementPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import org.jivesoftware.spark.util.GraphicUtils;

/**
 * AdChatBottom will be displayed in the bottom of the chatting window.
 * It will display ad's of the bottom.
 * 
 */
public class AdChatBottom extends AdvertisementPanel {
    private List<Advertisement> adList;
    private static int adNum = 0;
    private Image backgroundImage;
    private Advertisement ad;

    /**
     * Create a new AdChatBottom.
     */
    public AdChatBottom() {

    	 // The returned instance is unused; the call runs before the list is read from the static
    	 // getter.
    	 AdXML.getInstance();
         adList=AdXML.getAdChatBottomList();
         loadAd();
        
        getAdLabel().setForeground(Color.BLUE);
        add(getAdLabel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
        
        // The text is captured once, after loadAd has run, and mouse exit restores it, so hovering
        // swaps between this text and its underlined form.
        final String labelText = getAdLabel().getText();
        getAdLabel().addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
            	getAdLabel().setCursor(GraphicUtils.HAND_CURSOR);
            	getAdLabel().setText("<html><u>" + labelText + "</u></html>");
            }

            public void mouseExited(MouseEvent e) {
            	getAdLabel().setCursor(
                        GraphicUtils.DEFAULT_CURSOR);
            	getAdLabel().setText(labelText);
            }
        });
    }

   
    /**
     * Fill the Ad into the ChatBottom
     */
    public void fillChatBottomAd(Advertisement ad) {
        // Every ad gets the same fixed label and tooltip text; the ad itself is passed on to
        // fillAd.
        getAdLabel().setText("示例工程项目管理软件, 工程行业第一品牌");
        getAdLabel()
            .setToolTipText("示例工程项目管理软件, 工程行业第一品牌");
       
        fillAd(ad);
        
    }
    
    /**
     * Load Ad
     */
    public void loadAd()
    {
    	if(adList.size()==0){   		
    		return;
    	}
        // If the shared index is already past the end, for example 3 with three ads, it is reset
        // to 0 and the first ad is shown.
        if(adList.size()>adNum){
           fillChatBottomAd(adList.get(adNum));
        }
        else{           
            adNum=0;
            fillChatBottomAd(adList.get(adNum));
        }
    }

    @Override
    public void updateAd() {
    	 if(adList.size()==0)
         {
         	return;
         }
         // This shows the index, then advances. On wrap it shows item 0 and advances, so with
         // two ads the order is 0, 1, 0, 1.
         if(adList.size()>adNum){
            fillChatBottomAd(adList.get(adNum));
            adNum++;
         }
         else{           
             adNum=0;
             fillChatBottomAd(adList.get(adNum));
             adNum++;
         }
    	
    }
}
