/*
 * Gives empty bodies for all four TrayMessageListener callbacks, so a subclass overrides only the
 * message kinds it handles and the rest do nothing.
 */
package cn.talvoria.netcall.jniwrapper;

import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class TrayMessageAdapter implements TrayMessageListener{

	public void openSystemTrayMessage(String bareJid,List<Packet> packets) {
	}

	public void openChatTrayMessage(String bareJid,List<Packet> packets) {
	}

	public void openGroupChatTrayMessage(String bareJid,List<Packet> packets) {
	}

	public void openBroadcastTrayMessage(String bareJid,List<Packet> packets) {
	}

}
