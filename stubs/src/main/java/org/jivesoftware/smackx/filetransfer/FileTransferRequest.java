// Stand-in for the customised Smack 3.2.1 class (not the real product): the same class as in the
// smackx jar, which it shadows, with getStreamInitiation() public.
package org.jivesoftware.smackx.filetransfer;

import org.jivesoftware.smackx.packet.StreamInitiation;

/** A file offered by a peer through stream initiation (XEP-0096). */
public class FileTransferRequest {
	private final StreamInitiation streamInitiation;
	private final FileTransferManager manager;

	public FileTransferRequest(FileTransferManager manager, StreamInitiation si) {
		this.streamInitiation = si;
		this.manager = manager;
	}

	public String getFileName() {
		return streamInitiation.getFile().getName();
	}

	public long getFileSize() {
		return streamInitiation.getFile().getSize();
	}

	public String getRequestor() {
		return streamInitiation.getFrom();
	}

	public String getStreamID() {
		return streamInitiation.getSessionID();
	}

	public StreamInitiation getStreamInitiation() {
		return streamInitiation;
	}

	public IncomingFileTransfer accept() {
		return manager.createIncomingFileTransfer(this);
	}

	public void reject() {
		manager.rejectIncomingFileTransfer(this);
	}
}
