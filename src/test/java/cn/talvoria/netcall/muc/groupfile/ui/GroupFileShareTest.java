/*
 * Exercises the group share dialog for alice, a member of bob's group TEAM, against a local file
 * server rooted in a temp directory. Setup creates space s1 (3000 bytes in all, 2000 per file),
 * logs alice in with a client file limit of 2000, has bob join TEAM and upload notes.txt of 100
 * bytes. The tests run in name order and share the share dialog opened in test2 and the files
 * uploaded along the way, so each depends on the ones before. Local files come from file(), and
 * rows are found by their file label text.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import static cn.talvoria.netcall.LoggedInClient.answer;
import static cn.talvoria.netcall.LoggedInClient.click;
import static cn.talvoria.netcall.LoggedInClient.connect;
import static cn.talvoria.netcall.LoggedInClient.dialog;
import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.WrappedLabel;
import org.jivesoftware.spark.ui.ChatRoomButton;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.Downloads;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.talvoria.client.FileClient;
import cn.talvoria.client.entity.FileInfo;
import cn.talvoria.client.entity.ServerInfo;
import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.netcall.muc.ChinaGroupManager;
import cn.talvoria.netcall.muc.groupfile.ui.impl.ShareGroupHttpFileItem;
import cn.talvoria.netcall.muc.groupfile.ui.impl.UploadGroupFileItem;

/**
 * The group share of alice (a member) in bob's group "团队" (space s1: 3000 bytes, 2000 a file on the
 * server, 2000 a file for the client) on the stand-ins; "空群" has no space id.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupFileShareTest {
	private static final String TEAM = "team@chinagroup.localhost", BARE = "bare@chinagroup.localhost";
	/**
	 * Port 8080 is set in login before the space is created.
	 */
	private static ServerInfo fileServer = ServerInfo.createDefaultInfo("127.0.0.1");
	private static XMPPConnection bob;
	private static File dir;
	/**
	 * Opened in test2 and reused by every later test.
	 */
	private static JDialog share;

	@BeforeClass
	public static void login() throws Exception {
		// The temp directory holds both the file server's root and the local files made by file().
		dir = Files.createTempDirectory("share").toFile();
		System.setProperty(FileClient.ROOT_PROPERTY, new File(dir, "fileserver").getPath());
		fileServer.setPort(8080);
		// 3000 bytes shows as 2.93 KB (3000 / 1024) and the 2000-byte file limit as 1.95 KB.
		FileClient.createSpace(fileServer, "s1", 3000, 2000);
		// The affiliation string also carries the closing tag, since room() leaves the room
		// element open.
		String affs = "<aff jid=\"bob@localhost\" affiliation=\"owner\" nick=\"bo\"/><aff jid=\"alice@localhost\""
				+ " affiliation=\"member\" nick=\"al\"/></room>";
		LoggedInClient.login("group.spaceuse=true\ngroup.singlefilesize=2000\n", "bob=b1|Bob|bo\n", "",
				"rooms/team.xml", room("团队", "s1") + affs, "rooms/bare.xml", room("空群", "") + affs);
		bob = connect("bob", "b1");
		new MultiUserChat(bob, TEAM).join("bo");
		// A file uploaded by bob, so alice sees one she didn't upload and may not delete.
		bobShares("notes.txt", 100);
	}

	@AfterClass
	public static void stop() throws Exception {
		bob.disconnect();
		LoggedInClient.server.stop();
	}

	@Test
	public void test1ShareButtonSaysARoomWithoutSpaceIdHasNoSpace() throws Exception {
		// BARE has an empty space id, so the share button only shows an error dialog.
		clickShare(BARE);
		answer("群空间不存在,请通知管理员配置.", JOptionPane.OK_OPTION);
	}

	@Test
	public void test2ListShowsTheFilesWithSizeAndUploaderAndTheSpaceAndRefreshReloads() throws Exception {
		clickShare(TEAM);
		// The dialog title is the room name followed by "--群共享".
		share = waitFor(() -> dialog("团队--群共享"));
		// Row labels read "name (size)"; 100 bytes shows as "100 B".
		ShareGroupHttpFileItem notes = waitFor(() -> row(share, ShareGroupHttpFileItem.class, "notes.txt (100 B)"));
		assertEquals("上传者：bo", onEdt(() -> find(notes, JLabel.class, "上传者：bo").getText()));
		waitFor(() -> "  空间大小:2.93 KB    已用大小:100 B    上传限制:1.95 KB".equals(find(share, WrappedLabel.class, null).getText()) ? true : null);

		// After bob adds 200 bytes, the used size shown moves from 100 B to 300 B only once
		// refresh is clicked.
		bobShares("more.txt", 200);
		click(share, "刷新");
		waitFor(() -> row(share, ShareGroupHttpFileItem.class, "more.txt (200 B)"));
		waitFor(() -> "  空间大小:2.93 KB    已用大小:300 B    上传限制:1.95 KB".equals(find(share, WrappedLabel.class, null).getText()) ? true : null);
	}

	@Test
	public void test3UploadRefusesOverLimitAndDuplicatesAndMapsTheServerCodes() throws Exception {
		pick(file("big.bin", 2500));
		answer("共享文件不能大于20M", JOptionPane.OK_OPTION);
		File a = file("a.bin", 1500);
		pick(a);
		UploadGroupFileItem item = waitFor(() -> row(share, UploadGroupFileItem.class, "a.bin (1.46 KB)"));
		pick(a);
		answer("共享文件不能上传相同文件", JOptionPane.OK_OPTION);
		click(item, "上传");
		waitFor(() -> find(item, JLabel.class, "上传成功...."));

		pick(file("b.bin", 1500));
		UploadGroupFileItem b = waitFor(() -> row(share, UploadGroupFileItem.class, "b.bin (1.46 KB)"));
		click(b, "上传");
		waitFor(() -> find(b, JLabel.class, "上传失败....:存储空间不足"));
		// The server lists files in upload order, and b.bin never arrived.
		assertEquals(Arrays.asList("notes.txt", "more.txt", "a.bin"), names());
	}

	@Test
	public void test4ViewAndSaveAsGiveTheFileAndTheUploaderDeletesIt() throws Exception {
		// Refresh turns the uploaded a.bin into a share row.
		click(share, "刷新");
		ShareGroupHttpFileItem a = waitFor(() -> row(share, ShareGroupHttpFileItem.class, "a.bin (1.46 KB)"));
		ShareGroupHttpFileItem notes = waitFor(() -> row(share, ShareGroupHttpFileItem.class, "notes.txt (100 B)"));
		// alice did not upload notes.txt, so its row has no delete button.
		assertNull(onEdt(() -> find(notes, AbstractButton.class, "删除")));
		// The original bytes, to compare both downloads with.
		byte[] bytes = Files.readAllBytes(new File(dir, "a.bin").toPath());

		click(a, "查看");
		File viewed = new File(Downloads.getInstance().getDownloadDirectory(), "a.bin");
		// The download is written in the background, so the test polls until the full length is
		// there.
		waitFor(() -> viewed.length() == bytes.length ? true : null);
		assertArrayEquals(bytes, Files.readAllBytes(viewed.toPath()));

		File target = new File(dir, "saved.bin");
		// The target already exists with three bytes, so saving asks to overwrite first.
		Files.write(target.toPath(), new byte[] { 1, 2, 3 });
		click(a, "下载");
		saveAs(target);
		answer("文件已存在，是否覆盖？", JOptionPane.YES_OPTION);
		waitFor(() -> target.length() == bytes.length ? true : null);
		assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));

		// alice uploaded a.bin and may delete it; the row disappears and the server's list
		// shrinks.
		click(a, "删除");
		answer("是否确认删除a.bin共享文件", JOptionPane.YES_OPTION);
		waitFor(() -> row(share, ShareGroupHttpFileItem.class, "a.bin (1.46 KB)") == null ? true : null);
		assertEquals(Arrays.asList("notes.txt", "more.txt"), names());
		assertFalse(onEdt(() -> a.isShowing()));
	}

	@Test
	public void test5AViewOrSaveAsOfAFileGoneFromTheServerFailsAndGivesTheButtonsBack() throws Exception {
		ShareGroupHttpFileItem more = waitFor(() -> row(share, ShareGroupHttpFileItem.class, "more.txt (200 B)"));
		FileClient.SpaceOperation space = FileClient.getInstance().getSpaceOperation();
		// Looks up more.txt's record id, which deleteFile needs.
		for (FileInfo f : space.getSpaceFileList("s1", "netcall", "netcall-secret", fileServer)) {
			if ("more.txt".equals(f.getFileName())) {
				space.deleteFile(f.getRecordId(), "s1", "netcall", "netcall-secret", fileServer);
			}
		}
		click(more, "查看");
		answer("下载文件失败", JOptionPane.OK_OPTION);
		waitFor(() -> find(more, AbstractButton.class, "查看").isEnabled() ? true : null);
		click(more, "下载");
		saveAs(new File(dir, "gone.txt"));
		answer("下载文件失败", JOptionPane.OK_OPTION);
		waitFor(() -> find(more, AbstractButton.class, "下载").isVisible() && !find(more, JProgressBar.class, null).isVisible()
				? true : null);
	}

	/** Chooses the target in the save-as file chooser. */
	private static void saveAs(File target) throws Exception {
		JFileChooser chooser = waitFor(() -> {
			// Any showing JDialog that holds a JFileChooser is taken as the save-as dialog.
			for (Window w : Window.getWindows()) {
				JFileChooser c = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JFileChooser.class, null) : null;
				if (c != null) {
					return c;
				}
			}
			return null;
		});
		onEdt(() -> {
			// Selecting and approving on the event thread closes the chooser with the target as
			// the chosen file.
			chooser.setSelectedFile(target);
			chooser.approveSelection();
			return null;
		});
	}

	private static String room(String name, String spaceId) {
		// The room element is left open; callers append the affiliations and the closing tag.
		return "<room name=\"" + name + "\" subject=\"\" spaceid=\"" + spaceId
				+ "\" membersonly=\"true\" allowinvites=\"false\" status=\"opened\">";
	}

	private static void bobShares(String name, int size) throws Exception {
		// Uploads as bob straight to the file server, outside alice's client.
		FileClient.getInstance().getUserSpaceFileOperation().upload("bob@localhost", "s1", "netcall", "netcall-secret",
				file(name, size), fileServer, null);
	}

	private static java.util.List<String> names() throws Exception {
		// The server's file names in its listing order, used to check what actually got stored.
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (FileInfo f : FileClient.getInstance().getSpaceOperation().getSpaceFileList("s1", "netcall", "netcall-secret",
				fileServer)) {
			names.add(f.getFileName());
		}
		return names;
	}

	private static File file(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		// The bytes repeat the name's first character, so a.bin and b.bin differ in content.
		Arrays.fill(bytes, (byte) name.charAt(0));
		File f = new File(dir, name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	private static void clickShare(String jid) throws Exception {
		// The room must be joined and cached before its toolbar can be searched.
		GroupChatRoom room = waitFor(() -> ChinaGroupManager.getInstance().getCachedChinaGroup(jid));
		onEdt(() -> {
			// Activating the room shows it with its toolbar before the button is looked up.
			SparkManager.getChatManager().getChatContainer().activateChatRoom(room);
			return null;
		});
		ChatRoomButton button = waitFor(() -> shareButton(room.getToolBar()));
		// The share action may show a modal dialog, so the click is queued rather than run where
		// it would block.
		SwingUtilities.invokeLater(button::doClick);
	}

	private static ChatRoomButton shareButton(Container c) {
		// Depth-first search through the toolbar for the button whose tooltip is "共享群文件"; null if
		// none.
		for (Component child : c.getComponents()) {
			if (child instanceof ChatRoomButton && "共享群文件".equals(((ChatRoomButton) child).getToolTipText())) {
				return (ChatRoomButton) child;
			}
			ChatRoomButton found = child instanceof Container ? shareButton((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Picks the file in the upload tab's file dialog. */
	private static void pick(File file) throws Exception {
		// "增加" opens an AWT FileDialog for the upload tab.
		click(share, "增加");
		FileDialog fd = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof FileDialog && w.isShowing()) {
					return (FileDialog) w;
				}
			}
			return null;
		});
		// Setting the directory and file, then hiding the dialog, returns control to the code that
		// opened it with this file as the choice.
		fd.setDirectory(file.getParent());
		fd.setFile(file.getName());
		fd.setVisible(false);
	}

	/** The row of the type whose file label reads text, or null. */
	private static <T extends GroupFileBaseItemPanel> T row(Container c, Class<T> type, String text) {
		// Depth-first over the container tree; the first row of the type whose fileLabel matches
		// is returned.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && text.equals(type.cast(child).fileLabel.getText())) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = row((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
