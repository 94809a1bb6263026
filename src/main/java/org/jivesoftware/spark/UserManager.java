/*
 * Works out display names: the own user's from their cached vCard, and other users' from the
 * roster, their vCard or the node of their JID. Every lookup goes through SparkManager, so it
 * needs a connected session. The first vCard lookup for a JID may wait on the server; later ones
 * come from VCardManager's cache.
 */
package org.jivesoftware.spark;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.spark.util.ModelUtil;

/**
 * Names of the logged-in user and of other users.
 */
public class UserManager {

	/**
	 * @return the user's own nickname: the vCard nickname, else the real name, else the username.
	 */
	public String getNickname() {
		// getVCard returns an empty vCard rather than null when none exists, so the checks below
		// need no null test.
		VCard vcard = SparkManager.getVCardManager().getVCard(SparkManager.getSessionManager().getBareAddress());
		if (ModelUtil.hasLength(vcard.getNickName())) {
			return vcard.getNickName();
		}
		return getUserName();
	}

	/**
	 * @return the user's own real name from the vCard (last name first), else the username.
	 */
	public String getUserName() {
		VCard vcard = SparkManager.getVCardManager().getVCard(SparkManager.getSessionManager().getBareAddress());
		// The parts are joined with no space: last name Lee and first name Tom give "LeeTom". With
		// both missing the name is empty and the session username is used.
		String name = (vcard.getLastName() == null ? "" : vcard.getLastName())
				+ (vcard.getFirstName() == null ? "" : vcard.getFirstName());
		return ModelUtil.hasLength(name) ? name : SparkManager.getSessionManager().getUsername();
	}

	/**
	 * @return the name the roster gives the contact, else the unescaped node of the JID; never null.
	 */
	public String getUserNicknameFromJID(String jid) {
		String bareJID = StringUtils.parseBareAddress(jid);
		// Roster lookups are by bare JID, so any resource is stripped first.
		RosterEntry entry = SparkManager.getConnection().getRoster().getEntry(bareJID);
		if (entry != null && ModelUtil.hasLength(entry.getName())) {
			return entry.getName();
		}
		// Example: alice@host/pc with no roster name gives "alice".
		return StringUtils.unescapeNode(StringUtils.parseName(bareJID));
	}

	/**
	 * Like getUserNicknameFromJID, but a user who is not in the roster is named by the vCard nickname
	 * when there is one.
	 */
	public String getUserNicknameFromJIDNew(String jid) {
		String bareJID = StringUtils.parseBareAddress(jid);
		// The vCard is fetched only for users outside the roster; a roster user keeps the roster
		// name or node as before.
		if (SparkManager.getConnection().getRoster().getEntry(bareJID) == null) {
			String nickname = SparkManager.getVCardManager().getVCard(bareJID).getNickName();
			if (ModelUtil.hasLength(nickname)) {
				return nickname;
			}
		}
		return getUserNicknameFromJID(bareJID);
	}

	/**
	 * Unescapes the node part (XEP-0106) and keeps the rest, e.g. "tom\20lee@host" gives
	 * "tom lee@host".
	 */
	public static String unescapeJID(String jid) {
		if (jid == null) {
			return null;
		}
		String node = StringUtils.parseName(jid);
		// The substring keeps everything after the raw node, such as "@host/pc", unchanged.
		return StringUtils.unescapeNode(node) + jid.substring(node.length());
	}
}
