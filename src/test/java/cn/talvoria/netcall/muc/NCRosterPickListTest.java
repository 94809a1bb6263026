/*
 * Checks that the contact pick list returns the JIDs of the contacts checked in its tree. Login
 * gives alice three contacts, bob and carol in one group and dave in none; the list is shown on
 * the event thread, its dialog is found by title, all rows are expanded, the Bob and Dave rows are
 * pressed and OK is clicked.
 */
package cn.talvoria.netcall.muc;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;

import cn.talvoria.netcall.LoggedInClient;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.jivesoftware.resource.Res;
import org.junit.AfterClass;
import org.junit.Test;

public class NCRosterPickListTest {

	@AfterClass
	public static void stop() throws Exception {
		LoggedInClient.server.stop();
	}

	@Test
	public void checkedContactsAreReturned() throws Exception {
		LoggedInClient.login("", "bob=b1|Bob|\ncarol=c1|Carol|\ndave=d1|Dave|\n",
				"<item jid=\"bob@localhost\" name=\"Bob\" subscription=\"both\"><group>同事</group></item>"
						+ "<item jid=\"carol@localhost\" name=\"Carol\" subscription=\"both\"><group>同事</group></item>"
						+ "<item jid=\"dave@localhost\" name=\"Dave\" subscription=\"both\"/>");
		AtomicReference<Collection<String>> chosen = new AtomicReference<Collection<String>>();
		// showRoster is queued with invokeLater so that the test thread stays free to drive the
		// dialog; the result lands in chosen when it returns.
		SwingUtilities.invokeLater(() -> chosen.set(new NCRosterPickList().showRoster(null)));
		JDialog dialog = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && Res.getString("tab.contacts").equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = find(dialog, JTree.class, null);
			// Expanding first makes the group's contacts into rows; the second loop reads the row
			// count again after expansion.
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
			}
			for (int row = 0; row < tree.getRowCount(); row++) {
				String text = tree.getPathForRow(row).getLastPathComponent().toString();
				if (text.equals("Bob") || text.equals("Dave")) {
					Rectangle r = tree.getRowBounds(row);
					// A single press inside each chosen row's bounds checks that contact.
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + 5, 1, false));
				}
			}
			find(dialog, JButton.class, Res.getString("ok")).doClick();
		});
		// A TreeSet sorts the result, so the comparison does not depend on the returned order;
		// waitFor polls until chosen is set.
		assertEquals("[bob@localhost, dave@localhost]", String.valueOf(new TreeSet<String>(waitFor(chosen::get))));
	}
}
