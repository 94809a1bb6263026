package cn.talvoria.netcall.imp.advertisement;

import cn.talvoria.netcall.advertisement.AdXML;
import cn.talvoria.netcall.advertisement.Advertisement;
import cn.talvoria.netcall.advertisement.AdvertisementPanel;

import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.util.List;

/**
 * AdChatTop will be displayed in the Top of the chatting window.
 * It will display ad's of the top
 * 
 */
public class AdChatTop extends AdvertisementPanel {

    private List<Advertisement> adList;
    /**
     * This is static, so the rotation position is shared across all AdChatTop instances.
     */
    private static int adNum = 0;
    private Image backgroundImage;

    /**
     * Create a new AdChatTop.
     */
    public AdChatTop() {

    	AdXML.getInstance();
    	adList=AdXML.getAdChatTopList();
         loadAd();
   
        add(getAdLabel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(1, 0, 1, 6), 0, 0));

        
    }

    /**
     * Fill the Ad into the ChatTop
     */
    public void fillChatTopAd(Advertisement ad) {    	
        // An ad without an image is skipped entirely. The label keeps its previous icon and fillAd
        // is not called.
        if (null==ad.getImageIcon()) return;
        getAdLabel().setIcon(ad.getImageIcon());
        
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
        if(adList.size()>adNum){
          fillChatTopAd(adList.get(adNum));
        }
        else{           
            adNum=0;
            fillChatTopAd(adList.get(adNum));
        }

    }

    @Override
    public void updateAd() {
    	System.out.println("updateAd");
        if(adList.size()==0)
        {
        	return;
        }
        // This is the same rotation as the chat bottom. With three ads it shows 0, 1, 2, 0, 1,
        // 2, 0.
        if(adList.size()>adNum){
        	fillChatTopAd(adList.get(adNum));
           adNum++;
        }
        else{           
            adNum=0;
            fillChatTopAd(adList.get(adNum));
            adNum++;
        }

    }



}
