// Stand-in for the maker's IM server core (not the real product): refused change of a shared-group item.
package org.jivesoftware.openfire;

public class SharedGroupException extends Exception {
	public SharedGroupException(String msg) {
		super(msg);
	}
}
