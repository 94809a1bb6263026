/*
 * Builds a contact picker: a check tree that mirrors the groups, subgroups, online and offline
 * contacts of the workspace contact list, plus a search box whose JID matches replace the tree in
 * a card layout. Each contact node carries its JID as associated object and is kept in nodes or
 * offlineNodes, which the OK handlers scan for checked entries. A search result picked in the list
 * is held in currentSelect and, when set, replaces the checked contacts as the whole answer.
 * showRoster wraps the panel in a modal dialog and returns the collected JIDs once it closes,
 * while the offline checkbox detaches and reattaches offline nodes.
 */
package cn.talvoria.netcall.muc;

import cn.talvoria.netcall.search.contact.ContactSearchManager;

import com.sun.awt.AWTUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeModel;

import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckNode;
import org.jivesoftware.spark.component.CheckTree;
import org.jivesoftware.spark.ui.ContactGroup;
import org.jivesoftware.spark.ui.ContactItem;
import org.jivesoftware.spark.ui.ContactList;

public class NCRosterPickList extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These card names are the keys used both in pane.add and in cardLayout.show, so they must match.
	 */
	private static String SEARCHRESULT = "result";
	private static String TREE = "tree";
	
	/**
	 * When checked, hideOfflineUsers pulls every node in offlineNodes out of the tree, and
	 * unchecking puts them back.
	 */
	private JCheckBox offlineUsers = new JCheckBox(Res.getString("checkbox.broadcast.hide.offline.user"));
	
	// store roster contacts
	private List<CheckNode> nodes = new ArrayList<CheckNode>();
	
	// store roster offline contacts
	private List<CheckNode> offlineNodes = new ArrayList<CheckNode>();
	
	// use for hiding offline contacts
	private Map<CheckNode, CheckNode> nodeMap = new HashMap<CheckNode, CheckNode>();
	
	// the selected contacts
	List<String> selectedContacts = new ArrayList<String>();
	
	// checkable tree model
	private CheckNode rosterNode;
	
	/**
	 * Shows rosterNode as root; its DefaultTreeModel is what hideOfflineUsers edits, so the
	 * visible tree updates with each removal and insertion.
	 */
	private CheckTree checkTree;
	
	// the contact list
	private final ContactList contactList;
	
	private CardLayout cardLayout = new CardLayout();
	
	private JTextField field = new JTextField();
	
	private JButton search = new JButton("搜索");
	
	private JButton back = new JButton("返回");
	
	private JPanel pane = new JPanel();
	
	/**
	 * Holds the JIDs from the last search; each search clears it before refilling.
	 */
	private DefaultListModel model = new DefaultListModel();
	
	private JList list = new JList(model);
	
	/**
	 * JID picked from the search results, and empty means none; neither a new search nor the back
	 * button resets it, so an earlier pick still overrides the checked tree on OK.
	 */
	private String currentSelect = "";
	
	public NCRosterPickList() {
		setLayout(new GridBagLayout());
		pane.setLayout(cardLayout);
		// init contact tree
		rosterNode = new CheckNode(Res.getString("title.roster"));
		checkTree = new CheckTree(rosterNode);
		// The tree is built once from this contact list in the constructor, so later changes to
		// the contact list do not show up in it.
		contactList = SparkManager.getWorkspace().getContactList();

		ContactGroup group = null;
		// Only direct ContactGroup children of the main panel start a branch; their subgroups are
		// reached by the recursion in traversalContactGroup.
		for (Component c : contactList.getMainPanel().getComponents()) {
			if (c instanceof ContactGroup) {
				group = (ContactGroup) c;
				CheckNode pNode = new CheckNode(group.getGroupTitle(group.getGroupName()), true, null);
				rosterNode.add(pNode);
				
				// traversal the contact group
				traversalContactGroup(group,pNode);
			}
		}
		JScrollPane treePane = new JScrollPane(checkTree);
		pane.add(treePane, TREE);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int index = list.getSelectedIndex();
				// Only events with getValueIsAdjusting true record the pick; a selection change
				// that arrives only as a non-adjusting event leaves currentSelect as it was.
				if (e.getValueIsAdjusting() && index >= 0) {
					currentSelect = (String)model.getElementAt(index);
				}
			}
		});
		pane.add(list, SEARCHRESULT);
		
		search.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty query returns early, leaving the previous results and the visible card
				// unchanged.
				if (field.getText().isEmpty()) { // 判空
					return;
				}
				model.clear(); // 清空上次结果
				// Each match is one JID string, shown verbatim in the list and taken as is into
				// currentSelect when picked.
				List<String> strs = ContactSearchManager.getInstance().getContactSearch().getContactsJID(field.getText());
				for (String str : strs) { // 模糊查询并更新 UI
					model.addElement(str);
				}
				cardLayout.show(pane, SEARCHRESULT);
			}
		});
		
		field.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyTyped(KeyEvent e) {
				// Enter runs the same steps as the search button; keyTyped sees it as the newline
				// character, whose value 10 equals VK_ENTER.
				if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					if (field.getText().isEmpty()) { // 判空
						return;
					}
					model.clear(); // 清空上次结果
					List<String> strs = ContactSearchManager.getInstance().getContactSearch().getContactsJID(field.getText());
					for (String str : strs) { // 模糊查询并更新 UI
						model.addElement(str);
					}
					cardLayout.show(pane, SEARCHRESULT);
				}
			}
		
		});
		
		back.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only switches the card; the search results and currentSelect stay as they were.
				cardLayout.show(pane, TREE);
			}
		});
		
		// Row 0 splits the width 0.8/0.1/0.1 between the field and the two buttons; the card pane
		// below spans all three columns and alone has weighty 1, so it takes any extra height.
		add(field, new GridBagConstraints(0, 0, 1, 1, 0.8, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));
		add(search, new GridBagConstraints(1, 0, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 2), 0, 0));
		add(back, new GridBagConstraints(2, 0, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 5), 0, 0));
		add(pane, new GridBagConstraints(0, 1, 3, 3, 0.5d, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));
		add(offlineUsers, new GridBagConstraints(0, 4, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
		offlineUsers.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				hideOfflineUsers();
			}
		});
	
		cardLayout.show(pane, TREE);
		checkTree.expandRootNode();
		
	}
	
	/**
	 * 遍历出所有联系人
	 * 
	 * @param g the contact group to traverse
	 * @param node the tree node of the group
	 */
	public void traversalContactGroup(ContactGroup g, CheckNode node) {
		// Online and offline contacts of a group get nodes built the same way, told apart only by
		// the list that holds them; both are added before any subgroup node, so contacts come
		// first under each group.
		for (ContactItem item : g.getContactItems()) {
			CheckNode itemNode = new CheckNode(item.getDisplayName(), false, item.getIcon());
			// The JID rides on the node so the OK handlers can read it back with
			// getAssociatedObject().toString().
			itemNode.setAssociatedObject(item.getJID());
			nodes.add(itemNode);
			node.add(itemNode);
		}
		for(ContactItem item : g.getOfflineContacts()) {
			CheckNode itemNode = new CheckNode(item.getDisplayName(), false, item.getIcon());
			itemNode.setAssociatedObject(item.getJID());
			offlineNodes.add(itemNode);
			node.add(itemNode);
		}
		// Recursing per subgroup gives the tree the same nesting depth as the contact list.
		for (ContactGroup gg : g.getContactGroups()) {
			CheckNode pNode = new CheckNode(gg.getGroupTitle(gg.getGroupName()), true, null);
			node.add(pNode);
			traversalContactGroup(gg, pNode);
		}
	}
	/**
	 * Shows the contact picker dialog.
	 * 
	 * @param parent the parent dialog
	 * @return the JIDs of the selected contacts
	 */

	public Collection<String> showRoster(final JDialog parent) {
		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		Object[] options = { Res.getString("ok"), Res.getString("cancel") };
		final JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
				options, options[0]);
		//初始化保存Button  按钮面板
		final JPanel buttonpane = new JPanel();
		buttonpane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		final JButton savebutton = new JButton(Res.getString("ok"));
		final JButton canclebutton = new JButton(Res.getString("cancel"));
		buttonpane.add(savebutton);
		buttonpane.add(canclebutton);
		savebutton.setPreferredSize(new Dimension(70, 23));
		canclebutton.setPreferredSize(new Dimension(70, 23));
		
		// Adding this panel to mainPanel makes mainPanel its parent for display in the dialog.
		mainPanel.add(this, BorderLayout.CENTER);
		mainPanel.add(buttonpane, BorderLayout.SOUTH);
		
		JOptionPane p = new JOptionPane();
		
		// The dialog comes from a separate empty JOptionPane and gets mainPanel as its content
		// below.
		final JDialog dlg = p.createDialog(parent, Res.getString("tab.contacts"));
		dlg.setModal(true);
		// pack runs before setSize, so the fixed 300x370 size is the one the window shape below is
		// computed from.
		dlg.pack();
		dlg.setSize(300, 370);
		dlg.setResizable(true);
		dlg.setContentPane(mainPanel);
		dlg.setLocationRelativeTo(parent);
		// Rounded corners with 12.8-pixel arcs, sized to the dialog's width and height at this
		// point.
		Shape shape = new RoundRectangle2D.Double(0, 0, dlg.getWidth(), dlg.getHeight(), 12.8,
				12.8);
		AWTUtilities.setWindowShape(dlg, shape);
        
		savebutton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent arg0) {
				// Checked online contacts, then checked offline ones, are appended in list order,
				// skipping JIDs already present; selectedContacts is a field, so JIDs kept from an
				// earlier showRoster call on this instance stay in it.
				for (CheckNode node : nodes) {
					if (node.isSelected() && !selectedContacts.contains(node.getAssociatedObject().toString())) {
						selectedContacts.add(node.getAssociatedObject().toString());
					}
				}
				for (CheckNode node : offlineNodes) {
					if (node.isSelected() && !selectedContacts.contains(node.getAssociatedObject().toString())) {
						selectedContacts.add(node.getAssociatedObject().toString());
					}
				}
				// A search pick wins outright: with A and B checked in the tree and C picked in
				// the results, the answer is just [C].
				if (!currentSelect.isEmpty()) {
					selectedContacts.clear();
					selectedContacts.add(currentSelect);
				}
				// Disposing ends the modal setVisible call, which lets showRoster return.
				dlg.dispose();
			}});
		
		canclebutton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent arg0) {
				// Cancel only closes; selectedContacts keeps whatever it already held, and the
				// caller still gets that list back.
				dlg.dispose();
			}
		});
		
		// Does the same collection as the save button, keyed on the option pane's value matching
		// the localized ok or cancel label; resetting the value to UNINITIALIZED_VALUE lets the
		// same choice register as a change again.
		PropertyChangeListener changeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String value = (String) pane.getValue();

				if (Res.getString("cancel").equals(value)) {
					pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
					dlg.dispose();
				} else if (Res.getString("ok").equals(value)) {
					// 保存用户已选的联系人
					for (CheckNode node : nodes) {
						if (node.isSelected() && !selectedContacts.contains(node.getAssociatedObject().toString())) {
							selectedContacts.add(node.getAssociatedObject().toString());
						}
					}
					for (CheckNode node : offlineNodes) {
						if (node.isSelected() && !selectedContacts.contains(node.getAssociatedObject().toString())) {
							selectedContacts.add(node.getAssociatedObject().toString());
						}
					}
					if (!currentSelect.isEmpty()) {
						selectedContacts.clear();
						selectedContacts.add(currentSelect);
					}
					pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
					dlg.dispose();
				}
			}
		};
		pane.addPropertyChangeListener(changeListener);
		// The dialog is modal, so this blocks until one of the handlers disposes it.
		dlg.setVisible(true);
		// The field list itself is returned, not a copy.
		return selectedContacts;
	}
	

	/**
	 * Invoked when offline user checkbox value has changed.
	 */
	private void hideOfflineUsers() {
		// Each node's parent is recorded before detaching, because removeNodeFromParent clears
		// that link and restoring needs it.
		if (offlineUsers.isSelected()) {
			// 需要将离线联系人和非离线联系人剥开处理
			for (CheckNode node : offlineNodes) {
				// 保存离线联系人到离线联系人前一个联系人组
				nodeMap.put(node, (CheckNode) node.getParent());
				// Unchecked while hidden so the OK handlers skip it; it stays unchecked when shown
				// again.
				node.setSelected(false);
				((DefaultTreeModel)checkTree.getTree().getModel()).removeNodeFromParent(node);
			}
		}else {
			// 在原来key值联系人组将节点放回，然后清空map
			for (CheckNode node : offlineNodes) {
				// The node is appended to the recorded group, so restored offline contacts end up
				// after that group's subgroups, not in their first position.
				((DefaultTreeModel) checkTree.getTree().getModel()).insertNodeInto(node, nodeMap.get(node),
						nodeMap.get(node).getChildCount());
			}
			// Emptying the map after restoring keeps it holding only nodes that are currently
			// hidden.
			nodeMap.clear();
		}
	}
	
}
