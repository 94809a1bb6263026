/*
 * Offers three fixed statuses in a combo box whose renderer shows each item's text and icon.
 * Choosing one sends its presence through the SessionManager. changeAvailability shows a presence
 * set elsewhere and uses the updating flag so the selection change it makes is not sent again. The
 * presence field keeps the last presence shown.
 */
package org.jivesoftware.spark.ui.status;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.SparkManager;

/**
 * Top of the workspace: the user's nickname and the status chooser. Choosing a status sends it
 * through the SessionManager; a presence changed elsewhere (idle, tray) is shown here.
 */
public class StatusBar extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Order of the combo entries; the first is the initial status.
	 */
	private final List<StatusItem> statusList = new ArrayList<StatusItem>();
	private final JLabel nicknameLabel = new JLabel();
	private final JComboBox statusBox;
	private Presence presence;
	/**
	 * True only while changeAvailability changes the selection, since setSelectedItem fires the
	 * action listener.
	 */
	private boolean updating;

	public StatusBar() {
		setLayout(new GridBagLayout());
		statusList.add(new StatusItem(Res.getString("status.online"), Presence.Mode.available));
		statusList.add(new StatusItem(Res.getString("status.extended.away"), Presence.Mode.xa));
		statusList.add(new StatusItem(Res.getString("status.dnd"), Presence.Mode.dnd));
		// Starts as the online presence, though nothing is sent here.
		presence = statusList.get(0).getPresence();

		statusBox = new JComboBox(statusList.toArray());
		statusBox.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				StatusItem item = (StatusItem) value;
				// The item's text is passed instead of the item, so the default renderer prints
				// the label; the icon is set afterwards.
				super.getListCellRendererComponent(list, item.getText(), index, isSelected, cellHasFocus);
				setIcon(item.getIcon());
				return this;
			}
		});
		statusBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!updating) {
					// getPresence builds a new Presence on every choice.
					SparkManager.getSessionManager().changePresence(((StatusItem) statusBox.getSelectedItem()).getPresence());
				}
			}
		});

		nicknameLabel.setText(SparkManager.getUserManager().getNickname());
		add(nicknameLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(statusBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * @return the presence last set through the SessionManager (at first the online status).
	 */
	public Presence getPresence() {
		return presence;
	}

	/**
	 * @return the item whose text is the given label, or null.
	 */
	public StatusItem getStatusItem(String label) {
		// Exact, case-sensitive match; the first item with that text wins.
		for (StatusItem item : statusList) {
			if (item.getText().equals(label)) {
				return item;
			}
		}
		return null;
	}

	public Collection getStatusList() {
		return statusList;
	}

	/**
	 * Shows the presence: the item with its mode is selected without sending again, and its status
	 * message becomes the tooltip.
	 */
	public void changeAvailability(Presence presence) {
		this.presence = presence;
		// A presence without mode counts as available.
		Presence.Mode mode = presence.getMode() == null ? Presence.Mode.available : presence.getMode();
		updating = true;
		// The first item with the same mode is selected; a mode not in the list, e.g. away, leaves
		// the selection as it was.
		for (StatusItem item : statusList) {
			if (item.getMode() == mode) {
				statusBox.setSelectedItem(item);
				break;
			}
		}
		updating = false;
		// The status message becomes the tooltip; a null message removes the tooltip.
		statusBox.setToolTipText(presence.getStatus());
	}
}
