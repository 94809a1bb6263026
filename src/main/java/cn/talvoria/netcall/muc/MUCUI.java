/*
 * A plugin that, once initialized, adds one group tab holding a ChinaGroupUI and rebuilds that
 * tab's group list whenever the connection reconnects. initialize replaces any instance
 * getInstance created earlier, so getInstance gives the plugin-loaded one afterwards.
 */
package cn.talvoria.netcall.muc;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;

/**
 * The group part of the client: after login it builds the one ChinaGroupUI and shows it as the
 * workspace's group tab.
 */
public class MUCUI implements Plugin {
	private static MUCUI instance;

	private ChinaGroupUI chinaGroupUI;

	public static synchronized MUCUI getInstance() {
		if (instance == null) {
			instance = new MUCUI();
		}
		return instance;
	}

	/**
	 * Run once by the plugin loader; this instance is the one getInstance() gives from then on.
	 */
	public void initialize() {
		// Locks the class as getInstance does, so a concurrent getInstance sees either the old
		// instance or this one.
		synchronized (MUCUI.class) {
			instance = this;
		}
		chinaGroupUI = new ChinaGroupUI();
		SparkManager.getWorkspace().getWorkspacePane().addTab("群", SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE"),
				chinaGroupUI);
		// after a reconnection the old rooms go and the groups are listed and joined again, as at login
		SparkManager.getConnection().addConnectionListener(new AbstractConnectionListener() {
			public void reconnectionSuccessful() {
				// Connection callbacks arrive off the event thread, and the rebuild changes Swing
				// components, so it is queued onto that thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Map<String, GroupChatRoom> rooms = ChinaGroupManager.getInstance().getCachedChinaGroups();
						// Iterates a copy of the values so the cached map is not walked while
						// rooms are taken down; the map itself is cleared afterwards.
						for (GroupChatRoom room : new ArrayList<GroupChatRoom>(rooms.values())) {
							SparkManager.getChatManager().getChatContainer().removeChinaGroupRoom(room);
							room.getMultiUserChat().removeAllConnectionListeners();
						}
						rooms.clear();
						chinaGroupUI.removeAllChinaGroupItem();
						chinaGroupUI.buildJoinedGroup();
					}
				});
			}
		});
	}

	public ChinaGroupUI getChinagGroupUI() {
		return chinaGroupUI;
	}

	public void shutdown() {
	}

	public boolean canShutDown() {
		return true;
	}

	public void uninstall() {
	}
}
