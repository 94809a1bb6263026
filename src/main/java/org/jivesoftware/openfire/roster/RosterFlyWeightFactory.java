/*
 * Hands out one RosterItemShare per JID string from a process-wide cache, so every caller asking
 * for the same contact gets the same object. The single instance owns the cache and a lock.
 * factory() looks the item up, and on a miss builds it with the user's name as nickname,
 * subscription both, no pending ask or receive state and no groups, then caches it.
 * removeShareItem() evicts an entry so the next factory() call rebuilds it.
 */
package org.jivesoftware.openfire.roster;

import org.jivesoftware.openfire.user.UserNameManager;
import org.jivesoftware.openfire.user.UserNotFoundException;
import org.jivesoftware.util.cache.Cache;
import org.jivesoftware.util.cache.CacheFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;

public class RosterFlyWeightFactory {
	private static final Logger Log = LoggerFactory.getLogger(RosterFlyWeightFactory.class);
	private Cache<String, RosterItem> allRosterItems;
	private static RosterFlyWeightFactory instance = new RosterFlyWeightFactory();
	private Object lock = new Object();

	private RosterFlyWeightFactory() {
		allRosterItems = CacheFactory.createCache("All RosterItem");
		allRosterItems.setMaxCacheSize(1024000);
	}

	public static RosterFlyWeightFactory getInstance() {
		return instance;
	}

	/**
	 * Returns null when the user lookup throws UserNotFoundException; nothing is cached then, so a
	 * later call retries the lookup.
	 */
	public RosterItem factory(String jid) {
		RosterItem rosterItem = null;

		// Holding the lock across get, build and put keeps two threads from each creating and
		// caching their own item for the same JID.
		synchronized (lock) {
			rosterItem = allRosterItems.get(jid);
			if (rosterItem == null) {
				JID itemJID = new JID(jid);
				try {
					String nickname = UserNameManager.getUserName(itemJID);
					rosterItem = new RosterItemShare(itemJID, RosterItem.SUB_BOTH, RosterItem.ASK_NONE, RosterItem.RECV_NONE, nickname, null);
					allRosterItems.put(jid, rosterItem);
				} catch (UserNotFoundException e) {
					Log.error("RosterFlyWeight factory :user jid " + jid + " is no exist");
				}
			}
		}

		return rosterItem;

	}

	public void removeShareItem(String jid) {
		allRosterItems.remove(jid);
	}

}
