/*
 * Reads and appends per-contact XML transcripts with dom4j. getChatTranscript() parses the whole
 * file into HistoryMessage objects. appendToTranscript() parses the file too, adds one message
 * element per new entry and writes the whole document back. persistFile2Transcript() builds a
 * single file entry and hands it to appendToTranscript(). Reads and appends lock the class, so
 * within one JVM they never interleave on a file.
 */
package org.jivesoftware.sparkimpl.plugin.transcripts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.log.Log;

/**
 * Transcript files, one per bare JID: &lt;userDir&gt;/transcripts/&lt;bareJid&gt;.xml, laid out as
 * &lt;transcript&gt;&lt;messages&gt;&lt;message&gt;&lt;from/&gt;&lt;body/&gt;&lt;date/&gt;[&lt;file&gt;&lt;status/&gt;&lt;name/&gt;&lt;size/&gt;&lt;path/&gt;&lt;/file&gt;]&lt;/message&gt;*...
 * The date text uses the pattern HistoryMessageManager parses when it deletes by date.
 */
public final class ChatTranscripts {
	/**
	 * Used for both writing and reading, so dates written by appendToTranscript() parse back here;
	 * the z part adds the time zone.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.S z";

	private ChatTranscripts() {
	}

	/**
	 * @return the transcript of the JID; empty when there is none or it cannot be read.
	 */
	public static synchronized ChatTranscript getChatTranscript(String bareJid) {
		ChatTranscript transcript = new ChatTranscript();
		File file = getTranscriptFile(bareJid);
		if (!file.exists()) {
			return transcript;
		}
		// SimpleDateFormat is not thread-safe, so each call makes its own.
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
		try {
			// The whole file is read on every call. A parse failure jumps to the catch before any
			// entry is added, so an unreadable file gives an empty transcript.
			Element messages = new SAXReader().read(file).getRootElement().element("messages");
			for (Object o : messages.elements("message")) {
				Element element = (Element) o;
				HistoryMessage message = new HistoryMessage();
				try {
					message.setDate(formatter.parse(element.elementText("date")));
				} catch (ParseException e) {
					Log.warning("Skipped transcript entry with date " + element.elementText("date"));
					// Only this entry is dropped; the loop goes on with the next one.
					continue;
				}
				message.setFrom(element.elementText("from"));
				message.setBody(element.elementText("body"));
				Element fileElement = element.element("file");
				if (fileElement != null) {
					HistoryFileMessage fileMessage = new HistoryFileMessage();
					// The status text must be a Status constant name, as appendToTranscript()
					// writes it with name().
					fileMessage.setStatus(HistoryFileMessage.Status.valueOf(fileElement.elementText("status")));
					fileMessage.setFileName(fileElement.elementText("name"));
					fileMessage.setFileSize(Long.parseLong(fileElement.elementText("size")));
					fileMessage.setFilePath(fileElement.elementText("path"));
					message.setFileMessage(fileMessage);
				}
				transcript.addHistoryMessage(message);
			}
		} catch (DocumentException e) {
			Log.error("Cannot read transcript " + file, e);
		}
		return transcript;
	}

	/**
	 * Appends the messages of the given transcript to the JID's transcript file.
	 */
	public static synchronized void appendToTranscript(String jid, ChatTranscript transcript) {
		File file = getTranscriptFile(jid);
		Document doc;
		try {
			if (file.exists()) {
				// An existing transcript is read again so the new entries land after the old ones.
				doc = new SAXReader().read(file);
			} else {
				// The transcripts folder is created for the first transcript of any contact.
				file.getParentFile().mkdirs();
				doc = DocumentHelper.createDocument();
				doc.addElement("transcript").addElement("messages");
			}
		} catch (DocumentException e) {
			Log.error("Cannot read transcript " + file + ", message not recorded", e);
			// Returning leaves an unreadable file as it is, instead of replacing it with a
			// document that holds only the new entries.
			return;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
		Element messages = doc.getRootElement().element("messages");
		for (HistoryMessage message : transcript.getMessages()) {
			Element element = messages.addElement("message");
			element.addElement("from").setText(message.getFrom());
			// File entries have no body, so no body element is written, and elementText() returns
			// null for it when read back.
			if (message.getBody() != null) {
				element.addElement("body").setText(message.getBody());
			}
			// The date must be set, because it is formatted here with the same pattern
			// getChatTranscript() parses.
			element.addElement("date").setText(formatter.format(message.getDate()));
			HistoryFileMessage fileMessage = message.getFileMessage();
			if (fileMessage != null) {
				Element fileElement = element.addElement("file");
				// name() pairs with Status.valueOf() on reading.
				fileElement.addElement("status").setText(fileMessage.getStatus().name());
				fileElement.addElement("name").setText(fileMessage.getFileName());
				fileElement.addElement("size").setText(String.valueOf(fileMessage.getFileSize()));
				fileElement.addElement("path").setText(fileMessage.getFilePath());
			}
		}
		OutputFormat format = new OutputFormat();
		// No XML declaration line is written, while the stream is still encoded as UTF-8.
		format.setSuppressDeclaration(true);
		format.setEncoding("UTF-8");
		// The whole document is rewritten on each append, so each append costs more as the
		// transcript grows.
		try (OutputStream out = new FileOutputStream(file)) {
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.flush();
		} catch (IOException e) {
			Log.error("Cannot write transcript " + file, e);
		}
	}

	/**
	 * Records a file sent to or received from the JID: the sender is the JID for a received file, the
	 * user for a sent one.
	 */
	public static void persistFile2Transcript(File file, HistoryFileMessage.Status status, String bareJid) {
		HistoryFileMessage fileMessage = new HistoryFileMessage();
		fileMessage.setStatus(status);
		fileMessage.setFileName(file.getName());
		fileMessage.setFileSize(file.length());
		fileMessage.setFilePath(file.getAbsolutePath());

		HistoryMessage message = new HistoryMessage();
		// A received file is recorded as coming from the contact; any other status is recorded as
		// coming from the user's own bare address.
		message.setFrom(status == HistoryFileMessage.Status.receive_success ? bareJid
				: SparkManager.getSessionManager().getBareAddress());
		message.setDate(new Date());
		message.setFileMessage(fileMessage);

		ChatTranscript transcript = new ChatTranscript();
		transcript.addHistoryMessage(message);
		appendToTranscript(bareJid, transcript);
	}

	private static File getTranscriptFile(String jid) {
		return new File(new File(SparkManager.getUserDirectory(), "transcripts"),
				StringUtils.parseBareAddress(jid) + ".xml");
	}
}
