/*
 * Queues one chat message from each of two senders in the tray and opens the message box, whose
 * top row must be the later sender. Showing the tray's last sender must open that chat and leave
 * only the other sender's row, with its one message still queued.
 */
package cn.talvoria.netcall.jniwrapper;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.showing;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.swing.SwingUtilities;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.spark.ChatManagerTest;
import org.jivesoftware.spark.SparkManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.xmpp.StubServer;

public class WindowTrayToasterTest {
	private static StubServer server;

	@BeforeClass
	public static void login() throws Exception {
		server = ChatManagerTest.startServerAndLoginAlice();
		SwingUtilities.invokeAndWait(() -> SparkManager.getWorkspace().loadPlugins());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** The box lists the newest sender on top: a double click on the tray opens that sender and drops its row. */
	@Test
	public void doubleClickOpensTheTopSenderAndDropsItsRow() throws Exception {
		WindowsSystemTray tray = onEdt(() -> SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray());
		SwingUtilities.invokeAndWait(() -> {
			// Order matters: carol is added last, so she is the newest sender and must be on top.
			for (String sender : new String[] { "bob@localhost", "carol@localhost" }) {
				Message message = new Message("alice@localhost", Message.Type.chat);
				message.setFrom(sender + "/test");
				tray.addRecMessage(sender, message);
			}
			tray.showRecMessagesInfo(500, 500);
		});
		WindowTrayToaster toaster = showing(WindowTrayToaster.class);
		// find returns the first TrayMessagePanel, which is the top row.
		assertEquals("carol@localhost", onEdt(() -> find(toaster, TrayMessagePanel.class, null).getJid()));

		// getLastBareJID gives carol, the sender added last.
		SwingUtilities.invokeAndWait(() -> tray.showRecMessage(tray.getLastBareJID()));
		assertNotNull(waitFor(() -> SparkManager.getChatManager().getChatContainer().getChatRoom("carol@localhost")));
		// The same box now lists bob first, and bob's single message is still queued.
		assertEquals("bob@localhost", onEdt(() -> find(toaster, TrayMessagePanel.class, null).getJid()));
		assertEquals(1, tray.getRecMessage("bob@localhost").size());
	}
}
