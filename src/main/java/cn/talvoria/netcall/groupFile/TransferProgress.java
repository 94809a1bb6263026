/*
 * Exposes a transfer's total byte length and running count of bytes already moved.
 */
package cn.talvoria.netcall.groupFile;

public interface TransferProgress  {

	public long getTransferLength();
	public void setTransferLength(long transferLength) ;
	public long getTransferBytes() ;
	public void setTransferBytes(long transferBytes);
}
