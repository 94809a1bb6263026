// Stand-in for the maker's IM server core (not the real product): only the instance whose class loader
// server-side code borrows.
package org.jivesoftware.openfire;

public class XMPPServer {
	private static final XMPPServer instance = new XMPPServer();

	public static XMPPServer getInstance() {
		return instance;
	}
}
