/*
 * Reads the element's fields through XmlFields and builds the extension from fileName, fileId and
 * fileSize.
 */
package cn.talvoria.smackx.fileTransfer;

import cn.talvoria.smackx.provider.XmlFields;

import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <fileServerFile xmlns="ng:iq:fileServerfile">} into a FileTransferPacketExtension.
 */
public class FileTransferExtensionProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		Map<String, String> fields = XmlFields.read(parser, null);
		String size = fields.get("fileSize");
		return new FileTransferPacketExtension(fields.get("fileName"), fields.get("fileId"),
				size == null || size.isEmpty() ? 0 : Long.parseLong(size.trim()));
	}
}
