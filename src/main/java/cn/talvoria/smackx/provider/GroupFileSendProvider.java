/*
 * Reads the plain children of groupfilesend into a map while a Nested callback turns an httpserver
 * or mongodbserver child into its holder object. The anonymous callback cannot assign local
 * variables, so it stores its results in one-element arrays that are read once XmlFields.read
 * returns.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.GroupFileSendPacket;

import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <groupfilesend xmlns="ng:iq:groupfile">} with its optional httpserver or
 * mongodbserver child.
 */
public class GroupFileSendProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		final GroupFileSendPacket.HttpServer[] http = new GroupFileSendPacket.HttpServer[1];
		final GroupFileSendPacket.MongoDBServer[] mongo = new GroupFileSendPacket.MongoDBServer[1];
		// Returning true tells XmlFields.read the child was consumed: the inner read stops on that
		// child's end tag, and the outer loop goes on with the next sibling.
		Map<String, String> fields = XmlFields.read(parser, new XmlFields.Nested() {
			public boolean child(String name, XmlPullParser p) throws Exception {
				if ("httpserver".equals(name)) {
					Map<String, String> httpFields = XmlFields.read(p, null);
					http[0] = new GroupFileSendPacket.HttpServer();
					http[0].setAppKey(httpFields.get("appkey"));
					http[0].setAppSecrect(httpFields.get("appsecrect"));
					http[0].setFileId(httpFields.get("fileid"));
					return true;
				}
				if ("mongodbserver".equals(name)) {
					Map<String, String> mongoFields = XmlFields.read(p, null);
					mongo[0] = new GroupFileSendPacket.MongoDBServer();
					mongo[0].setDatabase(mongoFields.get("database"));
					mongo[0].setUserName(mongoFields.get("username"));
					mongo[0].setPassword(mongoFields.get("password"));
					return true;
				}
				// Any other child name returns false, so its text is stored in the map under that
				// name.
				return false;
			}
		});
		GroupFileSendPacket packet = new GroupFileSendPacket(fields.get("ip"), fields.get("port"), fields.get("md5"),
				fields.get("filename"), fields.get("filesize"), "", fields.get("sender"));
		// Both setters are called even when a block was absent, passing null; if both blocks
		// arrived both are kept, though toXML writes only the HTTP one.
		packet.setHttpServer(http[0]);
		packet.setMongodbServer(mongo[0]);
		return packet;
	}
}
