// Stand-in for the maker's file-server SDK (not the real product): transfer progress callback.
package cn.talvoria.client;

public interface TransferProgress {
	/**
	 * @param transferredBytes bytes moved so far
	 * @return false to stop the transfer
	 */
	boolean process(long transferredBytes);
}
