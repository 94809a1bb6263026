/*
 * Bean for one transcript entry, holding sender, text, time and an optional file part;
 * ChatTranscripts reads and writes it.
 */
package org.jivesoftware.sparkimpl.plugin.transcripts;

import java.util.Date;

/**
 * One transcript entry: a text message, or a file when getFileMessage() is not null.
 */
public class HistoryMessage {
	private String from;
	/**
	 * Null for file entries made by persistFile2Transcript(); no body element is written for them.
	 */
	private String body;
	/**
	 * Must be set before appending, because the writer formats it. On reading, entries whose date
	 * does not parse are skipped.
	 */
	private Date date;
	private HistoryFileMessage fileMessage;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public HistoryFileMessage getFileMessage() {
		return fileMessage;
	}

	public void setFileMessage(HistoryFileMessage fileMessage) {
		this.fileMessage = fileMessage;
	}
}
