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
					Map<String, String> h = XmlFields.read(p, null);
					packet.setHostInfo(new OfflineProxyPacket.HostInfo(h.get("proxyJID"), h.get("proxyIP"),
							h.get("proxyPort")));
					return true;
				}
				if ("file".equals(name)) {
					Map<String, String> f = XmlFields.read(p, null);
					packet.getList().add(new OfflineProxyPacket.FileInfo(f.get("fileName"), f.get("fileSize"),
							f.get("fileDesc"), f.get("initiator"), f.get("md5"), f.get("dataString")));
					return true;
				}
				return false;
			}
		});
		return packet;
	}
}
