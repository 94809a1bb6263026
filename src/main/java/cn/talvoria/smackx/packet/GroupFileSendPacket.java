/*
 * Describes a file offered to a group: server address and port, md5, name, size and sender are
 * fixed at construction, while a storage block is attached afterwards through a setter. toXML
 * writes the six plain fields, then at most one storage block. GroupFileSendProvider builds the
 * same structure when parsing, so the element names it reads must match the ones written here.
 */
package cn.talvoria.smackx.packet;

import cn.talvoria.smackx.provider.XmlFields;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Group-chat message extension announcing a file put on a file server: the server address, the
 * file, the sender and either the HTTP file-server record or the MongoDB credentials.
 */
public class GroupFileSendPacket implements PacketExtension {
	public static final String ELEMENT = "groupfilesend";
	public static final String NAMESPACE = "ng:iq:groupfile";

	private final String ip;
	private final String port;
	private final String md5;
	private final String fileName;
	/**
	 * The size stays a string, exactly as read from the filesize element; nothing here parses it.
	 */
	private final String fileSize;
	private final String sender;
	private HttpServer httpServer;
	private MongoDBServer mongodbServer;

	/**
	 * @param reserved not sent; every caller passes ""
	 */
	public GroupFileSendPacket(String ip, String port, String md5, String fileName, String fileSize,
			String reserved, String sender) {
		this.ip = ip;
		this.port = port;
		this.md5 = md5;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.sender = sender;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public String getMd5() {
		return md5;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSender() {
		return sender;
	}

	public HttpServer getHttpServer() {
		return httpServer;
	}

	public void setHttpServer(HttpServer httpServer) {
		this.httpServer = httpServer;
	}

	public MongoDBServer getMongodbServer() {
		return mongodbServer;
	}

	public void setMongodbServer(MongoDBServer mongodbServer) {
		this.mongodbServer = mongodbServer;
	}

	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String toXML() {
		StringBuilder buf = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		XmlFields.append(buf, "ip", ip);
		XmlFields.append(buf, "port", port);
		XmlFields.append(buf, "md5", md5);
		// The element names are lower case (filename, filesize), unlike the field names;
		// GroupFileSendProvider reads these same lower-case names.
		XmlFields.append(buf, "filename", fileName);
		XmlFields.append(buf, "filesize", fileSize);
		XmlFields.append(buf, "sender", sender);
		// The else-if keeps the two blocks exclusive in the XML: when httpServer is set,
		// mongodbServer is never written even if it is also set, and with neither set no block
		// appears.
		if (httpServer != null) {
			buf.append("<httpserver>");
			XmlFields.append(buf, "appkey", httpServer.appKey);
			// The element is named appsecrect, the same name the provider reads; changing it on
			// one side only would leave the parsed value null.
			XmlFields.append(buf, "appsecrect", httpServer.appSecrect);
			XmlFields.append(buf, "fileid", httpServer.fileId);
			buf.append("</httpserver>");
		} else if (mongodbServer != null) {
			buf.append("<mongodbserver>");
			XmlFields.append(buf, "database", mongodbServer.database);
			XmlFields.append(buf, "username", mongodbServer.userName);
			XmlFields.append(buf, "password", mongodbServer.password);
			buf.append("</mongodbserver>");
		}
		return buf.append("</" + ELEMENT + ">").toString();
	}

	/** The HTTP file server's app credentials and the pool record of the file. */
	public static class HttpServer {
		/**
		 * toXML in the outer class reads these fields directly; any left null is omitted from the
		 * httpserver block.
		 */
		private String appKey;
		private String appSecrect;
		private String fileId;

		public String getAppKey() {
			return appKey;
		}

		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}

		public String getAppSecrect() {
			return appSecrect;
		}

		public void setAppSecrect(String appSecrect) {
			this.appSecrect = appSecrect;
		}

		public String getFileId() {
			return fileId;
		}

		public void setFileId(String fileId) {
			this.fileId = fileId;
		}
	}

	/** The MongoDB database holding the file (legacy group files). */
	public static class MongoDBServer {
		/**
		 * Read directly by the outer toXML as well; null ones are skipped inside mongodbserver.
		 */
		private String database;
		private String userName;
		private String password;

		public String getDatabase() {
			return database;
		}

		public void setDatabase(String database) {
			this.database = database;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}
}
