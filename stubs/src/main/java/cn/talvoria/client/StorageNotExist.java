// Stand-in for the maker's file-server SDK (not the real product): thrown for a storage space that does not exist.
package cn.talvoria.client;

public class StorageNotExist extends Exception {
	private static final long serialVersionUID = 1L;

	public StorageNotExist(String message) {
		super(message);
	}
}
