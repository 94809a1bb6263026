/*
 * Holds a transfer's total length and the bytes done as two longs, both zero at first; the setters
 * overwrite rather than add, so a caller advancing the count reads it and sets the sum.
 */
package cn.talvoria.netcall.groupFile.impl;

import cn.talvoria.netcall.groupFile.TransferProgress;

/**
 * 文件传输进度结构体实现
 */
public class TransferProgressImpl implements TransferProgress{
	
	private long length;	//传输总大小
	private long bytes;	//已传输字节数
	
	public TransferProgressImpl() {
		this.length = 0;
		this.bytes = 0;
	}
	
	@Override
	public long getTransferLength() {
		return this.length;
	}
	
	@Override
	public long getTransferBytes() {
		return this.bytes;
	}
	
	@Override
	public void setTransferBytes(long bytes) {
		this.bytes = bytes;
	}
	
	@Override
	public void setTransferLength(long length) {
		this.length = length;
	}
	
}
