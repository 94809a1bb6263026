// Stand-in for the maker's IM server core (not the real product): a named (shared) group.
package org.jivesoftware.openfire.group;

public class Group {
	private final String name;

	public Group(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
