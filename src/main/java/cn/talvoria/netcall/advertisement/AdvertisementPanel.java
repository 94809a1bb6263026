/*
 * Transparent panel with a clickable label: a single click on the label opens the current
 * advertisement's URL in the browser, and the cursor turns to a hand while hovering. The
 * advertisement shown is swapped through setAd, fillAd or updateAd.
 */
package cn.talvoria.netcall.advertisement;

import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.spark.util.BrowserLauncher;
import org.jivesoftware.spark.util.GraphicUtils;

public class AdvertisementPanel extends JPanel implements UpdateAble {
    private Advertisement ad ;
    private JLabel adLabel ;
    private Image backgroundImage;
    public AdvertisementPanel(){
        adLabel=new JLabel();
        this.setOpaque(false);
        this.setLayout(new GridBagLayout());
        adLabel.setBorder(null);
        adLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent mouseEvent) {
                // Only single clicks act, and nothing happens while no ad or ad URL is set.
                if (mouseEvent.getClickCount()==1) {
                    try {
                        if(null!=ad&&null!=ad.getURL()){
                            BrowserLauncher.openURL(ad.getURL());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void mouseEntered(MouseEvent e) {
                adLabel.setCursor(GraphicUtils.HAND_CURSOR);
            }

            public void mouseExited(MouseEvent e) {
                adLabel.setCursor(GraphicUtils.DEFAULT_CURSOR);
            }
        });
    }

    public void fillAd(Advertisement ad){
        setAd(ad);
        // Invalidating and then validating forces the layout to be recomputed after the ad
        // changes.
        this.invalidate();
        this.validate();
    }

    public JLabel getAdLabel(){
        return adLabel;
    }

    public void updateAd(Advertisement ad) {
        setAd(ad);
    }

    /**
     * Takes whatever getAdFromServer returns, which here is null, so this clears the ad.
     */
    public void updateAd() {
        ad=getAdFromServer();
        updateAd(ad);
    }

    public void setAd(Advertisement ad) {
        this.ad = ad;
    }

    public Advertisement getAd() {
        return ad;
    }

    public Advertisement getAdFromServer(){

        return null;
    }
}
