/*
 * Process-wide singleton that hands out fresh advertisement panels for the main window and for the
 * top and bottom of the chat window.
 */
package cn.talvoria.netcall.advertisement;

import cn.talvoria.netcall.imp.advertisement.AdChatBottom;
import cn.talvoria.netcall.imp.advertisement.AdChatTop;
import cn.talvoria.netcall.imp.advertisement.AdMainWin;

import javax.swing.JPanel;

public class AdvertisementManager {
    private JPanel adMainWin;
    private JPanel adChatTop;
    private JPanel adChatBottom;
    private static AdvertisementManager singleton;
    private static final Object LOCK = new Object();

    private AdvertisementManager() {

    }

    public static AdvertisementManager getInstance() {
        // Creation happens under LOCK, so concurrent first calls still share one instance.
        synchronized (LOCK) {
            if (null == singleton) {
                singleton = new AdvertisementManager();
                return singleton;
            } else {
                return singleton;
            }
        }
    }

    /**
     * Each call builds a new panel; nothing is cached in the fields.
     */
    public AdMainWin getAdMainWin() {
        return new AdMainWin();
    }

    public AdChatTop getAdChatTop() {
        return new AdChatTop();
    }

    public AdChatBottom getAdChatBottom() {
        return new AdChatBottom();
    }


}
