/*
 * Bean for the file part of a HistoryMessage, written into and read back from the file element of
 * a transcript entry.
 */
package org.jivesoftware.sparkimpl.plugin.transcripts;

/**
 * A file (or picture) sent or received, as kept in a transcript entry.
 */
public class HistoryFileMessage {

	/**
	 * Stored by constant name, so renaming a constant leaves older transcripts holding names that
	 * no longer match.
	 */
	public enum Status {
		receive_success, send_off_success
	}

	private Status status;
	private String fileName;
	/**
	 * Taken from File.length() when the file is recorded, and not updated if the file changes
	 * later.
	 */
	private long fileSize;
	private String filePath;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
