/*
 * Stacks a container's visible children in one column, from the top down. It keeps no list of its
 * own and reads the children at each call, so add and remove need nothing.
 */
package org.jivesoftware.spark.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out from the top down at their preferred heights; hfill stretches
 * each to the container's width. The callers only ask for TOP alignment without vfill.
 */
public class VerticalFlowLayout implements LayoutManager {
	public static final int TOP = 0;

	private final int hgap;
	private final int vgap;
	private final boolean hfill;

	public VerticalFlowLayout() {
		this(TOP, 5, 5, true, false);
	}

	public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
		this.hgap = hgap;
		this.vgap = vgap;
		this.hfill = hfill;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container target) {
		return size(target, true);
	}

	public Dimension minimumLayoutSize(Container target) {
		return size(target, false);
	}

	private Dimension size(Container target, boolean preferred) {
		// The tree lock keeps the children from changing while they are measured.
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			int count = 0;
			for (Component c : target.getComponents()) {
				if (c.isVisible()) {
					Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
					dim.width = Math.max(dim.width, d.width);
					dim.height += d.height;
					count++;
				}
			}
			if (count > 0) {
				// Example: two visible children of heights 20 and 30, with vgap 5 and no insets,
				// give 50 + 5 between them + 10 above and below = 65; the width is the widest
				// child plus 2 * hgap.
				dim.height += (count - 1) * vgap;
			}
			Insets in = target.getInsets();
			dim.width += in.left + in.right + 2 * hgap;
			dim.height += in.top + in.bottom + 2 * vgap;
			return dim;
		}
	}

	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			Insets in = target.getInsets();
			// The available width excludes the insets and one hgap on each side. Children keep
			// their preferred height, so any that run past the bottom are cut off.
			int width = target.getWidth() - in.left - in.right - 2 * hgap;
			int y = in.top + vgap;
			for (Component c : target.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = c.getPreferredSize();
				// Without hfill a child keeps its preferred width unless that is wider than the
				// space.
				c.setBounds(in.left + hgap, y, hfill ? width : Math.min(d.width, width), d.height);
				y += d.height + vgap;
			}
		}
	}
}
