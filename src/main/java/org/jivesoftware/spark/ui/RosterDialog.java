/*
 * Puts account, nickname and group fields in a confirm dialog; the group box lists the roster's
 * groups and also accepts a typed name. On OK the account must have both a node and a server part.
 * Roster.createEntry then adds it, and an XMPP error is logged and shown to the user. Cancel or
 * closing the dialog does nothing.
 */
package org.jivesoftware.spark.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.log.Log;

/**
 * Dialog that adds a contact to the roster (and asks for the contact's presence) under a nickname
 * and group.
 */
public class RosterDialog extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField jidField = new JTextField(20);
	private final JTextField nicknameField = new JTextField(20);
	private final JComboBox groupBox = new JComboBox();

	public RosterDialog() {
		setLayout(new GridBagLayout());
		// The box is editable so a new group name can be typed; its editor text is read on OK.
		groupBox.setEditable(true);
		for (RosterGroup group : SparkManager.getConnection().getRoster().getGroups()) {
			groupBox.addItem(group.getName());
		}
		addRow(0, "账号:", jidField);
		addRow(1, "昵称:", nicknameField);
		addRow(2, "分组:", groupBox);
	}

	private void addRow(int row, String label, Component field) {
		add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	}

	public void setDefaultJID(String jid) {
		jidField.setText(jid);
		// Fills in the nickname from the node, e.g. bob for bob@host.
		nicknameField.setText(StringUtils.unescapeNode(StringUtils.parseName(jid)));
	}

	/**
	 * Shows the dialog over the main window; OK adds the contact.
	 */
	public void showRosterDialogCenter() {
		int answer = JOptionPane.showConfirmDialog(SparkManager.getMainWindow(), this, "添加联系人",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Closing the dialog returns CLOSED_OPTION, which is handled like cancel.
		if (answer != JOptionPane.OK_OPTION) {
			return;
		}
		String jid = jidField.getText().trim();
		// Example: "bob@" has no server part and "@host" has no node, so both are rejected before
		// anything is sent.
		if (!ModelUtil.hasLength(StringUtils.parseName(jid)) || !ModelUtil.hasLength(StringUtils.parseServer(jid))) {
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "请输入正确的账号", Res.getString("title.error"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The editor's item holds the typed text even if the user never pressed Enter in the box.
		Object group = groupBox.getEditor().getItem();
		// A blank group gives null, so the entry is created with no group and appears under the
		// unfiled group.
		String[] groups = group == null || group.toString().trim().length() == 0 ? null
				: new String[] { group.toString().trim() };
		try {
			Roster roster = SparkManager.getConnection().getRoster();
			roster.createEntry(jid, nicknameField.getText().trim(), groups);
		}
		catch (XMPPException e) {
			// The error ends here: the dialog returns nothing and throws nothing, so callers
			// cannot tell that the add failed.
			Log.error("Could not add " + jid, e);
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "添加联系人失败", Res.getString("title.error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
