/*
 * Exercises the history store and its window against a stub server with alice logged in. Tests
 * write ChatTranscript entries through ChatTranscripts, then read them back or drive
 * HistoryMessageManager and HistoryMessagePanel on the event thread. Work the manager finishes
 * later is awaited with waitFor, which polls until the expected text, count or file content
 * appears. Each test writes under its own contact so their messages do not mix; the search test
 * also opens a window for bob.
 */
package org.jivesoftware.sparkimpl.plugin.transcripts;

import static cn.talvoria.netcall.LoggedInClient.answer;
import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.spark.ChatManagerTest;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.talvoria.netcall.LoggedInClient;
import stub.xmpp.StubServer;

/**
 * Transcripts written by the chat core, read back and shown by the history window (with the
 * contact's vCard name), searched by typed dates, deleted up to a date, by contact and all at once.
 */
public class HistoryMessageManagerTest {
	private static StubServer server;

	@BeforeClass
	public static void login() throws Exception {
		// One server and login serve every test in the class; stop shuts it down after the last
		// test.
		server = ChatManagerTest.startServerAndLoginAlice();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void contactHistoryIsPagedAndThePageSizeIsKept() throws Exception {
		// Starts a minute back and spaces messages one second apart, so the 25 messages fall
		// between start+1s and start+25s, all in the past and in order.
		long start = System.currentTimeMillis() - 60000;
		ChatTranscript transcript = new ChatTranscript();
		for (int i = 1; i <= 25; i++) {
			// Zero-padded bodies keep checks distinct; for example, "消息01" cannot match inside
			// "消息10" as "消息1" would.
			transcript.addHistoryMessage(message("bob@localhost", String.format("消息%02d", i), new Date(start + i * 1000)));
		}
		ChatTranscripts.appendToTranscript("bob@localhost", transcript);
		// Bob logs in over a separate connection to save a vCard with first name 伟 and last name
		// 张; the header is expected to read 张伟, surname first.
		XMPPConnection bob = LoggedInClient.connect("bob", "b1");
		VCard card = new VCard();
		card.setFirstName("伟");
		card.setLastName("张");
		card.save(bob);
		bob.disconnect();

		SwingUtilities.invokeAndWait(() -> HistoryMessageManager.getInstance().showTranscript("bob@localhost"));
		HistoryMessagePanel window = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Waiting for a non-null page panel makes sure the window has finished building
				// its page bar before it is read.
				if (w instanceof HistoryMessagePanel && w.isShowing() && ((HistoryMessagePanel) w).getPagePanel() != null) {
					return (HistoryMessagePanel) w;
				}
			}
			return null;
		});
		assertNotNull(onEdt(() -> find(window, JLabel.class, "张伟"))); // header from bob's vCard
		PagePanel pages = window.getPagePanel();
		// With the default page size of 20, 25 records make two pages, and the window opens on the
		// last one.
		assertTrue(onEdt(() -> texts(pages)).contains("共25条记录"));
		assertTrue(onEdt(() -> texts(pages)).contains("当前2/2页"));
		String last = onEdt(() -> window.getTranscriptPane().getText());
		// The last page holds the 25 − 20 = 5 newest messages, 21 to 25.
		assertTrue(last.contains("消息25") && last.contains("消息21") && !last.contains("消息20"));

		SwingUtilities.invokeAndWait(() -> find(pages, AbstractButton.class, "上一页").doClick());
		String first = onEdt(() -> window.getTranscriptPane().getText());
		// The first page holds messages 01 to 20.
		assertTrue(first.contains("消息01") && first.contains("消息20") && !first.contains("消息21"));

		// Selecting 50 (an Integer, as the combo's items must be for this to select) saves the
		// page size, and 25 records then fit on one page.
		SwingUtilities.invokeAndWait(() -> find(pages, JComboBox.class, null).setSelectedItem(50));
		assertEquals(50, SettingsManager.getLocalPreferences().getTranscriptPageCount());
		assertTrue(onEdt(() -> texts(pages)).contains("当前1/1页"));
		SwingUtilities.invokeAndWait(window::dispose);
	}

	@Test
	public void fileEntryIsReadBackAndShownAsFilePanel() throws Exception {
		// A three-byte temporary file is recorded as successfully received from carol.
		File picture = File.createTempFile("pic", ".png");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		ChatTranscripts.persistFile2Transcript(picture, HistoryFileMessage.Status.receive_success, "carol@localhost");

		// The file entry is the first and only message in carol's transcript; its size, name and
		// path must survive the write and read back.
		HistoryMessage entry = ChatTranscripts.getChatTranscript("carol@localhost").getMessages().get(0);
		assertEquals("carol@localhost", entry.getFrom());
		HistoryFileMessage file = entry.getFileMessage();
		assertEquals(HistoryFileMessage.Status.receive_success, file.getStatus());
		assertEquals(picture.getName(), file.getFileName());
		assertEquals(3, file.getFileSize());
		assertEquals(picture.getAbsolutePath(), file.getFilePath());

		HistoryMessagePanel window = onEdt(() -> HistoryMessageManager.getInstance().getHistoryMessagePanel("carol@localhost"));
		SwingUtilities.invokeAndWait(() -> HistoryMessageManager.getInstance().showOnPanel("carol@localhost", null, window, false));
		// Polls until a FileTranscriptPanel appears inside the transcript pane, showing that file
		// entries are drawn as panels rather than text.
		assertNotNull(waitFor(() -> find(window.getTranscriptPane(), FileTranscriptPanel.class, null)));
		SwingUtilities.invokeAndWait(window::dispose);
	}

	@Test
	public void deleteBeforeDateKeepsLaterMessagesThenContactAndAllHistoryGo() throws Exception {
		long now = System.currentTimeMillis();
		ChatTranscript transcript = new ChatTranscript();
		// One message is three days old and one is from now; the cutoff below is one day back.
		transcript.addHistoryMessage(message("dave@localhost", "旧消息", new Date(now - 3 * 86400000L)));
		transcript.addHistoryMessage(message("dave@localhost", "新消息", new Date(now)));
		ChatTranscripts.appendToTranscript("dave@localhost", transcript);

		// The cutoff one day back removes the three-day-old message and keeps the new one; the
		// deletion may finish later, hence the wait.
		HistoryMessageManager.getInstance().deleteTranscriptByDate("dave@localhost", new Date(now - 86400000L));
		waitFor(() -> ChatTranscripts.getChatTranscript("dave@localhost").getMessages().size() == 1 ? "" : null);
		assertEquals("新消息", ChatTranscripts.getChatTranscript("dave@localhost").getMessages().get(0).getBody());
		// The kept message's date may differ from its original time by up to a second after the
		// round trip.
		assertFalse(ChatTranscripts.getChatTranscript("dave@localhost").getMessages().get(0).getDate().getTime() < now - 1000);

		// The same two-message transcript goes to a contact whose address starts with
		// dave@localhost, and it must keep both messages when dave@localhost is deleted.
		ChatTranscripts.appendToTranscript("dave@localhost.cn", transcript); // another contact
		// Posted with invokeLater because the delete asks for confirmation in a dialog, which
		// answer finds by its text and confirms with Yes.
		SwingUtilities.invokeLater(() -> HistoryMessageManager.getInstance().deleteTranscript("dave@localhost"));
		answer(Res.getString("message.delete.someone.history", "dave"), JOptionPane.YES_OPTION);
		waitFor(() -> ChatTranscripts.getChatTranscript("dave@localhost").getMessages().isEmpty() ? true : null);
		assertEquals(2, ChatTranscripts.getChatTranscript("dave@localhost.cn").getMessages().size());

		ChatTranscripts.appendToTranscript("fred@localhost", transcript);
		// The whole history is cleared with no wait before the check, so the clear is expected to
		// finish before the call returns.
		HistoryMessageManager.getInstance().clearTranscript();
		assertTrue(ChatTranscripts.getChatTranscript("fred@localhost").getMessages().isEmpty());
	}

	@Test
	public void deleteBeforeDateOverSeveralFilesOfOneContact() throws Exception {
		long now = System.currentTimeMillis();
		ChatTranscript transcript = new ChatTranscript();
		for (int i = 0; i < 300; i++) {
			// Old messages lie one day plus i seconds in the past and new ones i seconds in the
			// future, so a cutoff of one second ago splits them 300 and 300.
			transcript.addHistoryMessage(message("gina@localhost", "旧" + i, new Date(now - 86400000L - i * 1000L)));
			transcript.addHistoryMessage(message("gina@localhost", "新" + i, new Date(now + i * 1000L)));
		}
		ChatTranscripts.appendToTranscript("gina@localhost", transcript);
		File dir = new File(SparkManager.getUserDirectory(), "transcripts");
		// The empty suffix is the file just written; the other six are copies, so seven files of
		// one contact hold the same 600 messages.
		String[] files = { "", "_current", "_twodays", "_a", "_b", "_c", "_d" };
		for (String v : files) {
			if (!v.isEmpty()) {
				Files.copy(new File(dir, "gina@localhost.xml").toPath(), new File(dir, "gina@localhost" + v + ".xml").toPath());
			}
		}
		HistoryMessageManager.getInstance().deleteTranscriptByDate("gina@localhost", new Date(now - 1000));
		// Splitting with limit -1 gives one more piece than there are message tags, so 301 pieces
		// mean exactly 300 messages remain, none of them old.
		for (String v : files) { // each file keeps exactly its 300 later messages
			File f = new File(dir, "gina@localhost" + v + ".xml");
			waitFor(() -> {
				String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
				return text.split("<message>", -1).length == 301 && !text.contains("旧") ? true : null;
			});
		}
	}

	@Test
	public void searchShowsTheTypedDateRange() throws Exception {
		// One day in milliseconds; messages are placed 10 and 4 days back.
		long day = 86400000L, now = System.currentTimeMillis();
		ChatTranscript transcript = new ChatTranscript();
		transcript.addHistoryMessage(message("erin@localhost", "十天前", new Date(now - 10 * day)));
		transcript.addHistoryMessage(message("erin@localhost", "四天前", new Date(now - 4 * day)));
		ChatTranscripts.appendToTranscript("erin@localhost", transcript);
		HistoryMessagePanel window = onEdt(() -> HistoryMessageManager.getInstance().getHistoryMessagePanel("erin@localhost"));
		SwingUtilities.invokeAndWait(() -> HistoryMessageManager.getInstance().showOnPanel("erin@localhost", null, window, false));
		waitFor(() -> window.getTranscriptPane().getText().contains("四天前") ? true : null);
		// A second history window is opened before the search, and the assertions below expect the
		// search to update the first window.
		HistoryMessagePanel newer = onEdt(() -> HistoryMessageManager.getInstance().getHistoryMessagePanel("bob@localhost"));

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Typing yyyy-MM-dd text into the spinners' fields from 12 to 5 days back covers only the
		// ten-day-old message; the search must use the typed text.
		SwingUtilities.invokeAndWait(() -> {
			((JSpinner.DateEditor) window.startPicker.getEditor()).getTextField().setText(format.format(new Date(now - 12 * day)));
			((JSpinner.DateEditor) window.endPicker.getEditor()).getTextField().setText(format.format(new Date(now - 5 * day)));
			find(window, AbstractButton.class, "查找").doClick();
		});
		waitFor(() -> {
			String text = window.getTranscriptPane().getText();
			return text.contains("十天前") && !text.contains("四天前") ? true : null;
		});
		waitFor(() -> texts(window).contains("共1条记录") ? true : null); // the page bar of the older window
		SwingUtilities.invokeAndWait(window::dispose);
		SwingUtilities.invokeAndWait(newer::dispose);
	}

	private static HistoryMessage message(String from, String body, Date date) {
		HistoryMessage message = new HistoryMessage();
		message.setFrom(from);
		message.setBody(body);
		message.setDate(date);
		return message;
	}

	/**
	 * Collects every JLabel's text in the tree, one per line, depth-first, so a caller can check
	 * for a label without knowing where it sits.
	 */
	private static String texts(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) {
				sb.append(((JLabel) child).getText()).append('\n');
			}
			if (child instanceof Container) {
				sb.append(texts((Container) child));
			}
		}
		return sb.toString();
	}
}
