/*
 * Drives the logged-in client's group tab end to end against a local server seeded with room
 * files, while bob and carol use plain connections as the other members. Setup writes the room
 * XML, connects the two extra users, has them join TEAM and selects the group tab. The tests then
 * run in name order and share that state: later tests rely on rooms renamed, closed, created or
 * dissolved earlier, and test9 restarts the server. The helpers find a group's row in the joined
 * list, send it synthetic mouse events, and poll for results with waitFor, which keeps trying
 * while the supplier returns null.
 */
package cn.talvoria.netcall.muc;

import static cn.talvoria.netcall.LoggedInClient.answer;
import static cn.talvoria.netcall.LoggedInClient.click;
import static cn.talvoria.netcall.LoggedInClient.connect;
import static cn.talvoria.netcall.LoggedInClient.dialog;
import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.JSearchItemField;
import org.jivesoftware.spark.ui.ChatContainer;
import org.jivesoftware.spark.ui.ChatInputEditor;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.ui.conferences.GroupInfoPanel;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.sparkimpl.plugin.layout.LayoutSettingsManager;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessagePanel;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.netcall.component.BaseItem;
import cn.talvoria.netcall.muc.searchgroup.ui.JoinGroupItem;
import cn.talvoria.netcall.muc.searchgroup.ui.SendGroupApplyDialog;

