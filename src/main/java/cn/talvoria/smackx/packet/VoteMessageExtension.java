/*
 * Holds the title and address of a vote, fixed at construction, and writes them as title and url
 * children of vote. VoteMessageProvider reads the same two names back, so renaming one side alone
 * would leave the parsed field null.
 */
package cn.talvoria.smackx.packet;

import cn.talvoria.smackx.provider.XmlFields;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Message extension {@code <vote xmlns="ng:x:vote">} announcing a vote: its title and web address.
 */
public class VoteMessageExtension implements PacketExtension {
	public static final String ELEMENT = "vote";
	public static final String NAMESPACE = "ng:x:vote";

	private final String voteTitle;
	private final String voteURL;

	public VoteMessageExtension(String voteTitle, String voteURL) {
		this.voteTitle = voteTitle;
		this.voteURL = voteURL;
	}

	public String getVoteTitle() {
		return voteTitle;
	}

	public String getVoteURL() {
		return voteURL;
	}

	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String toXML() {
		StringBuilder buf = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		// The element names title and url differ from the field names; a null title or address is
		// left out.
		XmlFields.append(buf, "title", voteTitle);
		XmlFields.append(buf, "url", voteURL);
		return buf.append("</" + ELEMENT + ">").toString();
	}
}
