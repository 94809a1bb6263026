/*
 * Builds a panel with a prompt naming the group and a wrapping text area, shows it inside a modal
 * option dialog, and on "发送" sends the trimmed text to the group as an IQ set of ng:iq:groupapply
 * carrying the user's nickname and the text. The send waits for the group's reply on the calling
 * thread, and the user is then told whether a non-error reply came back.
 */
package cn.talvoria.netcall.muc.searchgroup.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.SyncPacketSend;
import org.jivesoftware.spark.SparkManager;

/**
 * Asks to join a members-only group: the user writes an application, which goes to the group
 * (ng:iq:groupapply) and from there to the group's owners.
 */
public class SendGroupApplyDialog extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Address the apply IQ is sent to; fixed at construction.
	 */
	private final String groupJid;
	private final JTextArea textArea = new JTextArea(5, 30);

	public SendGroupApplyDialog(String groupJid, String groupName) {
		super(new BorderLayout(0, 5));
		this.groupJid = groupJid;
		textArea.setLineWrap(true);
		add(new JLabel("申请加入群“" + groupName + "”，请填写申请理由："), BorderLayout.NORTH);
		JScrollPane scroller = new JScrollPane(textArea);
		scroller.setPreferredSize(new Dimension(320, 100));
		add(scroller, BorderLayout.CENTER);
	}

	/**
	 * Shows the dialog; "发送" sends the application and tells whether the group took it.
	 */
	public void invoke() {
		// Option 0 is "发送"; closing the dialog yields -1, which the check below treats like "取消".
		Object[] options = { "发送", "取消" };
		int choice = JOptionPane.showOptionDialog(SparkManager.getMainWindow(), this, "申请加入群",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		if (choice != 0) {
			return;
		}
		// Trimmed, so a reason of only spaces goes out as an empty text element.
		if (sendApply(textArea.getText().trim())) {
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "申请已发送，请等待群主审核", "申请加入群",
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "申请发送失败", "申请加入群",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private boolean sendApply(String text) {
		// Both nickname and reason are XML-escaped, since they are spliced into the raw child
		// element that the anonymous IQ returns verbatim.
		final String xml = "<apply xmlns=\"ng:iq:groupapply\"><name>"
				+ StringUtils.escapeForXML(SparkManager.getUserManager().getNickname()) + "</name><text>"
				+ StringUtils.escapeForXML(text) + "</text></apply>";
		IQ apply = new IQ() {
			@Override
			public String getChildElementXML() {
				return xml;
			}
		};
		apply.setTo(groupJid);
		apply.setType(IQ.Type.SET);
		try {
			// Any reply that is not an error counts as sent; an error reply, or none within the
			// reply timeout, throws and leads to the failure message.
			SyncPacketSend.getReply(SparkManager.getConnection(), apply);
			return true;
		} catch (XMPPException e) {
			return false;
		}
	}
}
