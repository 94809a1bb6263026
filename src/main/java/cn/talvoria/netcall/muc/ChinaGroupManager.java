/*
 * Holds one static map from room name to GroupChatRoom, shared by every caller through
 * getInstance. Rooms are stored, looked up and removed by the key returned by getRoomname.
 * getCachedChinaGroups returns the map itself, so changes made through it show in the cache.
 */
package cn.talvoria.netcall.muc;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.spark.ui.rooms.GroupChatRoom;

public class ChinaGroupManager {
	
	private static Map<String, GroupChatRoom> chinaGroupMap = new HashMap<String, GroupChatRoom>();
	private static final Object LOCK = new Object();
	private static ChinaGroupManager instance = null;

	public static ChinaGroupManager getInstance() {
		if (null == instance) {
			synchronized (LOCK) {
				instance = new ChinaGroupManager();
			}
			return instance;
		} else {
			return instance;
		}
	}
	private ChinaGroupManager(){
		super();
	}

	public Map<String, GroupChatRoom> getCachedChinaGroups(){
		return chinaGroupMap;
	}
	public void cacheChinaGroup(GroupChatRoom gcr){
		// Caching a second room with the same room name replaces the earlier entry.
		chinaGroupMap.put(gcr.getRoomname(),gcr);
	}
	public GroupChatRoom getCachedChinaGroup(String roomJID){
		return chinaGroupMap.get(roomJID);
	}
	public void removeCachedChinaGroup(String roomJID){
		chinaGroupMap.remove(roomJID);
	}
}
