package cn.talvoria.netcall.plugins.fileTransfer.ui;

/**
 * Panel of a file offered through stream initiation, kept in the transcript under the name
 * "<sender node>_<session id>" so that the sender's "cancel" command finds it.
 */
public class ReceiveMessage extends cn.talvoria.netcall.offlinefiletransfer.ui.ReceiveMessage {
	private static final long serialVersionUID = 1L;

	/** The sender withdrew the offer before it was accepted. */
	public void cancelTransferedBeforeTransfer() {
		requestRejected();
	}
}
