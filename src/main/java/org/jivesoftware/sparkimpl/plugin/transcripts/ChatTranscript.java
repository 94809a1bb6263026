/*
 * Ordered list of HistoryMessage entries: ChatTranscripts fills it when reading a file and writes
 * it out when appending.
 */
package org.jivesoftware.sparkimpl.plugin.transcripts;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one transcript, oldest first.
 */
public class ChatTranscript {
	private final List<HistoryMessage> messages = new ArrayList<HistoryMessage>();

	public void addHistoryMessage(HistoryMessage message) {
		messages.add(message);
	}

	public List<HistoryMessage> getMessages() {
		// Returns the live list, not a copy, so changes made through it change the transcript.
		return messages;
	}
}
