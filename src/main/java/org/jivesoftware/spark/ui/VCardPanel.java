/*
 * Lays out a two-column grid of label and value rows, with the avatar, when present, spanning both
 * columns on top. The shared row counter makes each added row land under the previous one in call
 * order.
 */
package org.jivesoftware.spark.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.smackx.packet.VCard;

/**
 * Read-only view of a user's vCard: avatar, account, name, nickname, e-mail and organisation.
 */
public class VCardPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Next free grid row; the avatar takes row 0 when present, and each addRow moves it down by
	 * one.
	 */
	private int row;

	public VCardPanel(String jid, VCard vcard) {
		setLayout(new GridBagLayout());
		byte[] avatar = vcard.getAvatar();
		if (avatar != null && avatar.length > 0) {
			add(new JLabel(new ImageIcon(avatar)), new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		}
		// Last name followed directly by first name with no separator; a missing part becomes
		// empty.
		String name = (vcard.getLastName() == null ? "" : vcard.getLastName())
				+ (vcard.getFirstName() == null ? "" : vcard.getFirstName());
		addRow("账号:", jid);
		addRow("姓名:", name);
		addRow("昵称:", vcard.getNickName());
		// The work address wins; the home address is used only when the work one is null.
		addRow("邮箱:", vcard.getEmailWork() != null ? vcard.getEmailWork() : vcard.getEmailHome());
		addRow("单位:", vcard.getOrganization());
		addRow("部门:", vcard.getOrganizationUnit());
	}

	private void addRow(String label, String value) {
		add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		// A null value shows as an empty label; weightx 1.0 lets the value column take the spare
		// width.
		add(new JLabel(value == null ? "" : value), new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
	}
}
