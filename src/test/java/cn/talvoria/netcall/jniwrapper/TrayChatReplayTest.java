/*
 * Starts a server with alice logged in, loads the plugins and makes sure the chat manager exists.
 * It then queues a kept offline-file request from bob in the tray, marked with the messagetype
 * property offlinefile, and shows that sender as a chat. The chat frame must then show bob's room
 * as the active room, bob's tray queue must be empty, and the file-transfer notice must appear in
 * the room's transcript.
 */
package cn.talvoria.netcall.jniwrapper;

import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.ChatManagerTest;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatContainer;
import org.jivesoftware.spark.ui.ChatRoom;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.talvoria.netcall.offlinefiletransfer.OfflineFileTransferRequest;
import stub.xmpp.StubServer;

/**
 * Opening a sender from the tray opens the chat through the listener the chat core registers, and
 * the kept offline-file request is shown in it.
 */
public class TrayChatReplayTest {
	private static StubServer server;

	@BeforeClass
	public static void login() throws Exception {
		server = ChatManagerTest.startServerAndLoginAlice();
		// Runs on the event thread and waits, so the plugins and the chat manager with its tray
		// listener exist before the test starts.
		SwingUtilities.invokeAndWait(() -> {
			SparkManager.getWorkspace().loadPlugins();
			SparkManager.getChatManager();
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void openingSenderFromTrayOpensTheChatAndReplaysTheOfflineFile() throws Exception {
		WindowsSystemTray tray = onEdt(() -> SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray());
		Packet kept = new WrapperOfflineRequestPacket(new OfflineFileTransferRequest("报告.doc", "12", "", "bob@localhost/test",
				"md5", "proxy.localhost", "127.0.0.1", "7777", "d1"));
		kept.setProperty("messagetype", "offlinefile");
		// Adding and showing happen in one event-thread task, so no other event runs between them.
		SwingUtilities.invokeAndWait(() -> {
			tray.addRecMessage("bob@localhost", kept);
			tray.showRecMessage("bob@localhost", MessageType.chat);
		});
		ChatContainer container = SparkManager.getChatManager().getChatContainer();
		ChatRoom room = waitFor(() -> container.getChatRoom("bob@localhost"));
		assertTrue(onEdt(() -> container.getChatFrame().isVisible()));
		assertEquals(room, onEdt(() -> container.getActiveChatRoom()));
		// Showing a sender consumes everything queued for that sender.
		assertTrue(tray.getRecMessage("bob@localhost").isEmpty());
		// The ternary gives null until the notice text appears, so waitFor keeps polling.
		assertTrue(waitFor(() -> room.getTranscriptWindow().getText().contains(Res.getString("message.file.transfer.chat.window")) ? "" : null) != null);
	}
}
