/*
 * Consumes the filetransferpermission query and returns an IQ whose child XML is a fixed empty
 * query, dropping whatever the element held.
 */
package cn.talvoria.smackx.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <query xmlns="ng:iq:filetransferpermission">}. Nothing in the client reads its
 * content, so the packet keeps the bare element only.
 */
public class FileTransferPermissionProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// After skip the parser sits on the query's end tag, where the caller resumes.
		XmlFields.skip(parser);
		return new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"ng:iq:filetransferpermission\"/>";
			}
		};
	}
}
