/*
 * Callbacks for opening a tray entry, one per MessageType, each given the bare JID and a list of
 * packets.
 */
package cn.talvoria.netcall.jniwrapper;

import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public interface TrayMessageListener {
	public void openSystemTrayMessage(String bareJid,List<Packet> packets);
	
	public void openChatTrayMessage(String bareJid,List<Packet> packets);
	
	public void openGroupChatTrayMessage(String bareJid,List<Packet> packets);
	
	public void openBroadcastTrayMessage(String bareJid,List<Packet> packets);
}
