/*
 * A roster item whose state setters only log an error and leave the inherited values unchanged, so
 * one instance can sit in many rosters without any of them altering it. The only working mutators
 * are addSharedGroup and removeSharedGroup, which edit the inherited sharedGroups set of names.
 * isShared and isOnlyShared are derived from that set and from the personal groups. Each blocked
 * setter throws RosterItemShareModifyException and catches it in the same method, so callers never
 * receive it.
 */
package org.jivesoftware.openfire.roster;

import java.util.List;
import java.util.Set;

import org.jivesoftware.openfire.SharedGroupException;
import org.jivesoftware.openfire.group.Group;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;

/**
 * Class which represents a shared contact in the roster. A shared contact always has the subscription type both;
 * attempts to modify its state are logged and ignored.
 * 
 */
public class RosterItemShare extends RosterItem {

    private static final Logger Log = LoggerFactory.getLogger(RosterItemShare.class);

	/**
	 * Creates an empty shared roster item.
	 */
	public RosterItemShare() {
		super();
	}

	/**
	 * Create a shared roster item.
	 * 
	 * @param jid
	 * @param subStatus
	 * @param askStatus
	 * @param recStatus
	 * @param nickname
	 * @param groups
	 */
	public RosterItemShare(JID jid, SubType subStatus, AskType askStatus, RecvType recStatus, String nickname, List<String> groups) {
		super(jid, subStatus, askStatus, recStatus, nickname, groups);
	}

    // Only SUB_BOTH is accepted; any other value is logged and ignored.
    @Override
    public void setSubStatus(SubType subStatus) {
        // Even SUB_BOTH is not stored; the value only decides whether an error is logged.
        try {
        	if (SUB_BOTH!=subStatus)
        	{
        		throw new RosterItemShareModifyException();
        	}
		} catch (RosterItemShareModifyException e) {
			Log.error("modify RosterItemShare "+getJid()+" SubStatus is not allowed");
		}
    }

    @Override
    public void setAskStatus(AskType askStatus) {
        // Every call logs and returns with the ask status unchanged.
        try {
        	throw new RosterItemShareModifyException();
		} catch (RosterItemShareModifyException e) {
			Log.error("modify RosterItemShare "+getJid()+" AskStatus is not allowed");
		}
    }

    @Override
    public void setRecvStatus(RecvType recvStatus) {
        try {
        	throw new RosterItemShareModifyException();
		} catch (RosterItemShareModifyException e) {
			Log.error("modify RosterItemShare "+getJid()+" RecvStatus is not allowed");
		}
    }

    @Override
    public void setNickname(String nickname) {
        try {
        	throw new RosterItemShareModifyException();
		} catch (RosterItemShareModifyException e) {
			Log.error("modify RosterItemShare "+getJid()+" Nickname is not allowed");
		}
    }

	@Override
	public void setGroups(List<String> groups) throws SharedGroupException {
        try {
        	throw new RosterItemShareModifyException();
		} catch (RosterItemShareModifyException e) {
			Log.error("modify RosterItemShare "+getJid()+" SelfGroups is not allowed");
		}
	}

    @Override
	void setInvisibleSharedGroupsNames(Set<String> groupsNames) {
        try {
        	throw new RosterItemShareModifyException();
		} catch (RosterItemShareModifyException e) {
			Log.error("modify RosterItemShare "+getJid()+" InvisiableShareGroup is not allowed");
		}
    }

    @Override
	public void addSharedGroup(Group sharedGroup) {
		// Only the group's name is kept. The instance cached by RosterFlyWeightFactory is returned
		// to every caller for that JID, so this change is seen by all of them.
		sharedGroups.add(sharedGroup.getName());
    }

    @Override
	public void addInvisibleSharedGroup(Group sharedGroup) {
        try {
        	throw new RosterItemShareModifyException();
		} catch (RosterItemShareModifyException e) {
			Log.error("modify RosterItemShare "+getJid()+" InvisiableShareGroup is not allowed");
		}
    }

    @Override
	public void removeSharedGroup(Group sharedGroup) {
    	// Removes by name, so any Group object with the same name removes the entry.
    	sharedGroups.remove(sharedGroup.getName());
    }

    @Override
    public boolean isShared() {
    	// For example, after addSharedGroup with a group named "A" this is true; after
    	// removeSharedGroup for "A" it is false again.
    	return !sharedGroups.isEmpty();
    }

    @Override
    public boolean isOnlyShared() {
    	// True only when the item is in some shared group and has no personal groups, e.g. in
    	// shared group "A" with an empty groups list.
    	return isShared() && groups.isEmpty();
    }

    @Override
	public void setID(long rosterID) {
        try {
        	throw new RosterItemShareModifyException();
		} catch (RosterItemShareModifyException e) {
			Log.error("modify RosterItemShare "+getJid()+" InvisiableShareGroup is not allowed");
		}
    }

    @Override
	public void setAsCopyOf(org.xmpp.packet.Roster.Item item) throws SharedGroupException {
        try {
        	throw new RosterItemShareModifyException();
		} catch (RosterItemShareModifyException e) {
			Log.error("setAsCopyOf method is not used in RosterItemShare"+getJid());
		}
    }

}
