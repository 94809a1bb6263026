/*
 * Runs alice's client against a stub XMPP server, with bob as a second plain Smack connection, and
 * drives the offline-file plugin through its panels, the tray and proxy IQs. The tests share
 * static state and run in name order. login stores two files before the plugins load, and a_
 * withdraws fileB and downloads fileA. Each later test stores a new file and calls
 * sendOfflineFilePacket to have it listed.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.picture;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.spark.ChatManagerTest;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.Downloads;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.netcall.jniwrapper.WindowsSystemTray;
import cn.talvoria.smackx.packet.FileTransferCancel;
import cn.talvoria.smackx.packet.OfflineProxyPacket;
import stub.xmpp.StubServer;

/**
 * Files bob left on the offline-file proxy for alice: listed when the plugin starts, kept in the
 * tray while no chat is open, downloaded, rejected, and withdrawn by bob.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineFilePluginTest {
	private static StubServer server;
	private static XMPPConnection bob;
	/**
	 * fileA holds 200000 random bytes and fileB 100; idB is the server's id for fileB, which
	 * cancel needs in order to withdraw it.
	 */
	private static File fileA, fileB;
	private static String idB;

	@BeforeClass
	public static void login() throws Exception {
		server = ChatManagerTest.startServerAndLoginAlice();
		bob = LoggedInClient.connect("bob", "b1");
		fileA = bytes("a", 200000);
		fileB = bytes("b", 100);
		// Both files are stored before loadPlugins runs, so the listing the plugin makes when it
		// starts finds them.
		server.storeOfflineFile("alice@localhost", "bob@localhost/test", fileA, "");
		idB = server.storeOfflineFile("alice@localhost", "bob@localhost/test", fileB, "");
		SwingUtilities.invokeAndWait(() -> SparkManager.getWorkspace().loadPlugins());
	}

	@AfterClass
	public static void stop() throws Exception {
		bob.disconnect();
		server.stop();
	}

	@Test
	public void a_filesListedAtLoginWaitInTrayAndDownload() throws Exception {
		WindowsSystemTray tray = SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray();
		// The lambda yields null until there are two tray entries, one per stored file, because no
		// room with bob is open yet.
		waitFor(() -> tray.getRecMessage("bob@localhost").size() == 2 ? true : null);
		// Withdrawing fileB while it is still in the tray removes only its entry and leaves fileA.
		cancel(fileB, idB);
		waitFor(() -> tray.getRecMessage("bob@localhost").size() == 1 ? true : null);

		LoggedInClient.openFromTray("bob@localhost");
		OfflineReceiveMessage panel = waitFor(() -> panel(fileA.getName()));
		click(panel, "接收");
		// Polls until the panel shows a label starting with 已接收：, so the bytes are compared only
		// after the download has finished.
		waitFor(() -> label(panel, "已接收：") ? true : null);
		File got = new File(Downloads.getInstance().getDownloadDirectory(), fileA.getName());
		assertArrayEquals(Files.readAllBytes(fileA.toPath()), Files.readAllBytes(got.toPath()));
		assertEquals(0, OfflineTransferManager.getOfflineFileInfo().getList().size());
	}

	@Test
	public void b_rejectDropsServerCopyAndTellsSender() throws Exception {
		File c = bytes("c", 10);
		server.storeOfflineFile("alice@localhost", "bob@localhost/test", c, "");
		// The collector is created before the file is listed, so the message bob gets on rejection
		// cannot arrive unseen.
		PacketCollector chat = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		OfflineTransferManager.sendOfflineFilePacket();
		OfflineReceiveMessage panel = waitFor(() -> panel(c.getName()));
		click(panel, "拒绝");
		Message told = (Message) chat.nextResult(5000);
		assertEquals("离线文件 " + c.getName() + " 被拒绝接收。", told.getBody());
		assertEquals(0, OfflineTransferManager.getOfflineFileInfo().getList().size());
	}

	@Test
	public void c_senderCancelMarksPanel() throws Exception {
		File d = bytes("d", 10);
		String id = server.storeOfflineFile("alice@localhost", "bob@localhost/test", d, "");
		OfflineTransferManager.sendOfflineFilePacket();
		OfflineReceiveMessage panel = waitFor(() -> panel(d.getName()));
		// The withdrawal comes after the panel is shown, so the same panel object is expected to
		// change its label.
		cancel(d, id);
		waitFor(() -> label(panel, "对方已取消发送该文件") ? true : null);
	}

	@Test
	public void d_pictureShownInline() throws Exception {
		File pic = File.createTempFile("offpic", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", pic);
		server.storeOfflineFile("alice@localhost", "bob@localhost/test", pic, "");
		OfflineTransferManager.sendOfflineFilePacket();
		// A picture is shown in the transcript and saved to the download directory without any
		// click on 接收.
		waitFor(() -> picture(SparkManager.getChatManager().getChatContainer().getChatRoom("bob@localhost")
				.getTranscriptWindow()));
		File got = new File(Downloads.getInstance().getDownloadDirectory(), pic.getName());
		assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(got.toPath()));
	}

	@Test
	public void e_slowProxyTimesOutAfter15s() throws Exception {
		String id = server.storeOfflineFile("alice@localhost", "bob@localhost/test", bytes("e", 10), "");
		ServerSocket proxy = new ServerSocket(0);
		// Sends five bytes, each after an 8 s pause. By the 17 s check only two have gone out (at
		// 8 s and 16 s), and the whole reply would take 40 s, so the transfer can only reach error
		// status by giving up on the proxy.
		new Thread(() -> { // answers one byte every 8 s
			try (Socket s = proxy.accept()) {
				for (int b : new int[] { 5, 0, 5, 0, 0 }) {
					Thread.sleep(8000);
					s.getOutputStream().write(b);
				}
			} catch (Exception e) {
			}
		}).start();
		// The request names the local proxy socket as host and port and carries the id the server
		// returned for the stored file.
		OfflineFileTransferRequest req = new OfflineFileTransferRequest("e", "10", "", "bob@localhost/test", "",
				"proxy.localhost", "127.0.0.1", "" + proxy.getLocalPort(), id);
		req.setSession("s1");
		OfflineIncomingFileTransfer transfer = req.accept();
		transfer.recieveFile(File.createTempFile("offe", ".bin"), "");
		Thread.sleep(17000);
		assertEquals(FileTransfer.Status.error, transfer.getStatus());
		proxy.close();
	}

	private static File bytes(String prefix, int size) throws Exception {
		byte[] data = new byte[size];
		new Random().nextBytes(data);
		File f = File.createTempFile("off" + prefix, ".bin");
		Files.write(f.toPath(), data);
		return f;
	}

	/** bob withdraws a file he left for alice. */
	private static void cancel(File f, String dataString) throws Exception {
		FileTransferCancel iq = new FileTransferCancel();
		// The IQ goes from bob's connection to proxy.localhost; dataString is the id
		// storeOfflineFile returned, and the md5 is left empty.
		iq.setTo("proxy.localhost");
		iq.setType(IQ.Type.SET);
		iq.setCancel(true);
		iq.setFileName(f.getName());
		iq.setMd5("");
		iq.setDataString(dataString);
		bob.sendPacket(iq);
	}

	/**
	 * Returns the OfflineReceiveMessage in alice's transcript with bob that has a direct label
	 * starting with the file name and " (". It returns null while the room or panel does not exist
	 * yet, so callers poll again.
	 */
	private static OfflineReceiveMessage panel(String fileName) {
		List<OfflineReceiveMessage> panels = new ArrayList<OfflineReceiveMessage>();
		try {
			collect(SparkManager.getChatManager().getChatContainer().getChatRoom("bob@localhost").getTranscriptWindow(),
					panels);
		} catch (ChatRoomNotFoundException e) {
			return null;
		}
		for (OfflineReceiveMessage p : panels) {
			if (label(p, fileName + " (")) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Depth-first walk that collects every OfflineReceiveMessage but does not descend into them.
	 */
	private static void collect(Container c, List<OfflineReceiveMessage> panels) {
		for (Component child : c.getComponents()) {
			if (child instanceof OfflineReceiveMessage) {
				panels.add((OfflineReceiveMessage) child);
			} else if (child instanceof Container) {
				collect((Container) child, panels);
			}
		}
	}

	/**
	 * Checks only direct children; String.valueOf turns a null label text into "null" instead of
	 * throwing.
	 */
	private static boolean label(Container c, String prefix) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && String.valueOf(((JLabel) child).getText()).startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static void click(Container panel, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(panel, AbstractButton.class, text).doClick());
	}
}
