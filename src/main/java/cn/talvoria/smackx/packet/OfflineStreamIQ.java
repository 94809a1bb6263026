/*
 * Asks the proxy to open stream session sid for the file named by md5 and dataString; the session
 * id goes into an attribute and the other two into child elements.
 */
package cn.talvoria.smackx.packet;

import cn.talvoria.smackx.provider.XmlFields;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <query xmlns="ng:iq:offlinestream" sid="S">}: asks the offline-file proxy (set) to arm
 * stream session S for the file it keeps under md5 and dataString; the result says it did.
 */
public class OfflineStreamIQ extends IQ {
	private final String sessionID;
	private final String md5;
	private final String dataString;

	public OfflineStreamIQ(String sessionID, String md5, String dataString) {
		this.sessionID = sessionID;
		this.md5 = md5;
		this.dataString = dataString;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"ng:iq:offlinestream\" sid=\"")
				.append(StringUtils.escapeForXML(sessionID)).append("\">");
		XmlFields.append(buf, "md5", md5);
		XmlFields.append(buf, "dataString", dataString);
		return buf.append("</query>").toString();
	}
}
