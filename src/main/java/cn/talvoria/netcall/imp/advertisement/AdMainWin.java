package cn.talvoria.netcall.imp.advertisement;

import cn.talvoria.netcall.advertisement.AdXML;
import cn.talvoria.netcall.advertisement.Advertisement;
import cn.talvoria.netcall.advertisement.AdvertisementPanel;

import com.sun.media.Log;

import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;

import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * AdMainWin will be displayed in the top of the main window.
 * It will display ad's of the top
 * 
 */
public class AdMainWin extends AdvertisementPanel {
	List<Advertisement> adList;
	private JLabel imageLabel;
	private Image backgroundImage;
	private Advertisement ad;

	/**
	 * This is static, so the rotation position is shared by every AdMainWin.
	 */
	private static int adNum = 0;

	/**
	 * Create a new AdMainWin.
	 */
	public AdMainWin() {		

		AdXML.getInstance();
		adList = AdXML.getAdMainWinList();		
		
		imageLabel = new JLabel();

		loadAd();
		
		// no icon is set when no matching ad was found
		if (getAdLabel().getIcon() != null) {
			Log.warning("getadLabel: " + getAdLabel().getIcon().getIconHeight());
		}
		add(getAdLabel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
	
	
	}

	
	/**
	 * Fill the Ad into the MainWin
	 */
	public void fillMainWinAd(Advertisement ad) {
		if (null==ad.getImageIcon()) return;
		getAdLabel().setIcon(ad.getImageIcon());

		fillAd(ad);

	}
	
	/**
	 * Load Ad
	 */
	public void loadAd(){
		// With no stored product name, nothing is shown. Private login picks the ad whose title
		// matches the name. Public login uses index 1, and shows nothing when there is no second ad.
		if(adList.size()==0){	             
            return;
        }
        String productname = SettingsManager.getLocalPreferences().getKeyValue("productname");
       
        if(productname!=null)
        {
        	 if(!(SettingsManager.getLocalPreferences().isPublicLogin()))
     		{
     		 for(int i=0;i<adList.size();i++){
     			 // The title is compared case-sensitively with the lowercased name, so only
     			 // lowercase titles can match.
     			 if(adList.get(i).getTitle().equals(productname.toLowerCase())){
                   fillMainWinAd(adList.get(i));
                   return;
     			 }

     		 }
     		
     		 
     		}
     		else if(adList.size()>1)
     		{
     			fillMainWinAd(adList.get(1));
     		}
	 	}
	}

	@Override
	public void updateAd() {
		// The rotation ignores the product name and cycles through every ad in order.
		if (adList.size() == 0) {
			return;
		}
		if (adList.size() > adNum) {
			fillMainWinAd(adList.get(adNum));
			adNum++;
		} else {
			adNum = 0;
			fillMainWinAd(adList.get(adNum));
			adNum++;
		}

	}

	public List<Advertisement> getAdlist() {
		return adList;
	}
}
