/*
 * Drives the chat core through ChatManager and ChatContainer, reading Swing state on the event
 * thread via onEdt and polling with waitFor. test1 checks that an incoming message opens a room,
 * marks its tab, and shows the sender's vCard nickname. It also checks that a reply reaches bob
 * and that both lines land in the transcript. test2 opens eight more rooms so tabs overflow into
 * the buffer list, then closes tabs until the overflow is gone. test3 narrows the strip until only
 * one tab fits.
 */
package org.jivesoftware.spark;

import static cn.talvoria.netcall.LoggedInClient.connect;
import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.spark.ui.ChatContainer;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomClosingListener;
import org.jivesoftware.spark.ui.RoomInfoPanel;
import org.jivesoftware.spark.ui.TabButton;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.talvoria.netcall.LoggedInClient;
import stub.xmpp.StubServer;

/**
 * Alice runs the client's chat core; Bob is a plain XMPP connection on the same stand-in server.
 * One session per JVM, so the steps run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatManagerTest {
	/**
	 * Static so the AfterClass method can stop the server that login started.
	 */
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

	/** Starts the stand-in with alice and bob (bob in alice's roster) and starts alice's session. */
	public static StubServer startServerAndLoginAlice() throws Exception {
		server = LoggedInClient.start("", "bob=b1|Bob|bo\n", "<item jid=\"bob@localhost\" name=\"Bob\" subscription=\"both\"/>");
		// The session is given an already connected XMPPConnection, so no login dialog is
		// involved.
		SparkManager.getSessionManager().initializeSession(connect("alice", "a1"), "alice");
		return server;
	}

	@Test
	public void test1IncomingMessageOpensRoomAndReplyReachesSender() throws Exception {
		ChatContainer container = onEdt(() -> SparkManager.getChatManager().getChatContainer());
		// The collector is created before the exchange so the reply sent later is not missed.
		PacketCollector toBob = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		VCard card = new VCard();
		card.setNickName("小鲍");
		// The vCard is saved before the message is sent, so the nickname exists when the room's
		// side panel is built.
		card.save(bob);
		Message hello = new Message("alice@localhost", Message.Type.chat);
		hello.setBody("在吗");
		bob.sendPacket(hello);

		ChatRoom room = waitFor(() -> container.getChatRoom("bob@localhost"));
		// The first wait only finds the room. This one waits until the message is counted as
		// unread before the tab colour is checked.
		waitFor(() -> room.getUnreadMessageCount() == 1 ? room : null);
		// Button 0 is bob's tab, the only room open, and its text turns red while the room has an
		// unread message.
		assertSame(Color.red, onEdt(() -> container.getButtonlist().get(0).getTextLabel().getForeground()));
		assertTrue(onEdt(() -> container.getChatFrame().isVisible()));
		RoomInfoPanel side = (RoomInfoPanel) ((BorderLayout) room.getLayout()).getLayoutComponent(BorderLayout.EAST);
		assertEquals("   昵称:小鲍", ((JLabel) side.getComponent(0)).getText());

		// Typing and clicking send run in one event-thread task, so no other event runs between
		// them.
		SwingUtilities.invokeAndWait(() -> {
			room.getChatInputEditor().setText("在的");
			find(room, AbstractButton.class, "发送").doClick();
		});
		// nextResult waits up to 5000 ms and returns null on timeout, which would fail the next
		// line.
		Message reply = (Message) toBob.nextResult(5000);
		assertEquals("在的", reply.getBody());
		// Sending clears the input editor.
		assertEquals("", onEdt(() -> room.getChatInputEditor().getText()));
		assertTrue(onEdt(() -> room.getTranscriptWindow().getText().contains("在吗")));

		List<String> lines = new ArrayList<String>();
		for (HistoryMessage m : ChatTranscripts.getChatTranscript("bob@localhost").getMessages()) {
			lines.add(m.getFrom() + ":" + m.getBody());
		}
		// The transcript keeps both messages in order, each with its sender's bare JID.
		assertEquals("[bob@localhost:在吗, alice@localhost:在的]", lines.toString());
	}

	@Test
	public void test2TabsOverflowIntoMoreRoomsAndBack() throws Exception {
		ChatManager manager = SparkManager.getChatManager();
		ChatContainer container = manager.getChatContainer();
		ChatRoom bobRoom = container.getChatRoom("bob@localhost");
		// Counts closings of the eight added rooms only; no listener is added to bob's room.
		AtomicInteger closings = new AtomicInteger();
		onEdt(() -> {
			// Together with bob's room this makes nine tabs, and the long names make the tabs wide
			// enough that some overflow into the buffer list.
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
		// Every room sits in exactly one of the strip or the overflow list, so the two sizes add
		// up to nine.
		assertEquals(9, visible + overflow.size());
		assertFalse(overflow.isEmpty());
		assertTrue(onEdt(() -> container.getMoreRoomButton().isVisible()));
		assertEquals("更多聊天窗口", container.getMoreRoomButton().getToolTipText());

		// Choosing a tab in the popup brings it into the strip and shows its room.
		TabButton chosen = overflow.get(0);
		// doClick(0) presses the tab without the default pause.
		SwingUtilities.invokeAndWait(() -> chosen.doClick(0));
		assertTrue(onEdt(() -> container.getButtonlist().contains(chosen) && !container.getBufferlist().contains(chosen)));
		assertSame(chosen.getComponent(), onEdt(() -> container.getChatFrame().getContentPane()));
		// Bringing a tab into the strip keeps the total at nine.
		assertEquals(9, (int) onEdt(() -> container.getButtonlist().size() + container.getBufferlist().size()));

		// Closing tabs (their closing listeners run) refills the strip from the popup until the
		// more-rooms button goes away.
		List<ChatRoom> closed = onEdt(() -> {
			List<ChatRoom> rooms = new ArrayList<ChatRoom>();
			// Each pass closes the first visible tab. The loop stops once the overflow list is
			// empty, because the strip can then hold all remaining tabs.
			while (!container.getBufferlist().isEmpty()) {
				TabButton first = container.getButtonlist().get(0);
				rooms.add(first.getComponent());
				first.closeChatRoom();
			}
			return rooms;
		});
		assertFalse(onEdt(() -> container.getMoreRoomButton().isVisible()));
		assertEquals(9 - closed.size(), (int) onEdt(() -> container.getButtonlist().size()));
		// Each closed room fires its listener once, except bob's room, which has none.
		assertEquals(closed.size() - (closed.contains(bobRoom) ? 1 : 0), closings.get());
		// A closed room is no longer a component of the container.
		assertEquals(-1, (int) onEdt(() -> container.indexOfComponent(closed.get(0))));
	}

	@Test
	public void test3WideOverflowTabTakesTheOnlyVisiblePlaceInANarrowStrip() throws Exception {
		ChatContainer container = SparkManager.getChatManager().getChatContainer();
		// An array holds the tabs because the lambda can only capture effectively final variables.
		TabButton[] chosen = new TabButton[2];
		SwingUtilities.invokeAndWait(() -> {
			SparkManager.getChatManager().activateChat("user9@localhost", "联系人名字很长9");
			List<TabButton> shown = container.getButtonlist();
			// Moves every visible tab but the first to the front of the overflow list. Taking from
			// the end and inserting at 0 keeps their order.
			while (shown.size() > 1) {
				container.getBufferlist().add(0, shown.remove(shown.size() - 1));
			}
			// addbuttontotitle is called after the lists were changed by hand. The title pane is
			// then narrowed to 200 by 25 before the click.
			container.addbuttontotitle();
			container.getTitlePane().setSize(200, 25);
			chosen[0] = container.getBufferlist().get(0);
			chosen[1] = shown.get(0);
			chosen[0].doClick(0);
		});
		// In the 200-pixel strip the clicked wide tab becomes the only visible one, and the tab
		// shown before goes to the overflow list.
		assertEquals(Arrays.asList(chosen[0]), onEdt(() -> new ArrayList<TabButton>(container.getButtonlist())));
		assertTrue(onEdt(() -> container.getBufferlist().contains(chosen[1])));
		assertSame(chosen[0].getComponent(), onEdt(() -> container.getChatFrame().getContentPane()));
	}
}
