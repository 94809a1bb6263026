/*
 * Classifies a bare JID: group chat when MUCUtil recognises it, system for the literal 系统消息 name,
 * otherwise chat.
 */
package cn.talvoria.netcall.jniwrapper;

import cn.talvoria.netcall.muc.MUCUtil;

public class JNIWrapperUtil {

	public static MessageType getMessageTypeFromBareJID(String bareJID) {
		MessageType type = null;
		if (MUCUtil.isChinaGroupChat(bareJID)) {
			type = MessageType.groupchat;
		} else if ("系统消息".equals(bareJID)) {
			type = MessageType.system;
		} else {
			type = MessageType.chat;
		}

		return type;
	}

}