/**
 * The group tab of alice's client against the stand-in's group service, with bob and carol on plain
 * connections.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChinaGroupTest {
	/**
	 * Suffix that turns a local part into a bare room JID on the group service; listedName queries
	 * the same domain without the leading '@'.
	 */
	private static final String SVC = "@chinagroup.localhost";
	/**
	 * Each constant's local part matches the file name its room is written to in login, for
	 * example "rooms/team.xml" for TEAM.
	 */
	private static final String TEAM = "team" + SVC, OLD = "old" + SVC, REN = "ren" + SVC, SHUT = "shut" + SVC,
			GONE = "gone" + SVC, BYE = "bye" + SVC, CAROLS = "carols" + SVC, BOBGONE = "bobgone" + SVC,
			BOBSHUT = "bobshut" + SVC;
	/**
	 * Static because the connections outlive single tests; test9 replaces bob after the server
	 * restart.
	 */
	private static XMPPConnection bob, carol;
	/**
	 * Collectors of every Message sent to bob or carol, created once so that messages arriving
	 * before a test looks are kept; waitForMessage drains them and drops the ones that don't
	 * match.
	 */
	private static PacketCollector toBob, toCarol;

	@BeforeClass
	public static void login() throws Exception {
		// One time base for the whole room file: alice's left mark is one hour back, the messages
		// two hours and half an hour back, so only "离线期间的消息" falls after she left, which test1
		// checks.
		long now = System.currentTimeMillis();
		// Each user line carries the password later passed to connect and the nick used in the
		// room affiliations; the replace puts the left mark and the two stored messages just
		// before TEAM's closing tag.
		LoggedInClient.login("", "bob=b1|Bob|bo\ncarol=c1|Carol|ca\n", "", withProjects(
				"rooms/team.xml", room("团队", "opened", "alice:owner:al", "bob:member:bo", "carol:member:ca")
						.replace("</room>", "<left jid=\"alice@localhost\" time=\"" + (now - 3600000) + "\"/>"
								+ msg(now - 7200000, "早先的消息") + msg(now - 1800000, "离线期间的消息") + "</room>"),
				"rooms/old.xml", room("旧群", "closed", "bob:owner:bo", "alice:member:al"),
				"rooms/ren.xml", room("改名群", "opened", "alice:owner:al"),
				"rooms/shut.xml", room("关闭群", "opened", "alice:owner:al", "bob:member:bo"),
				"rooms/gone.xml", room("解散群", "opened", "alice:owner:al"),
				"rooms/bye.xml", room("退出群", "opened", "bob:owner:bo", "alice:member:al"),
				"rooms/carols.xml", room("卡罗的群", "opened", "carol:owner:ca"),
				"rooms/bobgone.xml", room("鲍勃解散", "opened", "bob:owner:bo", "alice:member:al"),
				"rooms/bobshut.xml", room("鲍勃关闭", "opened", "bob:owner:bo", "alice:member:al")));
		bob = connect("bob", "b1");
		carol = connect("carol", "c1");
		toBob = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		toCarol = carol.createPacketCollector(new PacketTypeFilter(Message.class));
		// Both members join TEAM so that alice's group messages in test7 reach them and bob can
		// answer in the room.
		new MultiUserChat(bob, TEAM).join("bo");
		new MultiUserChat(carol, TEAM).join("ca");
		// Tab selection touches Swing components, so it runs on the event thread; onEdt needs a
		// value back, hence the null.
		onEdt(() -> {
			SparkManager.getWorkspace().getWorkspacePane().setSelectedComponent(MUCUI.getInstance().getChinagGroupUI());
			return null;
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		// Both connections are closed before the shared server stops.
		bob.disconnect();
		carol.disconnect();
		LoggedInClient.server.stop();
	}

	/**
	 * Open groups are joined and cached at login, a closed one is listed but never joined, and
	 * only history after the left mark is replayed.
	 */
	@Test
	public void test1TabListsTheRoomsAndJoinsTheOpenOnesWithTheMissedHistory() throws Exception {
		assertTrue(onEdt(() -> SparkManager.getWorkspace().getWorkspacePane()
				.indexOfComponent(MUCUI.getInstance().getChinagGroupUI()) >= 0));
		GroupChatRoom team = waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(TEAM));
		assertEquals("团队", team.getTabTitle());
		assertEquals("关闭群", waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(SHUT)).getTabTitle());
		// Polls until the message sent after alice left shows; the older message must then still
		// be missing.
		waitFor(() -> team.getTranscriptWindow().getText().contains("离线期间的消息") ? true : null);
		assertFalse(onEdt(() -> team.getTranscriptWindow().getText().contains("早先的消息")));

		// OLD is closed, so its row shows a false using status and the closed description, and no
		// room is cached for it.
		BaseItem old = waitFor(() -> joined().getItemByID(OLD));
		assertFalse(old.getUsingStatus());
		assertEquals("(已关闭) ", onEdt(() -> old.getDescriptionLabel().getText()));
		assertNull(ChinaGroupManager.getInstance().getCachedChinaGroup(OLD));
		// An id that is not listed yields null rather than an exception.
		assertNull(onEdt(() -> joined().getItemByID("nogroup")));
	}

	@Test
	public void test2DoubleClickOpensTheRoomOrTheHistoryOfAClosedGroup() throws Exception {
		GroupChatRoom team = waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(TEAM));
		doubleClick(TEAM);
		assertEquals(team, onEdt(() -> container().getChatRoom(TEAM)));
		assertTrue(onEdt(() -> container().getChatFrame().isShowing()));

		doubleClick(OLD);
		// The history window is disposed as soon as it is found so it does not linger over later
		// tests.
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof HistoryMessagePanel && w.isShowing()) {
					w.dispose();
					return true;
				}
			}
			return null;
		});
	}

	@Test
	public void test3OwnerRenamesClosesDissolvesAndAMemberLeaves() throws Exception {
		// BYE must be joined before it can be left at the end of this test.
		waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(BYE));
		GroupChatRoom ren = waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(REN));
		menu(REN, "修改群名");
		answer("新群名", "新名字");
		// A rename must reach the row, the open room's tab title and the service's discovery
		// listing.
		waitFor(() -> "新名字".equals(joined().getItemByID(REN).getName()) ? true : null);
		assertEquals("新名字", ren.getTabTitle());
		assertEquals("新名字", listedName(REN));

		// Opening the room first makes assertClosed meaningful: closing the group must also close
		// its open room.
		doubleClick(SHUT);
		menu(SHUT, "关闭");
		// Closing asks for a reason; the prompt text is what answer matches.
		answer("关闭群后只能通过netcall后台重新开启。\n请填写关闭原因：", "不再使用");
		// Polls until the row's using status turns false.
		waitFor(() -> joined().getItemByID(SHUT).getUsingStatus() ? null : true);
		assertNull(ChinaGroupManager.getInstance().getCachedChinaGroup(SHUT));
		assertTrue(onEdt(() -> String.valueOf(joined().getItemByID(SHUT).getIcon())).endsWith("group_closed.png"));
		assertClosed(SHUT);
		// bob's own room-info query shows the close reached the server, not just alice's view.
		assertEquals("closed", MultiUserChat.getRoomInfo(bob, SHUT).getUsingStatus());

		doubleClick(GONE);
		menu(GONE, "解散");
		answer("是否确定要解散？", JOptionPane.YES_OPTION);
		// A dissolved group loses its row entirely, unlike a closed one.
		waitFor(() -> joined().getItemByID(GONE) == null ? true : null);
		assertNull(ChinaGroupManager.getInstance().getCachedChinaGroup(GONE));
		assertClosed(GONE);
		assertNull(listedName(GONE));

		doubleClick(BYE);
		menu(BYE, "退出");
		answer("是否确定要离开这个群？", JOptionPane.YES_OPTION);
		// Leaving bob's group removes alice's row, her cached room and her open room.
		waitFor(() -> joined().getItemByID(BYE) == null ? true : null);
		assertNull(ChinaGroupManager.getInstance().getCachedChinaGroup(BYE));
		assertClosed(BYE);
		assertNull(listedName(BYE));
	}

	@Test
	public void test4CreateMakesTheUserOwnerAndATakenNameIsRefused() throws Exception {
		String jid = "new_group" + SVC;
		click(MUCUI.getInstance().getChinagGroupUI(), "创建");
		answer("群名称:", "New Group");
		GroupChatRoom room = waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(jid));
		assertEquals("New_Group", onEdt(() -> joined().getItemByID(jid).getName()));
		assertEquals("New Group", listedName(jid));
		// The creator ends up among the room's owners, and the new room is opened in the chat
		// container.
		assertTrue(room.getConferenceRoomInfo().getOwners().contains("alice@localhost"));
		assertEquals(room, onEdt(() -> container().getChatRoom(jid)));

		click(MUCUI.getInstance().getChinagGroupUI(), "创建");
		// "team" clashes with TEAM's local part, so the server refuses it and an error dialog must
		// be dismissed.
		answer("群名称:", "team");
		answer("创建群失败,该群名已经被注册", JOptionPane.OK_OPTION);
	}

	@Test
	public void test5SearchFindsGroupsAndTheApplicationReachesTheOwner() throws Exception {
		click(MUCUI.getInstance().getChinagGroupUI(), "查找");
		JDialog dialog = waitFor(() -> dialog("查找群"));
		// The keyword field's height is taken before any results fill the dialog, for comparison
		// afterwards.
		int keywordRow = onEdt(() -> find(dialog, JTextField.class, null).getHeight());
		// The proj25 row's parent is the results panel, whose sizes are checked next.
		Component rows = search(dialog, "proj", "proj25" + SVC).getParent();
		// all 25 rows can be scrolled to, and the keyword row keeps its height
		assertTrue(onEdt(() -> rows.getHeight() >= rows.getPreferredSize().height && rows.getPreferredSize().height > 300
				&& find(dialog, JTextField.class, null).getHeight() == keywordRow));
		JoinGroupItem carols = search(dialog, "卡罗", CAROLS);
		// carols has a single affiliation, so the row shows one member.
		assertEquals("卡罗的群(当前1人)", carols.getGroupNameLabel().getText());
		click(carols, "加入");
		// The apply dialog is found as any showing JDialog that contains a SendGroupApplyDialog.
		JDialog apply = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && find((JDialog) w, SendGroupApplyDialog.class, null) != null) {
					return (JDialog) w;
				}
			}
			return null;
		});
		onEdt(() -> {
			find(apply, JTextArea.class, null).setText("我想加入");
			return null;
		});
		click(apply, "发送");
		// The application reaches carol as a message sent from the group's JID.
		Message application = waitForMessage(toCarol, "我想加入");
		assertEquals(CAROLS, application.getFrom());
		answer("申请已发送，请等待群主审核", JOptionPane.OK_OPTION);
		// an application to alice's own group shows in its room, opened when it was not
		IQ toTeam = new IQ() {
			public String getChildElementXML() {
				return "<apply xmlns=\"ng:iq:groupapply\"><name>Bob</name><text>让我进</text></apply>";
			}
		};
		toTeam.setType(IQ.Type.SET);
		toTeam.setTo(REN);
		// REN must not be open yet, so the checks below prove the application opened it.
		assertClosed(REN);
		bob.sendPacket(toTeam);
		GroupChatRoom ren = waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(REN));
		waitFor(() -> ren.getTranscriptWindow().getText().contains("让我进") ? ren : null);
		assertEquals(ren, onEdt(() -> container().getChatRoom(REN)));

		// Searching "团队" again yields TEAM's row, and alice is already a member.
		click(search(dialog, "团队", TEAM), "加入");
		answer("您已是该群成员,不能重复加入.", JOptionPane.OK_OPTION);
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
	}

	@Test
	public void test6OwnerPublishesTheNoticeAndMemberSearchOpensAChat() throws Exception {
		GroupChatRoom team = waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(TEAM));
		GroupInfoPanel panel = team.getGroupInfoPanel();
		onEdt(() -> {
			mouseClicked(find(panel, JLabel.class, "编辑"), 1);
			find(panel, ChatInputEditor.class, null).setText("明天开会");
			return null;
		});
		// Saving shows a modal dialog, so the click is queued with invokeLater instead of run
		// inside onEdt, which would block until the dialog closed.
		SwingUtilities.invokeLater(() -> mouseClicked(find(panel, JLabel.class, "保存"), 1));
		answer("公告发布成功", JOptionPane.OK_OPTION);
		Message notice = waitFor(() -> {
			// nextResult returns null after 100 ms; messages without the notice subject are
			// dropped from bob's collector.
			Message m = (Message) toBob.nextResult(100);
			return m != null && "明天开会".equals(m.getSubject()) ? m : null;
		});
		// The sender may carry a nick resource, so only the bare part before '/' is compared.
		assertEquals(TEAM, notice.getFrom().split("/")[0]);
		waitFor(() -> "明天开会".equals(find(panel, ChatInputEditor.class, null).getText()) ? true : null);

		onEdt(() -> {
			JSearchItemField field = find(panel, JSearchItemField.class, null);
			// Listeners are called directly with synthetic events rather than through real focus
			// and key presses, so the result does not depend on the window holding focus.
			for (FocusListener l : field.getTextComponent().getFocusListeners()) {
				l.focusGained(new FocusEvent(field.getTextComponent(), FocusEvent.FOCUS_GAINED));
			}
			field.setText("bo");
			field.getList().setSelectedIndex(0);
			for (KeyListener l : field.getTextComponent().getKeyListeners()) {
				l.keyReleased(new KeyEvent(field.getTextComponent(), KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
						KeyEvent.VK_ENTER, '\n'));
			}
			return null;
		});
		// The first match for "bo" is bob, whose one-to-one chat must now exist.
		assertNotNull(onEdt(() -> container().getChatRoom("bob@localhost")));
	}

	@Test
	public void test7GroupMessagesReachAllMembersAndTheGroupTranscript() throws Exception {
		GroupChatRoom team = waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(TEAM));
		onEdt(() -> {
			team.getChatInputEditor().setText("大家好");
			find(team, AbstractButton.class, "发送").doClick();
			return null;
		});
		// The sender seen by members is TEAM plus alice's nick "al".
		assertEquals(TEAM + "/al", waitForMessage(toBob, "大家好").getFrom());
		assertEquals(TEAM + "/al", waitForMessage(toCarol, "大家好").getFrom());

		Message reply = new Message(TEAM, Message.Type.groupchat);
		reply.setBody("收到");
		bob.sendPacket(reply);
		waitFor(() -> team.getTranscriptWindow().getText().contains("收到") ? true : null);
		// One "from:body" line per stored message, so the assertion prints the whole transcript if
		// it fails.
		String transcript = "";
		for (HistoryMessage m : ChatTranscripts.getChatTranscript(TEAM).getMessages()) {
			transcript += m.getFrom() + ":" + m.getBody() + "\n";
		}
		// Transcript senders are full room JIDs with nicks, so "al" and "bo" tell alice's line
		// from bob's.
		assertTrue(transcript, transcript.contains(TEAM + "/al:大家好\n") && transcript.contains(TEAM + "/bo:收到\n"));
	}

	@Test
	public void test8DissolveAndCloseByTheOwnerShowAtOnceForAMember() throws Exception {
		doubleClick(BOBGONE);
		doubleClick(BOBSHUT);
		// Waits until the later of the two opened rooms is in the container before bob acts.
		waitFor(() -> container().getChatRoom(BOBSHUT));
		new MultiUserChat(bob, BOBGONE).destroy("管理员解散", "");
		new MultiUserChat(bob, BOBSHUT).close("不再使用", "");
		waitFor(() -> joined().getItemByID(BOBGONE) == null ? true : null);
		assertNull(ChinaGroupManager.getInstance().getCachedChinaGroup(BOBGONE));
		assertClosed(BOBGONE);

		// A closed group stays listed with status false, the closed description and the closed
		// icon, while a destroyed one vanishes.
		waitFor(() -> joined().getItemByID(BOBSHUT).getUsingStatus() ? null : true);
		assertEquals("(已关闭) ", onEdt(() -> joined().getItemByID(BOBSHUT).getDescriptionLabel().getText()));
		assertTrue(onEdt(() -> String.valueOf(joined().getItemByID(BOBSHUT).getIcon())).endsWith("group_closed.png"));
		assertNull(ChinaGroupManager.getInstance().getCachedChinaGroup(BOBSHUT));
		assertClosed(BOBSHUT);
	}

	@Test
	public void test9AfterTheServerRestartsTheGroupsAreListedAndJoinedAgain() throws Exception {
		// The pre-restart room object is kept to tell the rejoined room apart from it.
		GroupChatRoom old = waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(TEAM));
		// A one-element array because the lambda may only capture effectively final locals; the |=
		// keeps any single true.
		boolean[] infoOnEdt = { false };
		// Flags whether a DiscoverInfo addressed to the group service is ever sent from the event
		// thread.
		SparkManager.getConnection().addPacketInterceptor(p -> infoOnEdt[0] |= SwingUtilities.isEventDispatchThread(),
				p -> p instanceof DiscoverInfo && String.valueOf(p.getTo()).endsWith(SVC));
		bob.disconnect();
		carol.disconnect();
		LoggedInClient.server.stop();
		LoggedInClient.server.start();
		// Only bob reconnects; carol takes no further part.
		bob = connect("bob", "b1");
		toBob = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		new MultiUserChat(bob, TEAM).join("bo");
		// dissolved while alice was away
		new MultiUserChat(bob, OLD).destroy("管理员解散", "");
		GroupChatRoom team = null;
		// Up to 40 one-second polls; the reference comparison keeps polling while the cache still
		// returns the pre-restart room.
		for (int i = 0; i < 40 && team == null; i++) {
			Thread.sleep(1000);
			GroupChatRoom now = ChinaGroupManager.getInstance().getCachedChinaGroup(TEAM);
			team = now != old ? now : null;
		}
		assertNotNull("not joined again", team);
		assertFalse("room info queried on the event thread", infoOnEdt[0]);
		assertNull(onEdt(() -> joined().getItemByID(OLD)));
		GroupChatRoom joinedTeam = team;
		onEdt(() -> {
			joinedTeam.getChatInputEditor().setText("又连上了");
			find(joinedTeam, AbstractButton.class, "发送").doClick();
			return null;
		});
		waitForMessage(toBob, "又连上了");
		Message reply = new Message(TEAM, Message.Type.groupchat);
		reply.setBody("欢迎回来");
		bob.sendPacket(reply);
		waitFor(() -> joinedTeam.getTranscriptWindow().getText().contains("欢迎回来") ? true : null);
		// The reply must reach only the new room object, not the one from before the restart.
		assertFalse(onEdt(() -> old.getTranscriptWindow().getText().contains("欢迎回来")));
		// alice is available again: a chat reaches her at once
		Message chat = new Message("alice@localhost", Message.Type.chat);
		chat.setBody("你在线吗");
		bob.sendPacket(chat);
		// A chat from bob must show in a chat room at once, which shows alice's presence came back
		// after reconnecting.
		waitFor(() -> container().getChatRoom("bob@localhost").getTranscriptWindow().getText().contains("你在线吗") ? true : null);
	}

	@Test
	public void testAItemNamesAreCutByTheirShownLengthAndAGivenDisplayNameShows() throws Exception {
		int max = (int) Math.round(LayoutSettingsManager.getLayoutSettings().getMainWindowHeight() / 15.2d);
		String name = "\\20" + "长".repeat(max - 2);
		assertEquals(StringUtils.unescapeNode(name), onEdt(() -> new ChinaGroupItem("x", name, null).toString()));
		// A display name passed to BaseItem is what toString shows, ahead of the name.
		assertEquals("显示名", onEdt(() -> new BaseItem("x", "x", null, null, null, "显示名").toString()));
	}

	/**
	 * Each affiliation is "user:affiliation:nick", for example "bob:member:bo"; the result ends
	 * with "</room>", which login's replace uses to insert TEAM's extra elements.
	 */
	private static String room(String name, String status, String... affs) {
		StringBuilder x = new StringBuilder("<room name=\"" + name + "\" subject=\"\" spaceid=\"\" membersonly=\"true\""
				+ " allowinvites=\"false\" status=\"" + status + "\">");
		for (String a : affs) {
			String[] p = a.split(":");
			x.append("<aff jid=\"" + p[0] + "@localhost\" affiliation=\"" + p[1] + "\" nick=\"" + p[2] + "\"/>");
		}
		return x.append("</room>").toString();
	}

	/** The files with 25 open groups proj1 to proj25 added, more than the search dialog shows at once. */
	private static String[] withProjects(String... files) {
		// Files are passed as path, content pairs, so each project adds two entries; the project
		// rooms have no affiliations.
		List<String> all = new ArrayList<String>(Arrays.asList(files));
		for (int i = 1; i <= 25; i++) {
			all.addAll(Arrays.asList("rooms/proj" + i + ".xml", room("proj" + i, "opened")));
		}
		return all.toArray(new String[0]);
	}

	/**
	 * A stored groupchat message from bob's nick in TEAM, timed in epoch milliseconds.
	 */
	private static String msg(long time, String body) {
		return "<msg time=\"" + time + "\"><message type=\"groupchat\" from=\"" + TEAM + "/bo\"><body>" + body
				+ "</body></message></msg>";
	}

	private static ChinaGroupItemGroup joined() {
		return MUCUI.getInstance().getChinagGroupUI().getJoinedGroup();
	}

	private static ChatContainer container() {
		return SparkManager.getChatManager().getChatContainer();
	}

	/**
	 * The event is dispatched synchronously to the component at (5, 5) with the given click count,
	 * 2 for a double-click; it must run on the event thread.
	 */
	private static void mouseClicked(Component c, int count) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, count, false,
				MouseEvent.BUTTON1));
	}

	private static void doubleClick(String jid) throws Exception {
		// Waits for the row to be listed before clicking it.
		BaseItem item = waitFor(() -> joined().getItemByID(jid));
		onEdt(() -> {
			mouseClicked(item, 2);
			return null;
		});
	}

	/** Right-clicks the group's row and picks the menu entry (its dialog is answered afterwards). */
	private static void menu(String jid, String entry) throws Exception {
		BaseItem item = waitFor(() -> joined().getItemByID(jid));
		JMenuItem menuItem = onEdt(() -> {
			// The press carries the right button and popup trigger set, which opens the row's
			// menu; the item is then found under the main window.
			item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
			return find(SparkManager.getMainWindow(), JMenuItem.class, entry);
		});
		// The entry's action shows a modal dialog, so it is queued with invokeLater and the caller
		// answers it afterwards.
		SwingUtilities.invokeLater(menuItem::doClick);
	}

	private static JoinGroupItem search(JDialog dialog, String keyword, String jid) throws Exception {
		// The search and scan run in one event-thread task, so the results must be filled in by
		// the time doClick returns; the matching row is picked from the siblings of the first
		// result row, or null if none matches.
		return onEdt(() -> {
			find(dialog, JTextField.class, null).setText(keyword);
			find(dialog, AbstractButton.class, "查找").doClick();
			for (Component c : find(dialog, JoinGroupItem.class, null).getParent().getComponents()) {
				if (c instanceof JoinGroupItem && jid.equals(((JoinGroupItem) c).getGroupJid())) {
					return (JoinGroupItem) c;
				}
			}
			return null;
		});
	}

	private static void assertClosed(String jid) throws Exception {
		// Passes only when the lookup throws ChatRoomNotFoundException through onEdt; finding the
		// room fails the test.
		try {
			onEdt(() -> container().getChatRoom(jid));
			throw new AssertionError(jid + " is still open");
		} catch (ChatRoomNotFoundException expected) {
		}
	}

	/** The group's name as the group service lists it to alice, null when not listed. */
	private static String listedName(String jid) throws Exception {
		// Queried over alice's own connection, so it is the service's listing as she sees it.
		DiscoverItems items = ServiceDiscoveryManager.getInstanceFor(SparkManager.getConnection())
				.discoverItems("chinagroup.localhost");
		for (Iterator<DiscoverItems.Item> it = items.getItems(); it.hasNext();) {
			DiscoverItems.Item item = it.next();
			if (jid.equals(item.getEntityID())) {
				return item.getName();
			}
		}
		return null;
	}

	private static Message waitForMessage(PacketCollector collector, String body) throws Exception {
		// Polls for up to 10 s in 100 ms steps; any message that does not contain the body is
		// consumed and lost to later waits.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Message m = (Message) collector.nextResult(100);
			if (m != null && m.getBody() != null && m.getBody().contains(body)) {
				return m;
			}
		}
		throw new AssertionError("no message with " + body);
	}
}
