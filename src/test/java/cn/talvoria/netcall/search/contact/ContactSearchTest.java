/*
 * Logs alice in with three contacts, one of them with a vCard nickname, and drives the main
 * window's contact search through its text field, result list and key events. search sets the text
 * and reads the list on the event thread, mapping each shown entry to a JID through the panel's
 * map. The test checks the match rules, recency order after chats, the two-step Esc, opening a
 * chat with Enter, and that a roster removal drops a contact from search.
 */
package cn.talvoria.netcall.search.contact;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.netcall.imp.search.contact.ContactSearchResultPanel;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.jivesoftware.MainWindow;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.search.SearchManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.junit.AfterClass;
import org.junit.Test;

/** The main window's search field lists matching contacts; Enter opens the chat, Esc hides then clears. */
public class ContactSearchTest {
	private static ContactSearchResultPanel panel;
	private static JTextField field;

	@AfterClass
	public static void stop() throws Exception {
		LoggedInClient.server.stop();
	}

	@Test
	public void searchFieldFindsByPinyinNameAndNicknameRecentChatsFirst() throws Exception {
		MainWindow main = LoggedInClient.login("", "bob=b1|张伟|\ncarol=c1|Carol Li|\ndave=d1|李丽|\n",
				"<item jid=\"bob@localhost\" name=\"张伟\" subscription=\"both\"/>"
						+ "<item jid=\"carol@localhost\" name=\"Carol Li\" subscription=\"both\"/>"
						+ "<item jid=\"dave@localhost\" name=\"李丽\" subscription=\"both\"/>",
				"vcards/carol.xml", "<vCard xmlns=\"vcard-temp\"><NICKNAME>小卡</NICKNAME></vCard>");
		// The result panel is taken from the main window's layered pane and the text field from
		// the search service UI.
		panel = waitFor(() -> find(main.getLayeredPane(), ContactSearchResultPanel.class, null));
		field = find((JComponent) SearchManager.getInstance().getSearchServiceUI(), JTextField.class, null);

		// Matches by pinyin initials, Chinese name, name in another case, nickname and nickname
		// initials; blank text gives no result.
		assertEquals("[bob@localhost]", search("ZW").toString());
		assertEquals("[bob@localhost]", search("张伟").toString());
		assertEquals("[carol@localhost]", search("CAROL").toString());
		assertEquals("[carol@localhost]", search("小卡").toString());
		assertEquals("[carol@localhost]", search("xk").toString());
		assertEquals("[]", search("  ").toString());

		chatWith("dave@localhost");
		// "li" matches Carol Li and 李丽; whichever of them was chatted with last is listed first.
		assertEquals("[dave@localhost, carol@localhost]", search("li").toString());
		chatWith("carol@localhost");
		assertEquals("[carol@localhost, dave@localhost]", search("li").toString());

		// The first Esc only hides the panel and keeps the text; the second one clears the field.
		key(field, KeyEvent.VK_ESCAPE);
		assertFalse(onEdt(panel::isVisible));
		key(field, KeyEvent.VK_ESCAPE);
		assertEquals("", onEdt(field::getText));

		search("zw");
		// Enter in the field, then Enter in the result list, must open a chat with bob, the only
		// match for zw.
		key(field, KeyEvent.VK_ENTER);
		key(panel.getContacts(), KeyEvent.VK_ENTER);
		assertEquals("bob@localhost", waitFor(() -> SparkManager.getChatManager().getChatContainer().getActiveChatRoom()).getRoomname());

		// the server's roster push removing bob, as the client's reader takes it
		RosterPacket push = new RosterPacket();
		push.setType(IQ.Type.SET);
		RosterPacket.Item bob = new RosterPacket.Item("bob@localhost", null);
		bob.setItemType(RosterPacket.ItemType.remove);
		push.addRosterItem(bob);
		// packetReader and processPacket are private, so both are opened by reflection before the
		// push is invoked on the live connection.
		Field reader = XMPPConnection.class.getDeclaredField("packetReader");
		reader.setAccessible(true);
		Method process = reader.getType().getDeclaredMethod("processPacket", Packet.class);
		process.setAccessible(true);
		process.invoke(reader.get(SparkManager.getConnection()), push);
		waitFor(() -> SparkManager.getConnection().getRoster().getEntry("bob@localhost") == null ? true : null);
		// Once the roster has dropped bob, the search no longer returns him for zw.
		assertEquals("[]", ContactSearchManager.getInstance().getContactSearch().getContactsJID("zw").toString());
	}

	private static List<String> search(String text) throws Exception {
		// The list is read in the same event-thread task right after setText, so the results must
		// already be updated when setText returns.
		return onEdt(() -> {
			field.setText(text);
			List<String> jids = new ArrayList<String>();
			ListModel model = panel.getContacts().getModel();
			for (int i = 0; i < model.getSize(); i++) {
				jids.add(panel.getJIDMap().get(model.getElementAt(i)));
			}
			return jids;
		});
	}

	/** Alice writes to the contact in its chat room, which makes it a recent chat. */
	private static void chatWith(String jid) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			SparkManager.getChatManager().activateChat(jid, jid);
			ChatRoom room = SparkManager.getChatManager().getChatContainer().getActiveChatRoom();
			room.getChatInputEditor().setText("你好");
			find(room, AbstractButton.class, "发送").doClick();
		});
		File transcript = new File(SparkManager.getUserDirectory(), "transcripts/" + jid + ".xml");
		waitFor(() -> transcript.exists() ? transcript : null);
		Thread.sleep(1100); // file times of the next chat must differ
	}

	private static void key(JComponent target, int code) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Enter gets the key char '\n' and other keys none; press and release are dispatched
			// straight to the target on the event thread.
			char c = code == KeyEvent.VK_ENTER ? '\n' : KeyEvent.CHAR_UNDEFINED;
			long now = System.currentTimeMillis();
			target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, now, 0, code, c));
			target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_RELEASED, now, 0, code, c));
		});
	}
}
