/*
 * Passes only Message packets whose groupfilesend extension was parsed into a GroupFileSendPacket,
 * as GroupFileSendProvider produces; a missing extension comes back null and fails the instanceof
 * test.
 */
package cn.talvoria.smackx.groupFile;

import cn.talvoria.smackx.packet.GroupFileSendPacket;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts messages that carry a parsed groupfilesend extension.
 */
public class GroupFileSendFilter implements PacketFilter {

	public boolean accept(Packet packet) {
		return packet instanceof Message && packet.getExtension(GroupFileSendPacket.ELEMENT,
				GroupFileSendPacket.NAMESPACE) instanceof GroupFileSendPacket;
	}
}
