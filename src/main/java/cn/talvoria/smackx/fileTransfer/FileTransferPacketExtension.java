/*
 * Carries the name, record id and size of a file placed on the file server, fixed at construction,
 * and writes them as three children of fileServerFile. toXML builds the element through
 * XmlFields.append, so a null name or id is left out.
 */
package cn.talvoria.smackx.fileTransfer;

import cn.talvoria.smackx.provider.XmlFields;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Message extension {@code <fileServerFile xmlns="ng:iq:fileServerfile">}: an offline file put in
 * the file server's pool, fetched by the receiver through its record id.
 */
public class FileTransferPacketExtension implements PacketExtension {
	public static final String ELEMENT = "fileServerFile";
	public static final String NAMESPACE = "ng:iq:fileServerfile";

	private final String fileName;
	private final String fileId;
	private final long fileSize;

	public FileTransferPacketExtension(String fileName, String fileId, long fileSize) {
		this.fileName = fileName;
		this.fileId = fileId;
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileId() {
		return fileId;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String toXML() {
		StringBuilder buf = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		XmlFields.append(buf, "fileName", fileName);
		XmlFields.append(buf, "fileId", fileId);
		// fileSize is a long boxed to a Long, so it is never null and is always written; a zero
		// size still goes out as 0.
		XmlFields.append(buf, "fileSize", fileSize);
		return buf.append("</" + ELEMENT + ">").toString();
	}
}
