// Stand-in for the storage-space info of the customised Smack 3.2.1 RoomInfo (not the real product):
// the room's file space as the group service tells it in the room's disco#info (see RoomInfo).
package org.jivesoftware.smackx.muc;

public class SpaceInfo {
	private final String spaceID;
	private final boolean spaceUse;
	private final long singleFilesize;

	SpaceInfo(String spaceID, boolean spaceUse, long singleFilesize) {
		this.spaceID = spaceID;
		this.spaceUse = spaceUse;
		this.singleFilesize = singleFilesize;
	}

	/** Whether the room's file space is switched on. */
	public boolean isSpaceUse() {
		return spaceUse;
	}

	/** The storage-space id, "" if the room has none. */
	public String getSpaceID() {
		return spaceID;
	}

	/** The largest file, in bytes, that may be put into the space. */
	public long getSingleFilesize() {
		return singleFilesize;
	}
}
