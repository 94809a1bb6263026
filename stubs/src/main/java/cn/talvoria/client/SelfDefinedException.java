// Stand-in for the maker's file-server SDK (not the real product): thrown for a refusal of the file server that has no status code of its own.
package cn.talvoria.client;

public class SelfDefinedException extends Exception {
	private static final long serialVersionUID = 1L;

	public SelfDefinedException(String message) {
		super(message);
	}
}
