// Stand-in for the maker's file-server SDK (not the real product): thrown for a download whose target file already exists.
package cn.talvoria.client;

public class FileExistException extends Exception {
	private static final long serialVersionUID = 1L;

	public FileExistException(String message) {
		super(message);
	}
}
