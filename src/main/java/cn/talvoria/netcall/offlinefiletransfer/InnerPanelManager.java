/*
 * Keeps track, per chat room or user JID and per file name, of the panels shown for offline file
 * transfers, so a later cancel can reach every panel for that file. Panels are registered with
 * putPanel, looked up with getPanel and told of a rejection by cancelTransfer. removeTrayFileInfo
 * separately drops the matching offline requests from the system tray's pending messages. A room's
 * entries are removed when its chat room closes.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.netcall.jniwrapper.WrapperOfflineRequestPacket;
import cn.talvoria.netcall.offlinefiletransfer.ui.ReceiveMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoomClosingListener;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;

public class InnerPanelManager {
	
	private static InnerPanelManager instance;
	
	//roomOrUserJIdS : [ fileName1 : [........JPanel] ... ] 
	private Map<String , Map<String , List<JPanel>>> map = new HashMap<String, Map<String , List<JPanel>>>();
	
	/**
	 * Created on the first call and shared by every later caller.
	 */
	public static InnerPanelManager getInstance(){
		if(instance == null){
			instance = new InnerPanelManager();
		}
		return instance;
	}
	
	public void putPanel(final String roomJID , String fileName , JPanel panel) throws ChatRoomNotFoundException{
		Map<String , List<JPanel>> filePanels = null;
		List<JPanel> panels = null;
		if(map.get(roomJID) == null){
			filePanels = new HashMap<String , List<JPanel>>();
			// The closing listener is added only when the room is first seen, so each room gets
			// one. If getChatRoom throws, putPanel exits before the map is changed.
			SparkManager.getChatManager().getChatContainer().getChatRoom(roomJID).addClosingListener(new ChatRoomClosingListener() {

				public void closing() {
					if(map.get(roomJID) != null){
						map.remove(roomJID);
					}
				}
			});
			map.put(roomJID, filePanels);
		}
		filePanels = map.get(roomJID);
		if(filePanels.get(fileName) == null){
			panels = new ArrayList<JPanel>();
			filePanels.put(fileName, panels);
		}
		// A panel already in the list is not added again, so repeated calls for the same panel are
		// harmless.
		if(!filePanels.get(fileName).contains(panel)){
			filePanels.get(fileName).add(panel);			
		}
	}

	/**
	 * Returns the stored list itself, or null when either the room or the file name is unknown.
	 */
	public List<JPanel> getPanel(String roomJID , String fileName){
		Map<String , List<JPanel>> filePanels = null;
		if(map.get(roomJID) != null){
			filePanels = map.get(roomJID);
			if(filePanels.get(fileName) != null){
				return filePanels.get(fileName);
			}
		}
		return null;
	}
	
	public void cancelTransfer(String roomJID , String fileName){
		List<JPanel> panels = getPanel(roomJID, fileName);
		if(panels != null){
			// Every registered panel must be a ReceiveMessage, or the cast throws
			// ClassCastException.
			for(JPanel p : panels){
				ReceiveMessage m = (ReceiveMessage)p;
				m.requestRejected();
			}
		}
	}
	
	//删除托盘中显示的离线文件信息
	public void removeTrayFileInfo(String roomJID , String fileName){
		// Only offline request packets for this file name are removed. Other tray messages for the
		// room stay.
		List<Packet> trayMessages = SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray().getRecMessage(roomJID);
		if(trayMessages != null && trayMessages.size() > 0){
			Iterator<Packet> iter = trayMessages.iterator();
			while(iter.hasNext()){
				Packet packet = iter.next();
				if(packet instanceof WrapperOfflineRequestPacket){
					OfflineFileTransferRequest request = ((WrapperOfflineRequestPacket)packet).getOfflineRequest();
					if(fileName.equals(request.getFileName())){
						// Removing through the iterator avoids ConcurrentModificationException
						// while looping.
						iter.remove();
					}
				}
			}
			// When no messages are left for the room, its whole tray entry is removed.
			if(trayMessages.size() <= 0){
				SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray().removeRecMessage(roomJID);
			}
		}
		
	}
	
}
