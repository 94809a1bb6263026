// Stand-in for the maker's IM server core (not the real product): display name of a local user's JID.
package org.jivesoftware.openfire.user;

import org.xmpp.packet.JID;

public class UserNameManager {
	public static String getUserName(JID jid) throws UserNotFoundException {
		User user = UserManager.getInstance().getUser(jid.getNode());
		String name = user.getName();
		return name == null || name.isEmpty() ? user.getUsername() : name;
	}
}
