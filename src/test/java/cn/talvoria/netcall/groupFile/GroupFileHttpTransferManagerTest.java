/*
 * Drives the logged-in client and a second plain XMPP connection through picture exchange in one
 * members-only group room. It checks that a picture sent with the room's toolbar button reaches
 * the other member, that pictures announced in the room are fetched into the history and shown
 * inline, and that a closed room queues them in the tray box. It also checks that failed
 * server-info lookups and HTTP 404 replies leave nothing behind. All tests share the static bob
 * connection and team room set up in login, and NAME_ASCENDING order matters: test2 closes the
 * room test1 activated, test3 reopens it, and test2 checks the missing file announced in test1.
 */
package cn.talvoria.netcall.groupFile;

import static cn.talvoria.netcall.LoggedInClient.connect;
import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoomButton;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.talvoria.client.FileClient;
import cn.talvoria.client.entity.FileInfo;
import cn.talvoria.client.entity.ServerInfo;
import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.netcall.groupFile.impl.HttpReaderImpl;
import cn.talvoria.netcall.jniwrapper.TrayMessagePanel;
import cn.talvoria.netcall.jniwrapper.WindowsSystemTray;
import cn.talvoria.netcall.muc.ChinaGroupManager;
import cn.talvoria.smackx.groupFile.GroupFileSendFilter;
import cn.talvoria.smackx.packet.FileServerInfoPacket;
import cn.talvoria.smackx.packet.GroupFileSendPacket;
import cn.talvoria.smackx.packet.GroupFileServerInfoPacket;

