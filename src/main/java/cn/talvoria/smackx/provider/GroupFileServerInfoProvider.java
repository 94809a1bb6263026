/*
 * Reads the children of serverinfo into a map and passes the five lower-case named values to
 * setServerInfo in one call; a missing child gives null for that field and an empty one an empty
 * string.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.GroupFileServerInfoPacket;

import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <serverinfo xmlns="ng:iq:groupfile">} into a GroupFileServerInfoPacket.
 */
public class GroupFileServerInfoProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		Map<String, String> fields = XmlFields.read(parser, null);
		GroupFileServerInfoPacket packet = new GroupFileServerInfoPacket();
		packet.setServerInfo(fields.get("ip"), fields.get("port"), fields.get("username"), fields.get("password"),
				fields.get("database"));
		return packet;
	}
}
