/*
 * Shows one search result as a row, with a label giving the group name and member count on the
 * left and a join button on the right. Pressing join looks the group's JID up in
 * ChinaGroupManager's cached groups. A hit means the user is already a member, so only a notice is
 * shown; otherwise a SendGroupApplyDialog for that JID and name is opened.
 */
package cn.talvoria.netcall.muc.searchgroup.ui;

import cn.talvoria.netcall.muc.ChinaGroupManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jivesoftware.spark.ui.rooms.GroupChatRoom;

public class JoinGroupItem extends JPanel{

	private static final long serialVersionUID = 1L;
	private String groupJid;
	private String groupName;
	private String groupCount;
	
	private JLabel groupNameLabel;
	
	private JLabel groupCountLabel;
	
	private JButton viewGroupBtn;
	
	private JButton joinGroupBtn;
	
	private JPanel groupInfoPanel;
	
	public JoinGroupItem(String jid ,String name , String count){
		setLayout(new GridBagLayout());
		setBackground(new Color(250 , 249 , 242));
		this.groupJid = jid;
		this.groupName = name;
		this.groupCount = count;
		// The count is folded into the label text once, here; for example name "dev" with count
		// "12" gives "dev(当前12人)".
		groupNameLabel = new JLabel(groupName + "(当前" + count+"人)");
		groupCountLabel = new JLabel("群当前人数:"+groupCount);
		viewGroupBtn = new JButton("查看");
		joinGroupBtn = new JButton("加入");
		joinGroupBtn.addActionListener(new JoinGroupBtnActionListener());
		groupInfoPanel = new JPanel(new BorderLayout());
		groupInfoPanel.setBackground(new Color(250 , 249 , 242));
		groupInfoPanel.add(groupNameLabel ,BorderLayout.NORTH );
		
        // Weight 1.0 with horizontal fill lets the info panel take all extra width, which pushes
        // the join button in column 2 to the right edge.
        add(groupInfoPanel ,new GridBagConstraints( 0 , 0 , 1 , 1 , 1.0 , 0.0
                , GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL
                , new Insets( 5 , 5 , 5 , 5 ) , 0 , 0 ) );
		add(joinGroupBtn , new GridBagConstraints( 2 , 0 , 1 , 1 , 0.0 , 0.0
                , GridBagConstraints.EAST , GridBagConstraints.NONE , new Insets( 5 , 5 , 5 , 10 ) , 0 , 0 ) );
        
	}
	
	
	/**
	 * Sets both colours so the info panel matches a tinted row; JoinGroupPanelContainer calls this
	 * for every second row.
	 */
	public void setGroupInfoPanelColor(Color color){
		groupInfoPanel.setForeground(color);
		groupInfoPanel.setBackground(color);
	}
	
	class JoinGroupBtnActionListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			// A non-null cached room means the group is already joined, so no application dialog
			// is opened.
			GroupChatRoom room = ChinaGroupManager.getInstance().getCachedChinaGroup(groupJid);
			if(room != null){
				JOptionPane.showMessageDialog(JoinGroupItem.this, "您已是该群成员,不能重复加入.", "添加群", JOptionPane.INFORMATION_MESSAGE);
			}
			else{
				SendGroupApplyDialog sDialog = new SendGroupApplyDialog(groupJid , groupName);
				sDialog.invoke();
			}

		}
		
	}


	/**
	 * Exposed so the search panel can put an icon on the label after the row is built.
	 */
	public JLabel getGroupNameLabel() {
		return groupNameLabel;
	}


	public String getGroupJid() {
		return groupJid;
	}


	public void setGroupJid(String groupJid) {
		this.groupJid = groupJid;
	}


	public String getGroupName() {
		return groupName;
	}


	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}


	public String getGroupCount() {
		return groupCount;
	}


	public void setGroupCount(String groupCount) {
		this.groupCount = groupCount;
	}
	
	
	
}
