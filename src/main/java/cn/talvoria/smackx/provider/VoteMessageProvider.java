/*
 * Reads the vote element's children into a map and builds a VoteMessageExtension from the title
 * and url values; a missing one is null in the extension.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.VoteMessageExtension;

import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <vote xmlns="ng:x:vote">} into a VoteMessageExtension.
 */
public class VoteMessageProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		Map<String, String> fields = XmlFields.read(parser, null);
		return new VoteMessageExtension(fields.get("title"), fields.get("url"));
	}
}
