package org.jivesoftware.sparkimpl.plugin.transcripts;

import static org.jivesoftware.spark.ChatManagerTest.onEdt;
import static org.jivesoftware.spark.ChatManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jivesoftware.spark.ChatManagerTest;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.xmpp.StubServer;

/**
 * Transcripts written by the chat core, read back and shown by the history window.
 */
public class HistoryMessageManagerTest {
	private static StubServer server;

	@BeforeClass
	public static void login() throws Exception {
		server = ChatManagerTest.startServerAndLoginAlice();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void contactHistoryIsPagedAndThePageSizeIsKept() throws Exception {
		long start = System.currentTimeMillis() - 60000;
		ChatTranscript transcript = new ChatTranscript();
		for (int i = 1; i <= 25; i++) {
			transcript.addHistoryMessage(message("bob@localhost", String.format("消息%02d", i), new Date(start + i * 1000)));
		}
		ChatTranscripts.appendToTranscript("bob@localhost", transcript);

		SwingUtilities.invokeAndWait(() -> HistoryMessageManager.getInstance().showTranscript("bob@localhost"));
		HistoryMessagePanel window = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof HistoryMessagePanel && w.isShowing() && ((HistoryMessagePanel) w).getPagePanel() != null) {
					return (HistoryMessagePanel) w;
				}
			}
			return null;
		});
		PagePanel pages = window.getPagePanel();
		assertTrue(onEdt(() -> texts(pages)).contains("共25条记录"));
		assertTrue(onEdt(() -> texts(pages)).contains("当前2/2页"));
		String last = onEdt(() -> window.getTranscriptPane().getText());
		assertTrue(last.contains("消息25") && last.contains("消息21") && !last.contains("消息20"));

		SwingUtilities.invokeAndWait(() -> button(pages, "上一页").doClick());
		String first = onEdt(() -> window.getTranscriptPane().getText());
		assertTrue(first.contains("消息01") && first.contains("消息20") && !first.contains("消息21"));

		SwingUtilities.invokeAndWait(() -> find(pages, JComboBox.class).setSelectedItem(50));
		assertEquals(50, SettingsManager.getLocalPreferences().getTranscriptPageCount());
		assertTrue(onEdt(() -> texts(pages)).contains("当前1/1页"));
		SwingUtilities.invokeAndWait(window::dispose);
	}

	@Test
	public void fileEntryIsReadBackAndShownAsFilePanel() throws Exception {
		File picture = File.createTempFile("pic", ".png");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		ChatTranscripts.persistFile2Transcript(picture, HistoryFileMessage.Status.receive_success, "carol@localhost");

		HistoryMessage entry = ChatTranscripts.getChatTranscript("carol@localhost").getMessages().get(0);
		assertEquals("carol@localhost", entry.getFrom());
		HistoryFileMessage file = entry.getFileMessage();
		assertEquals(HistoryFileMessage.Status.receive_success, file.getStatus());
		assertEquals(picture.getName(), file.getFileName());
		assertEquals(3, file.getFileSize());
		assertEquals(picture.getAbsolutePath(), file.getFilePath());

		HistoryMessagePanel window = onEdt(() -> HistoryMessageManager.getInstance().getHistoryMessagePanel("carol@localhost"));
		SwingUtilities.invokeAndWait(() -> HistoryMessageManager.getInstance().showOnPanel("carol@localhost", null, window, false));
		assertNotNull(waitFor(() -> find(window.getTranscriptPane(), FileTranscriptPanel.class)));
		SwingUtilities.invokeAndWait(window::dispose);
	}

	@Test
	public void deleteBeforeDateKeepsLaterMessages() throws Exception {
		long now = System.currentTimeMillis();
		ChatTranscript transcript = new ChatTranscript();
		transcript.addHistoryMessage(message("dave@localhost", "旧消息", new Date(now - 3 * 86400000L)));
		transcript.addHistoryMessage(message("dave@localhost", "新消息", new Date(now)));
		ChatTranscripts.appendToTranscript("dave@localhost", transcript);

		HistoryMessageManager.getInstance().deleteTranscriptByDate("dave@localhost", new Date(now - 86400000L));
		waitFor(() -> ChatTranscripts.getChatTranscript("dave@localhost").getMessages().size() == 1 ? "" : null);
		assertEquals("新消息", ChatTranscripts.getChatTranscript("dave@localhost").getMessages().get(0).getBody());
		assertFalse(ChatTranscripts.getChatTranscript("dave@localhost").getMessages().get(0).getDate().getTime() < now - 1000);
	}

	private static HistoryMessage message(String from, String body, Date date) {
		HistoryMessage message = new HistoryMessage();
		message.setFrom(from);
		message.setBody(body);
		message.setDate(date);
		return message;
	}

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

	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
		}
		return null;
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
