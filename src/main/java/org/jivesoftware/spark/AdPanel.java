package org.jivesoftware.spark;

import cn.talvoria.netcall.advertisement.AdvertisementManager;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPanel;

import org.jivesoftware.spark.util.SwingWorker;

/**
 * Panel that shows the chat-bottom advertisement component from AdvertisementManager.
 */
public class AdPanel extends JPanel {
    private JPanel adChatBottom = new JPanel();

    public AdPanel() {
        // The ad component is fetched inside the worker and added on the event thread in
        // finished(). On any exception the trace is printed, false is returned and the panel stays
        // empty.
        SwingWorker swingWorker = new SwingWorker() {
            @Override
            public Object construct() {
                try {
                    // Replaces the placeholder panel only when the fetch succeeds.
                    adChatBottom = AdvertisementManager.getInstance().getAdChatBottom();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void finished() {
                if (Boolean.TRUE.equals(get())) {
                    add(adChatBottom,
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(0, 0, 0, 10), 0, 0));
                    revalidate();
                }
            }
        };
        swingWorker.start();
    }
}
