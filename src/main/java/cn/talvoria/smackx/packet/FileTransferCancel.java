/*
 * Holds the cancel flag, file name, md5 and dataString of a kept file and writes them as children
 * of the child element; FileTransferCancelProvider fills a received one through the setters.
 */
package cn.talvoria.smackx.packet;

import cn.talvoria.smackx.provider.XmlFields;

import org.jivesoftware.smack.packet.IQ;

/**
 * Cancel of an offline file kept by the proxy: set by the recipient to reject the file, get from
 * the proxy (from = the original sender) when the sender cancelled.
 */
public class FileTransferCancel extends IQ {
	public static final String ELEMENT = "iq";
	public static final String NAMESPACE = "ng:iq:filetransfercancel";

	/**
	 * Being a primitive, the flag is always written, as true or false; a packet where setCancel
	 * was never called sends false.
	 */
	private boolean cancel;
	private String fileName;
	private String md5;
	/**
	 * Unlike the flag, the three string fields are left out of the XML while null.
	 */
	private String dataString;

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setDataString(String dataString) {
		this.dataString = dataString;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		XmlFields.append(buf, "cancel", cancel);
		XmlFields.append(buf, "fileName", fileName);
		XmlFields.append(buf, "md5", md5);
		XmlFields.append(buf, "dataString", dataString);
		return buf.append("</" + ELEMENT + ">").toString();
	}
}
