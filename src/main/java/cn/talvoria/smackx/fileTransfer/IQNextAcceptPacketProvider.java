/*
 * Consumes the nextacceptfile wrapper element and answers with an IQ whose child XML is a fixed
 * empty wrapper, so any content the server sent is dropped.
 */
package cn.talvoria.smackx.fileTransfer;

import cn.talvoria.smackx.provider.XmlFields;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <wrapper xmlns="ng:iq:nextacceptfile">}. Nothing in the client reads its content,
 * so the packet keeps the bare element only.
 */
public class IQNextAcceptPacketProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// skip leaves the parser on the wrapper's end tag, the point where the caller resumes
		// reading the stanza.
		XmlFields.skip(parser);
		return new IQ() {
			@Override
			public String getChildElementXML() {
				return "<wrapper xmlns=\"ng:iq:nextacceptfile\"/>";
			}
		};
	}
}
