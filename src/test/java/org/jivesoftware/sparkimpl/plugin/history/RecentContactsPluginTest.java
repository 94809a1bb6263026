/*
 * Sets up alice logged in with one transcript message from bob, then shows the workspace and loads
 * the plugins on the event thread. The single test checks that the menu-shortcut T stroke is bound
 * to the action key recentPeople on the main window's root pane. It then clicks the command-panel
 * button and finds the popup by polling all windows for a non-frame window with a filled list.
 * Finally it selects the first row with Enter and waits for bob's chat room to exist.
 */
package org.jivesoftware.sparkimpl.plugin.history;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jivesoftware.spark.ChatManagerTest;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscript;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.xmpp.StubServer;

/**
 * The recent-contacts popup (command-panel button, Ctrl+T) lists the contacts with transcripts and
 * opens the chat of the one chosen.
 */
public class RecentContactsPluginTest {
	private static StubServer server;

	@BeforeClass
	public static void login() throws Exception {
		// Reuses the shared setup that starts the stub server and logs alice in; the server is
		// kept to stop it after the class.
		server = ChatManagerTest.startServerAndLoginAlice();
		HistoryMessage message = new HistoryMessage();
		message.setFrom("bob@localhost");
		message.setBody("上次的消息");
		message.setDate(new Date());
		ChatTranscript transcript = new ChatTranscript();
		transcript.addHistoryMessage(message);
		// This transcript is what gives the popup a row for bob; its message is dated now.
		ChatTranscripts.appendToTranscript("bob@localhost", transcript);
		SwingUtilities.invokeAndWait(() -> {
			// The workspace is shown before plugins load, both in one event-thread task, so the
			// command panel exists when the plugin adds its button.
			SparkManager.getMainWindow().showWorkspace(SparkManager.getWorkspace());
			SparkManager.getWorkspace().loadPlugins();
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void popupListsContactWithTranscriptAndOpensItsChat() throws Exception {
		// The menu shortcut mask is Ctrl on Windows and Linux and Command on macOS, so the same
		// binding is checked on each platform.
		KeyStroke ctrlT = KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		// Only the key-to-action-name mapping is checked here; the popup itself is opened through
		// the button.
		assertEquals("recentPeople", SparkManager.getMainWindow().getRootPane()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ctrlT));
		// The button may sit inside nested panels, so the lookup searches the whole panel tree by
		// tooltip.
		AbstractButton button = onEdt(() -> byTooltip(SparkManager.getWorkspace().getCommandPanel(), "最近联系人"));
		SwingUtilities.invokeAndWait(button::doClick);

		JList list = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Frames (the main window and chat frames) and hidden windows are skipped, so only
				// the popup's window can match; a window whose list is still empty makes waitFor
				// poll again.
				JList found = w instanceof Frame || !w.isShowing() ? null : find(w, JList.class, null);
				if (found != null && found.getModel().getSize() > 0) {
					return found;
				}
			}
			return null;
		});
		// The list's model holds JLabel rows, and the first row is expected to read Bob.
		assertEquals("Bob", onEdt(() -> ((JLabel) list.getModel().getElementAt(0)).getText()));

		SwingUtilities.invokeAndWait(() -> {
			list.setSelectedIndex(0);
			// Only a key-release of Enter is sent, straight to the list with row 0 selected, so
			// the popup must act on the release.
			list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_ENTER, '\n'));
		});
		waitFor(() -> SparkManager.getChatManager().getChatContainer().getChatRoom("bob@localhost"));
		assertTrue(onEdt(() -> SparkManager.getChatManager().getChatContainer().getChatFrame().isVisible()));
		// After a contact is chosen, the popup's window is expected to be hidden.
		assertFalse(onEdt(() -> SwingUtilities.getWindowAncestor(list).isShowing()));
	}

	/**
	 * Depth-first search that checks a button before descending into it; returns the first match
	 * in component order, or null when none matches.
	 */
	private static AbstractButton byTooltip(Container c, String tooltip) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && tooltip.equals(((AbstractButton) child).getToolTipText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton found = byTooltip((Container) child, tooltip);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
