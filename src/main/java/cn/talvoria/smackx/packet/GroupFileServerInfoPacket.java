/*
 * Holds the address, port, user name, password and database of the group file store; the request
 * goes out empty and the answer fills all five. setServerInfo sets every field in one call, which
 * GroupFileServerInfoProvider uses with the values it parsed. getChildElementXML writes each
 * non-null field, so a request with nothing set serializes as an empty serverinfo element.
 */
package cn.talvoria.smackx.packet;

import cn.talvoria.smackx.provider.XmlFields;

import org.jivesoftware.smack.packet.IQ;

/**
 * {@code <serverinfo xmlns="ng:iq:groupfile">}: asked of the group service (get, empty), answered
 * with the MongoDB server holding the legacy group files.
 */
public class GroupFileServerInfoPacket extends IQ {
	public static final String ELEMENT = "serverinfo";
	public static final String NAMESPACE = "ng:iq:groupfile";

	private String ip;
	private String port;
	private String userName;
	private String password;
	private String database;

	public void setServerInfo(String ip, String port, String userName, String password, String database) {
		this.ip = ip;
		this.port = port;
		this.userName = userName;
		this.password = password;
		this.database = database;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getDatabase() {
		return database;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		XmlFields.append(buf, "ip", ip);
		XmlFields.append(buf, "port", port);
		// username and database are written lower case, matching the names
		// GroupFileServerInfoProvider reads.
		XmlFields.append(buf, "username", userName);
		XmlFields.append(buf, "password", password);
		XmlFields.append(buf, "database", database);
		return buf.append("</" + ELEMENT + ">").toString();
	}
}
