/*
 * Shows a frame holding a JTree with one root and four child nodes, closing the program when the
 * frame is closed. The setName override only passes the value to the component name, so the public
 * name field is never written here and stays null; FileTest relies on that field.
 */
package cn.talvoria.test;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class TreeTest extends JFrame {
    public String name;
    @Override
    public void setName(String name) {
      // This sets only the name stored by the frame's superclass, not the public name field
      // declared above.
      super.setName(name);
    }
	public static void main(String[] args) {
	    TreeTest t = new TreeTest();
	    t.show();
	}
	
	public TreeTest() {
		setBounds(300,300,300,300);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("根节点 ");
		DefaultMutableTreeNode node1 = new DefaultMutableTreeNode("节点1 ");
		DefaultMutableTreeNode node2 = new DefaultMutableTreeNode("节点2 ");
		DefaultMutableTreeNode node3 = new DefaultMutableTreeNode("节点3 ");
		DefaultMutableTreeNode node4 = new DefaultMutableTreeNode("节点4 ");
		
		// The tree is created from root before the four children are added to it.
		JTree tree = new JTree(root);
		// 在根节点下添加子节点
		root.add(node1);
		root.add(node2);
		root.add(node3);
		root.add(node4);
		getContentPane().add(tree, BorderLayout.CENTER);
		
	}
}
