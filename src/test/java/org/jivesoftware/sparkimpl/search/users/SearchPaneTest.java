/*
 * Runs the add-contact search dialog end to end against the stubbed server. It tries a people
 * search with no hit, then with a hit typed in different case, and adds the found user as a
 * friend. It then runs a group search that lists one members-only room, pages through seven rooms,
 * and finally sends a search whose reply never comes. Dialogs are awaited by title with waitFor.
 * Clicks that open a modal dialog go through invokeLater, so the test thread stays free to wait
 * for that dialog.
 */
package org.jivesoftware.sparkimpl.search.users;

import static cn.talvoria.netcall.LoggedInClient.dialog;
import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;

import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.netcall.muc.searchgroup.ui.JoinGroupItem;
import cn.talvoria.netcall.muc.searchgroup.ui.JoinGroupPanelContainer;
import cn.talvoria.smackx.packet.UserSearchIQ;

import java.awt.Component;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.Table;
import org.junit.AfterClass;
import org.junit.Test;

public class SearchPaneTest {

	@AfterClass
	public static void stop() throws Exception {
		LoggedInClient.server.stop();
	}

	@Test
	public void userSearchFindsAccountThatIsThenAddedAsFriendAndGroupSearchListsGroups() throws Exception {
		// Entries come in pairs of path and room XML: slots 2 to 15 hold ops1 to ops7, and slots 0
		// and 1 hold the dev room.
		String[] rooms = new String[16];
		for (int i = 1; i < 8; i++) {
			rooms[2 * i] = "rooms/ops" + i + ".xml";
			rooms[2 * i + 1] = "<room name=\"Ops " + i + "\" status=\"opened\"/>";
		}
		rooms[0] = "rooms/dev.xml";
		// The dev room is members-only and lists bob as its owner.
		rooms[1] = "<room name=\"Dev Team\" membersonly=\"true\" status=\"opened\"><aff jid=\"bob@localhost\" affiliation=\"owner\"/></room>";
		// Bob's entry carries the fields that come back in table columns 1 to 3, while carol's
		// extra fields are empty.
		LoggedInClient.login("", "bob=b1|张伟|weiwei\ncarol=c1||\n", "", rooms);
		SwingUtilities.invokeAndWait(() -> new SearchPane().invoke());
		JDialog search = waitFor(() -> dialog("查找添加"));
		// invokeLater, because the result message opens a modal dialog that would block
		// invokeAndWait.
		SwingUtilities.invokeLater(() -> {
			usernameField(search).setText("nobody");
			find(search, JButton.class, "查找").doClick();
		});
		JDialog none = waitFor(() -> dialog("消息"));
		// The five leading spaces belong to the expected label text.
		assertEquals("     没有符合条件联系人", onEdt(() -> find(none, JLabel.class, null).getText()));
		SwingUtilities.invokeAndWait(() -> {
			find(none, JButton.class, null).doClick();
			// Searching for BO is expected to find bob but not carol, so matching ignores case.
			usernameField(search).setText("BO");
			find(search, JButton.class, "查找").doClick();
		});
		Table table = waitFor(() -> find(search, Table.class, null));
		assertEquals(1, (int) onEdt(table::getRowCount));
		assertEquals("bob 张伟 weiwei", onEdt(() -> table.getValueAt(0, 1) + " " + table.getValueAt(0, 2) + " " + table.getValueAt(0, 3)));

		// invokeLater again, because adding a friend opens a modal dialog.
		SwingUtilities.invokeLater(() -> {
			table.setRowSelectionInterval(0, 0);
			find(search, JButton.class, "加为好友").doClick();
		});
		JDialog add = waitFor(() -> dialog("添加联系人"));
		assertEquals("bob@localhost", onEdt(() -> find(add, JTextField.class, null).getText()));
		// Setting the option pane's value to OK closes it as if OK were pressed.
		SwingUtilities.invokeAndWait(() -> find(add, JOptionPane.class, null).setValue(JOptionPane.OK_OPTION));
		// Polls until bob shows up in alice's roster, which confirms the request went through.
		waitFor(() -> SparkManager.getConnection().getRoster().getEntry("bob@localhost"));

		SwingUtilities.invokeAndWait(() -> {
			JTabbedPane tabs = find(search, JTabbedPane.class, null);
			// Tab 1 holds the group search form with its own text field and search button.
			tabs.setSelectedIndex(1);
			find((JComponent) tabs.getComponentAt(1), JTextField.class, null).setText("dev");
			find((JComponent) tabs.getComponentAt(1), JButton.class, "查找").doClick();
		});
		JoinGroupItem group = waitFor(() -> find(search, JoinGroupItem.class, null));
		assertEquals("dev@chinagroup.localhost", group.getGroupJid());
		assertEquals("Dev Team(当前1人)", group.getGroupNameLabel().getText());

		// 7 groups page as 5, 2 and 5 rows, each page laid out at once
		SwingUtilities.invokeAndWait(() -> {
			// Goes back from the group result to the search form before the next search.
			find(search, JButton.class, "上一步").doClick();
			JTabbedPane tabs = find(search, JTabbedPane.class, null);
			find((JComponent) tabs.getComponentAt(1), JTextField.class, null).setText("ops");
			find((JComponent) tabs.getComponentAt(1), JButton.class, "查找").doClick();
		});
		JoinGroupPanelContainer list = waitFor(() -> find(search, JoinGroupPanelContainer.class, null));
		for (String[] step : new String[][] { { "下一页", "2" }, { "上一页", "5" }, { "尾页", "2" }, { "首页", "5" } }) {
			SwingUtilities.invokeAndWait(() -> find(search, JButton.class, step[0]).doClick());
			// A row counts as shown only when it has a non-zero height, so a page passes only once
			// it is laid out; the button label doubles as the assertion message.
			assertEquals(step[0], Integer.parseInt(step[1]), (int) onEdt(() -> {
				int shown = 0;
				for (Component row : list.getComponents()) {
					shown += row.getHeight() > 0 ? 1 : 0;
				}
				return shown;
			}));
		}

		// No reply within the wait: the reader is held on the reply and the click's wait is
		// interrupted, which ends it as its timeout does.
		CountDownLatch seen = new CountDownLatch(1), hold = new CountDownLatch(1);
		// The filter runs on the thread that reads packets, so blocking there holds back the
		// search reply; it returns false so the collector never collects anything.
		PacketCollector holder = SparkManager.getConnection().createPacketCollector(p -> {
			if (p instanceof UserSearchIQ) {
				seen.countDown();
				try {
					hold.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			return false;
		});
		// Captures the event thread so it can be interrupted while the click waits for the reply.
		Thread edt = onEdt(Thread::currentThread);
		SwingUtilities.invokeLater(() -> find(search, JButton.class, "查找").doClick());
		seen.await(10, TimeUnit.SECONDS);
		// The interrupt reaches the event thread while its click waits for a reply that is held
		// back.
		edt.interrupt();
		JDialog silent = waitFor(() -> dialog("消息"));
		assertEquals("     服务器没有响应", onEdt(() -> find(silent, JLabel.class, null).getText()));
		// Releases the reader thread and removes the collector, so later traffic on the connection
		// flows again.
		hold.countDown();
		holder.cancel();
	}

	/** The user-name field: the second text field of the people form. */
	private static JTextField usernameField(JDialog search) {
		// Finds the first text field, goes up two parents to its row container, and takes the text
		// field in that row's second child; this depends on the form's layout.
		JTextField nc = find(search, JTextField.class, null);
		Component[] row = nc.getParent().getParent().getComponents();
		return find((java.awt.Container) row[1], JTextField.class, null);
	}
}
