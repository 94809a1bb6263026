/*
 * For each filtered vote message, reads the vote URL and title from the extension and shows a
 * hidable toaster. The title is the toaster text, and the toaster's custom action opens the URL in
 * a browser.
 */
package cn.talvoria.netcall.vote;

import cn.talvoria.smackx.packet.VoteMessageExtension;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.util.BrowserLauncher;
import org.jivesoftware.sparkimpl.plugin.alerts.SparkToaster;

/**
 * Shows a toaster for incoming vote messages; its action opens the vote URL in the browser.
 */
public class VoteMessageListener implements PacketListener {


	public void processPacket(Packet packet)   {
			
		    // The cast assumes the extension is present, as the AndFilter set up in VoteManager
		    // requires.
		    VoteMessageExtension voteInfo = (VoteMessageExtension)packet.getExtension("vote","ng:x:vote");
		    // Declared final so that the anonymous action below can capture it when the user
		    // clicks.
		    final String url = voteInfo.getVoteURL();
		    SparkToaster toaster = new SparkToaster();
		    toaster.setNotifyShowForever(false);
		    toaster.setDisplayTime(100000) ;
		    toaster.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED)); 
		    toaster.setTitle("投票通知");
		    toaster.setViewLabelString("投票");
			toaster.setHidable(true);
			toaster.setCustomAction(new AbstractAction(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Any URL that is not http or https is ignored, so the click does nothing.
					if (!isWebURL(url)) {
						return;
					}
					try {
						BrowserLauncher.openURL(url);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			});

		    toaster.showToaster(voteInfo.getVoteTitle());
	}

	private static boolean isWebURL(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.trim().toLowerCase(java.util.Locale.ENGLISH);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}
}
