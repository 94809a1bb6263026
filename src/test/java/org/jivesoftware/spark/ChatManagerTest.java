package org.jivesoftware.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.jivesoftware.Spark;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.spark.ui.ChatContainer;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomClosingListener;
import org.jivesoftware.spark.ui.TabButton;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stub.xmpp.StubServer;

/**
 * Alice runs the client's chat core; Bob is a plain XMPP connection on the same stand-in server.
 * One session per JVM, so the steps run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatManagerTest {
	private static StubServer server;
	private static XMPPConnection bob;

	@BeforeClass
	public static void login() throws Exception {
		server = startServerAndLoginAlice();
		bob = connect("bob", "b1");
	}

	@AfterClass
	public static void stop() throws Exception {
		bob.disconnect();
		server.stop();
	}

	/** Starts the stand-in with alice and bob (roster contacts of each other) and logs alice in. */
	public static StubServer startServerAndLoginAlice() throws Exception {
		File dir = Files.createTempDirectory("chat").toFile();
		File data = new File(dir, "server");
		new File(data, "rosters").mkdirs();
		Files.write(new File(data, "users.properties").toPath(),
				"alice=a1|Alice|al\nbob=b1|Bob|bo\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(data, "rosters/alice.xml").toPath(), ("<query xmlns=\"jabber:iq:roster\">"
				+ "<item jid=\"bob@localhost\" name=\"Bob\" subscription=\"both\"/></query>").getBytes(StandardCharsets.UTF_8));
		StubServer stub = new StubServer(0, data);
		stub.start();
		System.setProperty(Spark.HOME_PROPERTY, new File(dir, "home").getAbsolutePath());
		server = stub;
		SparkManager.getSessionManager().initializeSession(connect("alice", "a1"), "alice");
		return stub;
	}

	private static XMPPConnection connect(String user, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getPort(), "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(user, password, "test");
		return connection;
	}

	@Test
	public void test1IncomingMessageOpensRoomAndReplyReachesSender() throws Exception {
		ChatContainer container = onEdt(() -> SparkManager.getChatManager().getChatContainer());
		PacketCollector toBob = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		Message hello = new Message("alice@localhost", Message.Type.chat);
		hello.setBody("在吗");
		bob.sendPacket(hello);

		ChatRoom room = waitFor(() -> container.getChatRoom("bob@localhost"));
		waitFor(() -> room.getUnreadMessageCount() == 1 ? room : null);
		assertSame(Color.red, onEdt(() -> container.getButtonlist().get(0).getTextLabel().getForeground()));
		assertTrue(onEdt(() -> container.getChatFrame().isVisible()));

		SwingUtilities.invokeAndWait(() -> {
			room.getChatInputEditor().setText("在的");
			room.getSendButton().doClick();
		});
		Message reply = (Message) toBob.nextResult(5000);
		assertEquals("在的", reply.getBody());
		assertEquals("", onEdt(() -> room.getChatInputEditor().getText()));
		assertTrue(onEdt(() -> room.getTranscriptWindow().getText().contains("在吗")));

		List<String> lines = new ArrayList<String>();
		for (HistoryMessage m : ChatTranscripts.getChatTranscript("bob@localhost").getMessages()) {
			lines.add(m.getFrom() + ":" + m.getBody());
		}
		assertEquals("[bob@localhost:在吗, alice@localhost:在的]", lines.toString());
	}

	@Test
	public void test2TabsOverflowIntoMoreRoomsAndBack() throws Exception {
		ChatManager manager = SparkManager.getChatManager();
		ChatContainer container = manager.getChatContainer();
		ChatRoom bobRoom = container.getChatRoom("bob@localhost");
		AtomicInteger closings = new AtomicInteger();
		onEdt(() -> {
			for (int i = 1; i <= 8; i++) {
				manager.activateChat("user" + i + "@localhost", "联系人名字很长" + i);
				manager.getChatContainer().getChatRoom("user" + i + "@localhost")
						.addClosingListener(new ChatRoomClosingListener() {
							public void closing() {
								closings.incrementAndGet();
							}
						});
			}
			return null;
		});
		int visible = onEdt(() -> container.getButtonlist().size());
		List<TabButton> overflow = onEdt(() -> new ArrayList<TabButton>(container.getBufferlist()));
		assertEquals(9, visible + overflow.size());
		assertFalse(overflow.isEmpty());
		assertTrue(onEdt(() -> container.getMoreRoomButton().isVisible()));
		assertEquals("更多聊天窗口", container.getMoreRoomButton().getToolTipText());

		// Choosing a tab in the popup brings it into the strip and shows its room.
		TabButton chosen = overflow.get(0);
		SwingUtilities.invokeAndWait(() -> chosen.doClick(0));
		assertTrue(onEdt(() -> container.getButtonlist().contains(chosen) && !container.getBufferlist().contains(chosen)));
		assertSame(chosen.getComponent(), onEdt(() -> container.getChatFrame().getContentPane()));
		assertEquals(9, (int) onEdt(() -> container.getButtonlist().size() + container.getBufferlist().size()));

		// Closing tabs (their closing listeners run) refills the strip from the popup until the
		// more-rooms button goes away.
		List<ChatRoom> closed = onEdt(() -> {
			List<ChatRoom> rooms = new ArrayList<ChatRoom>();
			while (!container.getBufferlist().isEmpty()) {
				TabButton first = container.getButtonlist().get(0);
				rooms.add(first.getComponent());
				first.closeChatRoom();
			}
			return rooms;
		});
		assertFalse(onEdt(() -> container.getMoreRoomButton().isVisible()));
		assertEquals(9 - closed.size(), (int) onEdt(() -> container.getButtonlist().size()));
		assertEquals(closed.size() - (closed.contains(bobRoom) ? 1 : 0), closings.get());
		assertEquals(-1, (int) onEdt(() -> container.indexOfComponent(closed.get(0))));
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Polls call on the event thread until it gives non-null without throwing (10 s at most). */
	public static <T> T waitFor(Callable<T> call) throws Exception {
		Exception last = null;
		for (int i = 0; i < 100; i++) {
			try {
				T result = onEdt(call);
				if (result != null) {
					return result;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out", last);
	}
}
