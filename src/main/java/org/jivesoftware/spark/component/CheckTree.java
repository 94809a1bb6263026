/*
 * Wraps a JTree of CheckNodes in a panel, draws each row as a check box next to the node's name
 * and icon, and flips a node's state on mouse press. The state lives in the nodes, so callers read
 * the choices back by walking the tree from the root they passed in.
 */
package org.jivesoftware.spark.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A tree of CheckNodes; a click on a node toggles its check box (and those below it).
 */
public class CheckTree extends JPanel {
	private final JTree tree;
	private final CheckNode root;

	public CheckTree(CheckNode root) {
		super(new BorderLayout());
		this.root = root;
		tree = new JTree(new DefaultTreeModel(root));
		tree.setCellRenderer(new CheckRenderer());
		// A row height of zero makes each row take the renderer's own preferred height.
		tree.setRowHeight(0);
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A press outside any row gives null and is ignored; a press anywhere on a row,
				// not only on its box, toggles it.
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					CheckNode node = (CheckNode) path.getLastPathComponent();
					node.setSelected(!node.isSelected());
					// The state change fires no model event, so the tree is repainted by hand to
					// show the new check marks.
					tree.repaint();
				}
			}
		});
		add(tree, BorderLayout.CENTER);
	}

	public JTree getTree() {
		return tree;
	}

	/** Shows the first level below the root. */
	public void expandRootNode() {
		tree.expandPath(new TreePath(root.getPath()));
	}

	private static class CheckRenderer extends JPanel implements TreeCellRenderer {
		private final JCheckBox check = new JCheckBox();
		private final JLabel label = new JLabel();

		CheckRenderer() {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			setOpaque(false);
			check.setOpaque(false);
			add(check);
			add(label);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			// One panel is reused for every row; it is set from the node each time and returned,
			// so nothing from a previous row carries over.
			CheckNode node = (CheckNode) value;
			check.setSelected(node.isSelected());
			label.setText(String.valueOf(node.getUserObject()));
			label.setIcon(node.getIcon());
			return this;
		}
	}
}
