// Stand-in for the customised Smack 3.2.1 RoomInfo (not the real product): takes the place of the jar's
// class of the same name; read from the room's disco#info form, with the custom fields of the group
// service (ng#roominfo_useroffline, ng#roominfo_usingstatus, ng#roominfo_spaceid, ng#roominfo_spaceuse,
// ng#roominfo_singlefilesize; see stub.xmpp.GroupService).
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.packet.DiscoverInfo;

public class RoomInfo {
	private final int occupantsCount;
	private final String userOfflineDate;
	private final String usingStatus;
	private final SpaceInfo spaceInfo;

	RoomInfo(DiscoverInfo info) {
		Form form = Form.getFormFrom(info);
		String occupants = value(form, "muc#roominfo_occupants");
		occupantsCount = occupants == null ? -1 : Integer.parseInt(occupants.trim());
		userOfflineDate = valueOrEmpty(form, "ng#roominfo_useroffline");
		usingStatus = valueOrEmpty(form, "ng#roominfo_usingstatus");
		String fileSize = value(form, "ng#roominfo_singlefilesize");
		spaceInfo = new SpaceInfo(valueOrEmpty(form, "ng#roominfo_spaceid"),
				"true".equals(value(form, "ng#roominfo_spaceuse")),
				fileSize == null || fileSize.trim().isEmpty() ? 0 : Long.parseLong(fileSize.trim()));
	}

	private static String value(Form form, String variable) {
		FormField field = form == null ? null : form.getField(variable);
		return field != null && field.getValues().hasNext() ? field.getValues().next() : null;
	}

	private static String valueOrEmpty(Form form, String variable) {
		String value = value(form, variable);
		return value == null ? "" : value;
	}

	/** -1 when the room does not tell. */
	public int getOccupantsCount() {
		return occupantsCount;
	}

	/** The asking user's last time out of the room, yyyyMMdd'T'HH:mm:ss (UTC), "" if none. */
	public String getUserOfflineDate() {
		return userOfflineDate;
	}

	/** "opened" or "closed" ("" if the room does not tell). */
	public String getUsingStatus() {
		return usingStatus;
	}

	public SpaceInfo getSpaceInfo() {
		return spaceInfo;
	}
}
