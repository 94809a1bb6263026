/*
 * Fetches users' vCards from the server once per bare JID and keeps them in a thread-safe map for
 * the rest of the run. Nothing is ever removed, so later changes on the server are not seen. The
 * profile dialog builds on the same lookup.
 */
package org.jivesoftware.spark;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.spark.ui.VCardPanel;
import org.jivesoftware.spark.util.log.Log;

/**
 * Loads and caches the vCards of users by bare JID.
 */
public class VCardManager {

	private final Map<String, VCard> vcards = new ConcurrentHashMap<String, VCard>();

	/**
	 * @return the user's vCard; an empty vCard when the server has none or did not answer.
	 */
	public VCard getVCard(String jid) {
		// Keys are bare JIDs, so alice@host/pc and alice@host share one entry.
		String bareJID = StringUtils.parseBareAddress(jid);
		VCard vcard = vcards.get(bareJID);
		if (vcard == null) {
			vcard = new VCard();
			try {
				vcard.load(SparkManager.getConnection(), bareJID);
			}
			catch (XMPPException e) {
				Log.warning("No vCard for " + bareJID + ": " + e.getMessage());
				// A fresh vCard replaces the one the failed load may have partly filled. It is
				// cached too, so a missing vCard is not asked for again.
				vcard = new VCard();
			}
			vcards.put(bareJID, vcard);
		}
		return vcard;
	}

	public void viewProfile(String jid, JComponent parent) {
		VCardPanel panel = new VCardPanel(jid, getVCard(jid));
		JOptionPane.showMessageDialog(parent, panel, "个人资料", JOptionPane.PLAIN_MESSAGE);
	}
}
