/*
 * Builds a keyword search panel for groups: a text field and button on top, and below it a
 * scrolling JoinGroupPanelContainer that fills the remaining space. Pressing the button checks the
 * keyword and clears the list. It then asks SearchChinaGroupManager on the current Spark
 * connection for matching groups and adds one JoinGroupItem per result before revalidating the
 * list.
 */
package cn.talvoria.netcall.muc.searchgroup.ui;

import cn.talvoria.smackx.searchchinagroup.ChinaGroupInfo;
import cn.talvoria.smackx.searchchinagroup.SearchChinaGroupManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;

public class JoinGeneralGroupPanel extends JPanel{

	private static final long serialVersionUID = 1L;

	private JLabel groupNameLabel;

	private JTextField groupNameField;

	private JButton searchButton;
	
	/**
	 * The single result list reused by every search; the listener clears it before each lookup, so
	 * results never pile up across searches.
	 */
	private JoinGroupPanelContainer container;
	
	public JoinGeneralGroupPanel(){
		setLayout(new GridBagLayout());
		
		groupNameLabel = new JLabel("群关键字：");
		groupNameField = new JTextField(20);
		searchButton = new JButton("查找", SparkRes.getImageIcon("VIEW_IMAGE"));
		searchButton.addActionListener(new SearchButtonListener());
		container =  new JoinGroupPanelContainer();
		JScrollPane scrollPane = new JScrollPane(container);
		
		JPanel searchPanel = new JPanel();
		searchPanel.add(groupNameLabel);
		searchPanel.add(groupNameField);
		searchPanel.add(searchButton);
       
        
        // The search row keeps its preferred size with zero weight, so resizing the panel never
        // stretches the field or button.
        add(searchPanel , new GridBagConstraints( 0 , 0 , 1 , 1 , 0.0 , 0.0
                , GridBagConstraints.CENTER , GridBagConstraints.NONE , new Insets( 5 , 5 , 5 , 5 ) , 0 , 0 ) );        
		// Only the results row gets weight 1.0 and fill BOTH, so all extra space goes to the list.
		add(scrollPane , new GridBagConstraints( 0 , 1 , 1 , 1 , 1.0 , 1.0
                , GridBagConstraints.CENTER , GridBagConstraints.BOTH , new Insets( 5 , 5 , 5 , 5 ) , 0 , 0 ) );
	}
	
	
	class SearchButtonListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			String searchName = groupNameField.getText();
			// Only exactly empty text is refused; a keyword made of spaces is sent to the server
			// as typed.
			if(searchName == null || "".equals(searchName)){
				JOptionPane.showMessageDialog(JoinGeneralGroupPanel.this, "群关键字不能为空..", "提示",JOptionPane.INFORMATION_MESSAGE);
				groupNameField.requestFocus();
				return;
			}
			// Cleared before the lookup, so a failed search shows an empty list rather than the
			// previous results.
			container.removeAllGroupItem();
			try{
			// The lookup runs inside this listener on the event thread, so the panel does not
			// repaint until the reply or exception comes back. The second argument is the fixed
			// value "normal".
			List<ChinaGroupInfo> groupInfos = SearchChinaGroupManager.getInstance(SparkManager.getConnection()).getChinaGroupInfo(searchName, "normal");
			for(ChinaGroupInfo info : groupInfos){
				JoinGroupItem groupItem = new JoinGroupItem(info.getJid() , info.getName() , info.getCount());
				groupItem.getGroupNameLabel().setIcon(SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
				container.addGroupItem(groupItem);
			}
			// Needed because rows were added to a panel that is already on screen; without it the
			// new rows may not be laid out or shown.
			container.revalidate();
			container.repaint();
			}
			catch (XMPPException e1) {
				// An XMPP failure leaves the list empty and is told to the user.
				JOptionPane.showMessageDialog(JoinGeneralGroupPanel.this, "查找群失败", Res.getString("title.error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
		
	}
	
}
