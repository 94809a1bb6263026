// Stand-in for the maker's file-server SDK (not the real product): a file record on the server.
package cn.talvoria.client.entity;

public class FileInfo {
	private final String recordId;
	private final String fileName;
	private final long fileSize;
	private final String md5;
	private final String sender;

	public FileInfo(String recordId, String fileName, long fileSize, String md5, String sender) {
		this.recordId = recordId;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.md5 = md5;
		this.sender = sender;
	}

	public String getRecordId() {
		return recordId;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getMd5() {
		return md5;
	}

	public String getSender() {
		return sender;
	}
}
