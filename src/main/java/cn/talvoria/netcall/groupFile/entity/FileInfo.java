/*
 * Data holder for one shared group file's metadata, with a setter for each field. updatetime has a
 * setter but no getter here, so it is read only through Gson's field access.
 */
package cn.talvoria.netcall.groupFile.entity;

import java.util.Date;

/**
 * A file shared in a group (legacy MongoDB / FileServer back ends), read and written with Gson:
 * filename is the stored name, realfilename the user's, groupid the room JID, sender a bare JID.
 */
public class FileInfo {
	private String filename;
	private String realfilename;
	private String md5;
	private String groupid;
	private String sender;
	/**
	 * A java.util.Date, so Gson's date handling decides its text form when it is read and written.
	 */
	private Date updatetime;
	/**
	 * 0 until set, as for any unset long field.
	 */
	private long fileSize;
	private String senderTruename;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getRealfilename() {
		return realfilename;
	}

	public void setRealfilename(String realfilename) {
		this.realfilename = realfilename;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getSenderTruename() {
		return senderTruename;
	}

	public void setSenderTruename(String senderTruename) {
		this.senderTruename = senderTruename;
	}
}
