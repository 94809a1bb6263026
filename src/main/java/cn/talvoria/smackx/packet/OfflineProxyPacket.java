/*
 * Holds the proxy's host info and a list of kept files, both filled by OfflineProxyProvider while
 * parsing the answer. A request with no host info and an empty list serializes as an empty
 * fileproxy element. getChildElementXML writes hostinfo only when set, then one file element per
 * list entry in list order.
 */
package cn.talvoria.smackx.packet;

import cn.talvoria.smackx.provider.XmlFields;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * {@code <fileproxy xmlns="ng:iq:fileproxy">}: asked of the offline-file proxy (get, empty),
 * answered with the proxy's stream host and the files it keeps for the asker.
 */
public class OfflineProxyPacket extends IQ {
	public static final String ELEMENT = "fileproxy";
	public static final String NAMESPACE = "ng:iq:fileproxy";

	private HostInfo hostInfo;
	/**
	 * The list is created once and never replaced; getList returns this same instance, so the
	 * provider and callers add to it directly and their additions show up in the XML.
	 */
	private final List<FileInfo> list = new ArrayList<FileInfo>();

	public HostInfo getHostInfo() {
		return hostInfo;
	}

	public void setHostInfo(HostInfo hostInfo) {
		this.hostInfo = hostInfo;
	}

	public List<FileInfo> getList() {
		return list;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		// Host info is optional: without it the hostinfo element is left out, and each of its
		// three children is also skipped while null.
		if (hostInfo != null) {
			buf.append("<hostinfo>");
			XmlFields.append(buf, "proxyJID", hostInfo.proxyJID);
			XmlFields.append(buf, "proxyIP", hostInfo.proxyIP);
			XmlFields.append(buf, "proxyPort", hostInfo.proxyPort);
			buf.append("</hostinfo>");
		}
		// An empty list writes no file element; two entries write two file blocks, each holding
		// only its non-null fields.
		for (FileInfo file : list) {
			buf.append("<file>");
			XmlFields.append(buf, "fileName", file.fileName);
			XmlFields.append(buf, "fileSize", file.fileSize);
			XmlFields.append(buf, "fileDesc", file.fileDesc);
			XmlFields.append(buf, "initiator", file.initiator);
			XmlFields.append(buf, "md5", file.md5);
			XmlFields.append(buf, "dataString", file.dataString);
			buf.append("</file>");
		}
		return buf.append("</" + ELEMENT + ">").toString();
	}

	/** Where the proxy serves the file streams. */
	public static class HostInfo {
		/**
		 * The port is kept as a string exactly as parsed; nothing converts or checks it.
		 */
		private final String proxyJID;
		private final String proxyIP;
		private final String proxyPort;

		public HostInfo(String proxyJID, String proxyIP, String proxyPort) {
			this.proxyJID = proxyJID;
			this.proxyIP = proxyIP;
			this.proxyPort = proxyPort;
		}

		public String getProxyJID() {
			return proxyJID;
		}

		public String getProxyIP() {
			return proxyIP;
		}

		public String getProxyPort() {
			return proxyPort;
		}
	}

	/** A file the proxy keeps; dataString is the proxy's own handle, sent back unchanged. */
	public static class FileInfo {
		private final String fileName;
		/**
		 * fileSize stays a string too, so a missing size is null rather than zero.
		 */
		private final String fileSize;
		private final String fileDesc;
		private final String initiator;
		private final String md5;
		private final String dataString;

		public FileInfo(String fileName, String fileSize, String fileDesc, String initiator, String md5,
				String dataString) {
			this.fileName = fileName;
			this.fileSize = fileSize;
			this.fileDesc = fileDesc;
			this.initiator = initiator;
			this.md5 = md5;
			this.dataString = dataString;
		}

		public String getFileName() {
			return fileName;
		}

		public String getFileSize() {
			return fileSize;
		}

		public String getFileDesc() {
			return fileDesc;
		}

		public String getInitiator() {
			return initiator;
		}

		public String getMd5() {
			return md5;
		}

		public String getDataString() {
			return dataString;
		}
	}
}