/**
 * Group pictures between alice's client and bob (plain connection) in one group, on the file-server
 * stand-in; the group's space is off (the stand-in's default).
 * Alice sends her picture with the room's "发送图片" button.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupFileHttpTransferManagerTest {
	private static final String TEAM = "team@chinagroup.localhost";
	private static XMPPConnection bob;
	private static GroupChatRoom team;

	@BeforeClass
	public static void login() throws Exception {
		// Points the file client's root at a fresh temporary directory before the client logs in,
		// so every run starts with an empty file pool.
		System.setProperty(FileClient.ROOT_PROPERTY, Files.createTempDirectory("fileserver").toString());
		// The room XML makes alice the owner with nick al and bob a member with nick bo; bo is the
		// nick that pictureInHistory matches on.
		LoggedInClient.login("", "bob=b1|Bob|bo\n", "", "rooms/team.xml", "<room name=\"团队\" subject=\"\" spaceid=\"\""
				+ " membersonly=\"true\" allowinvites=\"false\" status=\"opened\"><aff jid=\"alice@localhost\""
				+ " affiliation=\"owner\" nick=\"al\"/><aff jid=\"bob@localhost\" affiliation=\"member\" nick=\"bo\"/></room>");
		bob = connect("bob", "b1");
		// Joining as bo makes every group message bob sends carry that nickname as its sender.
		new MultiUserChat(bob, TEAM).join("bo");
		// Polls until the client has cached the room; every later test works on this same
		// GroupChatRoom instance.
		team = waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(TEAM));
	}

	@AfterClass
	public static void stop() throws Exception {
		bob.disconnect();
		LoggedInClient.server.stop();
	}

	@Test
	public void test1PictureReachesTheOtherMemberInlineAndInTheGroupHistory() throws Exception {
		onEdt(() -> {
			SparkManager.getChatManager().getChatContainer().activateChatRoom(team);
			return null;
		});
		// The collector must exist before the click, because a Smack collector only gathers
		// packets that arrive after it is created.
		PacketCollector toBob = bob.createPacketCollector(new GroupFileSendFilter());
		File shot = picture("shot.png", 21);
		// Clicked through invokeLater, not onEdt, because the click opens a modal FileDialog that
		// would block the event-thread task until the dialog closes.
		SwingUtilities.invokeLater(() -> find(team.getToolBar(), ChatRoomButton.class, "发送图片").doClick());
		FileDialog chooser = waitFor(() -> LoggedInClient.showing(FileDialog.class));
		// Setting directory and file, then hiding the dialog, returns control to the waiting code
		// as if shot.png had been chosen.
		onEdt(() -> {
			chooser.setDirectory(shot.getParent());
			chooser.setFile(shot.getName());
			chooser.setVisible(false);
			return null;
		});
		// Waits up to 10 seconds; on a timeout nextResult gives null and this line fails with a
		// NullPointerException.
		GroupFileSendPacket sent = (GroupFileSendPacket) toBob.nextResult(10000).getExtension("groupfilesend", "ng:iq:groupfile");
		assertEquals(team.getMultiUserChat().getNickname(), sent.getSender()); // her nickname in the room
		File got = new File(shot.getParent(), "got.png");
		// Downloads using only the file id, key, secret, host and port taken from the
		// announcement, then compares the bytes with the original.
		FileClient.getInstance().getFilePoolFileOperation().download(sent.getHttpServer().getFileId(), "", got,
				sent.getHttpServer().getAppKey(), sent.getHttpServer().getAppSecrect(), server(sent));
		assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(got.toPath()));

		// Announces a file id the pool does not have; test2 checks it never entered the history,
		// and the sends below show it does not stop later pictures.
		announce("gone.png", "nosuchfile");
		File bobs = picture("bob.png", 22);
		sendAsBob(bobs);
		// Matches on sender and bytes, not on name, because the received copy is stored under
		// another path, which the next line checks is the groupfiles folder.
		File shown = waitFor(() -> pictureInHistory(bobs));
		assertEquals(new File(SparkManager.getUserDirectory(), "groupfiles"), shown.getParentFile());
		waitFor(() -> inlinePicture(shown.getPath()));
		// Width 24 gives this picture its own bytes, so the history match below cannot hit an
		// earlier picture.
		File noDot = picture("nodot", 24); // a name with no extension
		sendAsBob(noDot);
		waitFor(() -> pictureInHistory(noDot));
	}

	@Test
	public void test2PictureForAClosedRoomWaitsInTheTrayBox() throws Exception {
		onEdt(() -> {
			// With the room closed, the next picture cannot go into a room and must wait in the
			// tray.
			SparkManager.getChatManager().getChatContainer().removeChinaGroupRoom(team);
			return null;
		});
		WindowsSystemTray tray = SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray();
		File later = picture("later.png", 23);
		sendAsBob(later);
		// The ternary turns false into null, so waitFor keeps polling until the tray holds a
		// queued message for the room.
		waitFor(() -> tray.getRecMessage(TEAM) != null && !tray.getRecMessage(TEAM).isEmpty() ? true : null);
		// Opens the box at 0,0 and returns the row, from any showing window, whose JID is the
		// room; null if none is found.
		TrayMessagePanel row = onEdt(() -> {
			tray.showRecMessagesInfo(0, 0);
			for (Window w : Window.getWindows()) {
				TrayMessagePanel p = w.isShowing() ? find(w, TrayMessagePanel.class, null) : null;
				if (p != null && TEAM.equals(p.getJid())) {
					return p;
				}
			}
			return null;
		});
		// A single left click with click count 1 on the row must reopen the room and replay the
		// queued picture into it.
		SwingUtilities.invokeLater(() -> row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
		File shown = waitFor(() -> pictureInHistory(later));
		waitFor(() -> inlinePicture(shown.getPath()));
		// After the click, the reopened room must be the active one.
		assertEquals(team, onEdt(() -> SparkManager.getChatManager().getChatContainer().getActiveChatRoom()));
		// the picture announced in test1 that the pool does not have was neither recorded nor shown
		for (HistoryMessage m : ChatTranscripts.getChatTranscript(TEAM).getMessages()) {
			assertTrue(m.getFileMessage() == null || !m.getFileMessage().getFilePath().endsWith("nosuchfile.png"));
		}
	}

	@Test
	public void test3ShareButtonSaysTheSpaceIsOff() throws Exception {
		onEdt(() -> {
			SparkManager.getChatManager().getChatContainer().activateChatRoom(team);
			return null;
		});
		// closed in test2 and opened again: one button, the one of the new opening
		ChatRoomButton share = waitFor(() -> buttons().isEmpty() ? null : buttons().get(0));
		assertEquals(1, onEdt(() -> buttons().size()).intValue());
		// Clicked later, not inside onEdt, because the option dialog it opens is modal and would
		// block the task.
		SwingUtilities.invokeLater(share::doClick);
		JDialog dialog = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, null) : null;
				if (p != null) {
					return (JDialog) w;
				}
			}
			return null;
		});
		// The message is compared verbatim with the text the share button shows when the space is
		// off.
		assertEquals("群共享功能未开启,请通知管理员配置.", find(dialog, JOptionPane.class, null).getMessage());
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
	}

	@Test
	public void test4FailedServerInfoLookupFailsOnlyThatCall() throws Exception {
		// the stand-in answers both info requests with an error while they go to no one
		PacketInterceptor lost = p -> p.setTo("nobody@chinagroup.localhost/x");
		// The filter limits the readdressing to the two info packet types, so all other traffic
		// still reaches its target.
		SparkManager.getConnection().addPacketInterceptor(lost,
				p -> p instanceof FileServerInfoPacket || p instanceof GroupFileServerInfoPacket);
		GroupFileHttpTransferManager manager = new GroupFileHttpTransferManager();
		// With no reply reaching the client, the share info comes back empty instead of raising an
		// error.
		assertTrue(manager.getGroupShareInfo(team.getRoomname()).isEmpty());
		// Sending fails with null when no server info could be fetched.
		assertNull(manager.sendGroupFile(picture("up.png", 25), team, null));
		// Removed before the HTTP lookup, so only the two calls above were affected.
		SparkManager.getConnection().removePacketInterceptor(lost);
		ServerInfo server = ServerInfo.createDefaultInfo("127.0.0.1");
		server.setPort(8080);
		// Creates space s4 on the file server at port 8080; the HTTP lookup for it must still
		// return an empty result.
		FileClient.createSpace(server, "s4", 100, 100);
		assertTrue(manager.getGroupShareInfoHttp("s4").isEmpty());
	}

	@Test
	public void test5FileNotFoundLeavesNoFile() throws Exception {
		// Port 0 lets the system pick a free port, read back below with getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // no context: 404 for all
		http.start();
		File dir = Files.createTempDirectory("get").toFile();
		try {
			new HttpReaderImpl().readFile("127.0.0.1", http.getAddress().getPort(), "images", "", null, "md5",
					dir.getPath(), "a.png", null);
		} catch (Exception notFound) {
		}
		http.stop(0);
		// An empty listing shows that no file, not even a partial a.png, was left after the 404.
		assertArrayEquals(new String[0], dir.list());
	}

	/**
	 * Builds a fresh list on each call, so waitFor always sees the toolbar as it is now.
	 */
	private static List<ChatRoomButton> buttons() {
		List<ChatRoomButton> list = new ArrayList<ChatRoomButton>();
		collect(team.getToolBar(), list);
		return list;
	}

	/**
	 * Walks the tree depth-first and picks share buttons by their tooltip text; a matching button
	 * is not searched further.
	 */
	private static void collect(Container c, List<ChatRoomButton> list) {
		for (Component child : c.getComponents()) {
			if (child instanceof ChatRoomButton && "共享群文件".equals(((ChatRoomButton) child).getToolTipText())) {
				list.add((ChatRoomButton) child);
			} else if (child instanceof Container) {
				collect((Container) child, list);
			}
		}
	}

	/** Bob's client: puts the picture into the pool and announces it in the group. */
	private static void sendAsBob(File picture) throws Exception {
		ServerInfo server = ServerInfo.createDefaultInfo("127.0.0.1");
		server.setPort(8080);
		// Uploads with the same key and secret that announce puts in the packet, so receivers
		// download with the credentials used for the upload.
		FileInfo info = FileClient.getInstance().getFilePoolFileOperation().upload("bob@localhost", null, 7, "netcall",
				"netcall-secret", picture, server);
		// The announcement carries the file name and record id the pool returned.
		announce(info.getFileName(), info.getRecordId());
	}

	private static void announce(String fileName, String fileId) {
		GroupFileSendPacket ext = new GroupFileSendPacket("127.0.0.1", "8080", "", fileName, "1", "", "bo");
		GroupFileSendPacket.HttpServer http = new GroupFileSendPacket.HttpServer();
		http.setAppKey("netcall");
		http.setAppSecrect("netcall-secret");
		http.setFileId(fileId);
		ext.setHttpServer(http);
		// Sent as groupchat to the room address, so the room delivers it to every member, the
		// client included.
		Message message = new Message(TEAM, Message.Type.groupchat);
		message.addExtension(ext);
		bob.sendPacket(message);
	}

	private static ServerInfo server(GroupFileSendPacket packet) {
		// Built from the packet's IP and port; a port that is not a number makes parseInt throw.
		ServerInfo server = ServerInfo.createDefaultInfo(packet.getIp());
		server.setPort(Integer.parseInt(packet.getPort()));
		return server;
	}

	/** A picture of the given width (so each has its own size). */
	private static File picture(String name, int width) throws Exception {
		// Each picture is 10 px high with one red pixel at 3,3; only the width differs between
		// pictures.
		BufferedImage image = new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 3, 0xff0000);
		// Each picture gets its own temporary directory, so equal names never collide and test1
		// can place got.png beside shot.png.
		File file = new File(Files.createTempDirectory("pic").toFile(), name);
		ImageIO.write(image, "png", file);
		return file;
	}

	/** The received copy of the picture recorded in the group history from bo, or null. */
	private static File pictureInHistory(File picture) throws Exception {
		// Scans the whole transcript on each call and returns the first matching file, or null so
		// waitFor keeps polling.
		for (HistoryMessage m : ChatTranscripts.getChatTranscript(TEAM).getMessages()) {
			File file = m.getFileMessage() == null ? null : new File(m.getFileMessage().getFilePath());
			if (file != null && "bo".equals(m.getFrom()) && file.isFile()
					&& Arrays.equals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(file.toPath()))) {
				return file;
			}
		}
		return null;
	}

	/** True once the room shows the picture of that file inline, else null. */
	private static Boolean inlinePicture(String path) {
		StyledDocument doc = team.getTranscriptWindow().getStyledDocument();
		// Steps through every character of the transcript, because inline pictures appear as
		// embedded label components whose icon description holds the file path.
		for (int i = 0; i < doc.getLength(); i++) {
			Component c = StyleConstants.getComponent(doc.getCharacterElement(i).getAttributes());
			if (c instanceof JLabel && ((JLabel) c).getIcon() instanceof ImageIcon
					&& path.equals(((ImageIcon) ((JLabel) c).getIcon()).getDescription())) {
				return true;
			}
		}
		return null;
	}
}
