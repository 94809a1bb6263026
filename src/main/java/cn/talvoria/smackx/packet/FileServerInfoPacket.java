/*
 * Holds the file server's address, port, app key and app secret as four strings; the empty
 * constructor makes the request and the four-argument one the parsed answer. getChildElementXML
 * writes each non-null field as a child of query, so the request goes out as an empty query
 * element. The nested Provider reads the children into a map and hands them to the constructor.
 */
package cn.talvoria.smackx.packet;

import cn.talvoria.smackx.provider.XmlFields;

import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * {@code <query xmlns="ng:iq:fileserverinfo">}: asked of the server (get, empty), answered with
 * the HTTP file server's address and the app key and secret to use it.
 */
public class FileServerInfoPacket extends IQ {
	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "ng:iq:fileserverinfo";

	private String ip;
	private String port;
	private String appKey;
	private String appSecret;

	/**
	 * Left with all fields null, this is the get request: every XmlFields.append call writes
	 * nothing.
	 */
	public FileServerInfoPacket() {
	}

	public FileServerInfoPacket(String ip, String port, String appKey, String appSecret) {
		this.ip = ip;
		this.port = port;
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		XmlFields.append(buf, "ip", ip);
		XmlFields.append(buf, "port", port);
		XmlFields.append(buf, "appKey", appKey);
		XmlFields.append(buf, "appSecret", appSecret);
		return buf.append("</" + ELEMENT + ">").toString();
	}

	/** Registered through META-INF/smack.providers. */
	public static class Provider implements IQProvider {
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			// A child missing from the answer yields null from the map, so the matching getter
			// returns null; the port stays a string and is not checked.
			Map<String, String> fields = XmlFields.read(parser, null);
			return new FileServerInfoPacket(fields.get("ip"), fields.get("port"), fields.get("appKey"),
					fields.get("appSecret"));
		}
	}
}
