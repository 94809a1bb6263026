/*
 * Reads the children of the cancel element into a map and copies them into a new
 * FileTransferCancel through its setters.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.FileTransferCancel;

import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <iq xmlns="ng:iq:filetransfercancel">} into a FileTransferCancel.
 */
public class FileTransferCancelProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		Map<String, String> fields = XmlFields.read(parser, null);
		FileTransferCancel cancel = new FileTransferCancel();
		// Boolean.parseBoolean gives true only for "true" in any letter case; a missing child
		// (null) or any other text gives false.
		cancel.setCancel(Boolean.parseBoolean(fields.get("cancel")));
		cancel.setFileName(fields.get("fileName"));
		cancel.setMd5(fields.get("md5"));
		cancel.setDataString(fields.get("dataString"));
		return cancel;
	}
}
