// Stand-in for the maker's file-server SDK (not the real product): size, use and per-file upload
// limit of a storage space, in bytes.
package cn.talvoria.client.entity;

public class StorageSpace {
	private final long spaceSize;
	private final long logicUsedSize;
	private final long limitSize;

	public StorageSpace(long spaceSize, long logicUsedSize, long limitSize) {
		this.spaceSize = spaceSize;
		this.logicUsedSize = logicUsedSize;
		this.limitSize = limitSize;
	}

	public long getSpaceSize() {
		return spaceSize;
	}

	public long getLogicUsedSize() {
		return logicUsedSize;
	}

	public long getLimitSize() {
		return limitSize;
	}
}
