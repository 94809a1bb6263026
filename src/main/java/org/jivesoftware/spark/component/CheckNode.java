/*
 * A tree node holding a check state, an optional icon and any object the caller links to it;
 * CheckTree reads and flips the state.
 */
package org.jivesoftware.spark.component;

import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node with a check box; checking a branch checks everything under it.
 */
public class CheckNode extends DefaultMutableTreeNode {
	/**
	 * Starts false, so new nodes are unchecked.
	 */
	private boolean selected;
	private Icon icon;
	private Object associatedObject;

	public CheckNode(String name) {
		// Makes a branch node with no icon.
		this(name, true, null);
	}

	public CheckNode(String name, boolean isBranch, Icon icon) {
		super(name, isBranch);
		this.icon = icon;
	}

	public Icon getIcon() {
		return icon;
	}

	public boolean isSelected() {
		return selected;
	}

	/** Sets this node and all nodes below it. */
	public void setSelected(boolean selected) {
		this.selected = selected;
		// Every child must be a CheckNode, or the cast below throws ClassCastException. The walk
		// is recursive and covers the whole subtree, but unchecking a child never changes its
		// parent.
		Enumeration<TreeNode> e = children();
		while (e.hasMoreElements()) {
			((CheckNode) e.nextElement()).setSelected(selected);
		}
	}

	/** The object the node stands for (e.g. a contact's JID). */
	public Object getAssociatedObject() {
		return associatedObject;
	}

	public void setAssociatedObject(Object associatedObject) {
		this.associatedObject = associatedObject;
	}
}
