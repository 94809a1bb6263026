package cn.talvoria.netcall.groupFile.impl;

/**
 * Thrown when Mongo authentication fails. The message is always the same.
 */
public class MongoAuthException extends Exception {

	/**
	 * mongo auth 异常
	 */
	private static final long serialVersionUID = 1L;
	
	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return "mongo db auth failed";
	}

}
