/*
 * Drives alice's client against a stub XMPP server and a file-pool server reached through
 * FileClient, opening bob as a plain Smack connection only when needed. login uploads bob's files
 * to the pool and announces each one in a chat message with a FileTransferPacketExtension carrying
 * name, record id and length. Alice logs in only after bob has left. The tests share the client
 * and run in name order. Files sent to bob while he is offline are checked by logging him in and
 * downloading what the announcement names.
 */
package cn.talvoria.netcall.plugins.fileTransfer;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.picture;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertArrayEquals;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.commands.AdHocCommandManager;
import org.jivesoftware.smackx.commands.RemoteCommand;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.ui.TranscriptWindow;
import org.jivesoftware.spark.util.ByteFormat;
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
import cn.talvoria.netcall.jniwrapper.WindowsSystemTray;
import cn.talvoria.netcall.plugins.fileTransfer.ui.OfflineReceiveMessage;
import cn.talvoria.netcall.plugins.fileTransfer.ui.ReceiveMessage;
import cn.talvoria.smackx.fileTransfer.FileTransferPacketExtension;
import cn.talvoria.smackx.fileTransfer.FileTransferPakcetFilter;
import stub.xmpp.StubServer;

/**
 * Offline files through the file server: a file bob left there is announced to alice, kept in the
 * tray and downloaded from her panel; a picture and a file alice sends to bob with "发送文件" while
 * he is offline reach him at his next login. Also files bob offers by stream initiation, kept in the
 * tray while his room is closed: one taken from its panel, one withdrawn by his "cancel" command
 * while in the tray and one after the room opened.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewFileTransferPluginTest {
	private static StubServer server;
	private static File[] files;
	/**
	 * Loopback address of the file pool, used both for bob's uploads and for the downloads in
	 * fileOfBobsNextLogin.
	 */
	private static ServerInfo fileServer = ServerInfo.createDefaultInfo("127.0.0.1");

	@BeforeClass
	public static void login() throws Exception {
		System.setProperty(FileClient.ROOT_PROPERTY, Files.createTempDirectory("fileserver").toString());
		fileServer.setPort(8080); // the stand-in's default file-server info
		// The second argument defines bob with the password b1 that connect uses, and the third
		// gives alice a roster entry for him with subscription both.
		server = LoggedInClient.start("", "bob=b1|Bob|bo\n", "<item jid=\"bob@localhost\" name=\"Bob\" subscription=\"both\"/>");
		files = new File[] { File.createTempFile("report", ".bin"), File.createTempFile("plan", ".bin") };
		File pic = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", pic);
		// bob leaves two files and a picture while alice is offline: they wait on the server
		XMPPConnection bob = connect();
		// The picture keeps the bytes ImageIO wrote; only the two plain files are filled with
		// 150000 random bytes each.
		for (File file : new File[] { files[0], files[1], pic }) {
			if (file != pic) {
				byte[] data = new byte[150000];
				new Random().nextBytes(data);
				Files.write(file.toPath(), data);
			}
			FileInfo info = FileClient.getInstance().getFilePoolFileOperation().upload("bob@localhost", null, 7, "netcall",
					"netcall-secret", file, fileServer);
			Message m = new Message("alice@localhost", Message.Type.chat);
			m.addExtension(new FileTransferPacketExtension(file.getName(), info.getRecordId(), file.length()));
			bob.sendPacket(m);
		}
		bob.disconnect();
		// Bob has disconnected before alice logs in, so the three announcements reach her only at
		// login.
		LoggedInClient.loginAlice();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void a_filesLeftWhileOfflineWaitInTrayAndDownload() throws Exception {
		WindowsSystemTray tray = waitFor(() -> SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray());
		waitFor(() -> tray.getRecMessage("bob@localhost").size() == 3 ? true : null);
		LoggedInClient.openFromTray("bob@localhost");
		// The picture is shown inline once the room opens, while the two files wait behind 接收.
		waitFor(() -> picture(transcript()));
		for (File file : files) {
			// The label is the name followed by the size as ByteFormat formats it, which picks out
			// this file's panel.
			JLabel name = waitFor(() -> find(transcript(), JLabel.class, file.getName() + " (" + new ByteFormat().format(file.length()) + ")"));
			// The button is looked up only inside the OfflineReceiveMessage holding this label,
			// not in the whole transcript, which has several panels.
			Container panel = SwingUtilities.getAncestorOfClass(OfflineReceiveMessage.class, name);
			SwingUtilities.invokeAndWait(() -> find(panel, AbstractButton.class, "接收").doClick());
			File got = new File(Downloads.getInstance().getDownloadDirectory(), file.getName());
			// The label names the full path of the saved file, so the wait ends once the download
			// has finished.
			waitFor(() -> find(panel, JLabel.class, "已接收：" + got.getPath()));
			assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(got.toPath()));
		}
		SwingUtilities.invokeAndWait(() -> transcript().clear()); // b_ looks for its own picture
	}

	@Test
	public void b_offlinePictureReachesBobAtNextLogin() throws Exception {
		File pic = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", pic);
		sendWithButton(pic);
		waitFor(() -> picture(transcript()));
		// Bob was not logged in during this test, so what he fetches at his next login is the
		// picture alice just sent.
		assertArrayEquals(Files.readAllBytes(pic.toPath()), fileOfBobsNextLogin());
	}

	@Test
	public void c_filesOfferedFromPlainSmackAcceptedOrCancelledBySender() throws Exception {
		// Built in its own directory so that the name offer.bin is fixed and matches the file
		// expected in the download directory.
		byte[] data = new byte[120000];
		new Random().nextBytes(data);
		File file = new File(Files.createTempDirectory("si").toFile(), "offer.bin");
		Files.write(file.toPath(), data);
		// Closes alice's open room with bob so that the offers which follow go to the tray.
		SwingUtilities.invokeAndWait(() -> SparkManager.getChatManager().getChatContainer().getButtonlist().get(0).closeChatRoom());
		XMPPConnection bob = connect();
		FileTransferManager bobFiles = new FileTransferManager(bob);
		// Each transfer gets its own stream id, and the panels and the cancel command are keyed on
		// "bob_" plus that id.
		OutgoingFileTransfer accepted = bobFiles.createOutgoingFileTransfer(SparkManager.getConnection().getUser());
		OutgoingFileTransfer dropped = bobFiles.createOutgoingFileTransfer(SparkManager.getConnection().getUser());
		OutgoingFileTransfer withdrawn = bobFiles.createOutgoingFileTransfer(SparkManager.getConnection().getUser());
		accepted.sendFile(file, "");
		dropped.sendFile(File.createTempFile("old", ".txt"), "");
		withdrawn.sendFile(File.createTempFile("draft", ".txt"), "");
		WindowsSystemTray tray = SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray();
		waitFor(() -> tray.getRecMessage("bob@localhost").size() == 3 ? true : null);
		cancel(bob, "bob_" + dropped.getStreamID()); // still in the tray: only that offer leaves it
		waitFor(() -> tray.getRecMessage("bob@localhost").size() == 2 ? true : null);
		LoggedInClient.openFromTray("bob@localhost");

		// The panel is found by "bob_" plus the stream id of the accepted transfer.
		ReceiveMessage offer = waitFor(() -> find(transcript(), ReceiveMessage.class, "bob_" + accepted.getStreamID()));
		SwingUtilities.invokeAndWait(() -> find(offer, AbstractButton.class, "接收").doClick());
		File got = new File(Downloads.getInstance().getDownloadDirectory(), "offer.bin");
		waitFor(() -> find(offer, JLabel.class, "已接收：" + got.getPath()));
		assertArrayEquals(data, Files.readAllBytes(got.toPath()));

		String sid = "bob_" + withdrawn.getStreamID();
		ReceiveMessage other = waitFor(() -> find(transcript(), ReceiveMessage.class, sid));
		// This offer is withdrawn after the room opened, so its panel stays and only its label is
		// expected to change.
		cancel(bob, sid);
		waitFor(() -> find(other, JLabel.class, "对方已取消发送该文件"));
		bob.disconnect();
	}

	/** Bob withdraws the offer sid with the client's ad-hoc command "cancel". */
	private static void cancel(XMPPConnection bob, String sid) throws Exception {
		// The command "cancel" is addressed to alice's full JID. execute starts the command
		// session and complete submits the form in that same session, so the two calls must come
		// in this order.
		RemoteCommand cancel = AdHocCommandManager.getAddHocCommandsManager(bob)
				.getRemoteCommand(SparkManager.getConnection().getUser(), "cancel");
		cancel.execute();
		Form form = new Form(Form.TYPE_SUBMIT);
		// The form carries the offer's stream id and bob's own full JID.
		for (String[] f : new String[][] { { "sid", sid }, { "jid", bob.getUser() } }) {
			FormField field = new FormField(f[0]);
			field.addValue(f[1]);
			form.addField(field);
		}
		cancel.complete(form);
	}

	@Test
	public void d_offlineFileFromSendButtonReachesBobAtNextLogin() throws Exception {
		byte[] data = new byte[90000];
		new Random().nextBytes(data);
		// A fixed name in a fresh directory, because the confirmation label checked below contains
		// that name.
		File file = new File(Files.createTempDirectory("doc").toFile(), "notes.bin");
		Files.write(file.toPath(), data);
		sendWithButton(file);
		waitFor(() -> find(transcript(), JLabel.class, "已发送离线文件：notes.bin"));
		assertArrayEquals(data, fileOfBobsNextLogin());
	}

	/** Clicks "发送文件" in alice's room with bob and picks the file in the dialog it opens. */
	private static void sendWithButton(File file) throws Exception {
		ChatRoom room = onEdt(() -> SparkManager.getChatManager().createChatRoom("bob@localhost", "Bob", "Bob"));
		// Uses invokeLater, not invokeAndWait, because the modal FileDialog the click opens blocks
		// its event-thread call until it closes. The test thread must stay free to find the dialog
		// and close it.
		SwingUtilities.invokeLater(() -> find(room.getToolBar(), AbstractButton.class, "发送文件").doClick());
		FileDialog dialog = waitFor(() -> LoggedInClient.showing(FileDialog.class));
		onEdt(() -> {
			dialog.setDirectory(file.getParent());
			dialog.setFile(file.getName());
			// Hiding the dialog ends its modal wait, with the directory and file set above as the
			// selection.
			dialog.setVisible(false);
			return null;
		});
	}

	/** Bob logs in and fetches from the pool the file announced to him while he was offline. */
	private static byte[] fileOfBobsNextLogin() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getPort(), "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection bob = new XMPPConnection(config);
		bob.connect();
		// Registered between connect and login so that the announcement delivered at login cannot
		// arrive unseen.
		PacketCollector collector = bob.createPacketCollector(new FileTransferPakcetFilter());
		bob.login("bob", "b1", "test");
		Message m = (Message) collector.nextResult(5000);
		bob.disconnect();
		FileTransferPacketExtension ext = (FileTransferPacketExtension) m.getExtension(FileTransferPacketExtension.ELEMENT,
				FileTransferPacketExtension.NAMESPACE);
		File got = new File(Files.createTempDirectory("bob").toFile(), ext.getFileName());
		// Downloads by the file id from the announcement, using the same credentials the uploads
		// used.
		FileClient.getInstance().getFilePoolFileOperation().download(ext.getFileId(), "bob@localhost", got, "netcall",
				"netcall-secret", fileServer);
		return Files.readAllBytes(got.toPath());
	}

	private static XMPPConnection connect() throws Exception {
		// Points LoggedInClient at this class's server before connecting, so bob's connection goes
		// to the server this class started.
		cn.talvoria.netcall.LoggedInClient.server = server;
		return cn.talvoria.netcall.LoggedInClient.connect("bob", "b1");
	}

	private static TranscriptWindow transcript() {
		try {
			return SparkManager.getChatManager().getChatContainer().getChatRoom("bob@localhost").getTranscriptWindow();
		} catch (ChatRoomNotFoundException e) {
			// With no open room an empty TranscriptWindow is returned, so find and picture find
			// nothing and callers poll again.
			return new TranscriptWindow();
		}
	}
}
