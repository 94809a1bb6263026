/*
 * Builds an OfflineProxyPacket while parsing: a Nested callback reads the hostinfo child into a
 * HostInfo and every file child into a FileInfo appended to the packet's list.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.OfflineProxyPacket;

import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <fileproxy xmlns="ng:iq:fileproxy">} with its hostinfo and file children.
 */
public class OfflineProxyProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		final OfflineProxyPacket packet = new OfflineProxyPacket();
		XmlFields.read(parser, new XmlFields.Nested() {
			public boolean child(String name, XmlPullParser p) throws Exception {
				if ("hostinfo".equals(name)) {
					Map<String, String> host = XmlFields.read(p, null);
					// A second hostinfo child would replace the first; only the last one read is
					// kept.
					packet.setHostInfo(new OfflineProxyPacket.HostInfo(host.get("proxyJID"), host.get("proxyIP"),
							host.get("proxyPort")));
					return true;
				}
				if ("file".equals(name)) {
					Map<String, String> file = XmlFields.read(p, null);
					// Files are appended in document order, so the list keeps the proxy's
					// ordering; a missing child inside a file gives null for that field.
					packet.getList().add(new OfflineProxyPacket.FileInfo(file.get("fileName"), file.get("fileSize"),
							file.get("fileDesc"), file.get("initiator"), file.get("md5"), file.get("dataString")));
					return true;
				}
				return false;
			}
		});
		return packet;
	}
}
