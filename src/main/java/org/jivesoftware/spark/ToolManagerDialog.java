/*
 * Builds and shows a modeless dialog of nine checkboxes that choose which command-panel buttons
 * are visible, each tied to a local preference key. The constructor reads the preferences to
 * preset the boxes, then createDialog lays out the dialog and wires its OK and cancel buttons. OK
 * looks up each button by its tooltip text, sets its visibility from the matching box and writes
 * the preference. It then has ToolManagerHelp rebuild the command panel and saves the settings.
 * Stored values are inverted: "false" means shown and "true" means hidden.
 */
package org.jivesoftware.spark;

import cn.talvoria.common.AuthAdminUtil;

import com.sun.awt.AWTUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class ToolManagerDialog extends JPanel{
	/**
	 * Read by the OK handler at click time, so a value set through the setter changes where later
	 * saves go.
	 */
	private LocalPreferences localPreferences;
	/**
	 * Each box's text doubles as the tooltip of the button it controls and as its preference key,
	 * except the service-desk box, whose key and tooltip are a different string from its label.
	 */
	private JCheckBox downloadsBox = new JCheckBox();
	private JCheckBox recentContactsBox = new JCheckBox();
	private JCheckBox mailBox = new JCheckBox();
	private JCheckBox appLoginBox = new JCheckBox();
	private JCheckBox serviceDeskBox = new JCheckBox();
	private JCheckBox forumBox = new JCheckBox();
	private JCheckBox startVoteBox = new JCheckBox();
	private JCheckBox voteResultsBox = new JCheckBox();
	private JCheckBox storageBox = new JCheckBox();
	private JButton saveButton = new JButton(Res.getString("ok"));
	private JButton cancelButton = new JButton(Res.getString("cancel"));
	/**
	 * Constructing the panel also opens the dialog, because createDialog runs last; callers only
	 * need to create an instance.
	 */
	public ToolManagerDialog(){
		localPreferences = SettingsManager.getLocalPreferences();
		downloadsBox.setText("查看下载");
		recentContactsBox.setText("最近联系人");
		mailBox.setText("邮件系统");
		appLoginBox.setText("登入应用系统");
		serviceDeskBox.setText("示例在线服务座席");
		forumBox.setText("登入论坛");
		startVoteBox.setText("发起投票");
		voteResultsBox.setText("投票结果查看");
		storageBox.setText("网络存储");
		// Non-admins cannot toggle the vote-start box, so its loaded state is written back
		// unchanged when OK is pressed.
		if(!AuthAdminUtil.getInstance().authAdmin()){
			startVoteBox.setEnabled(false);
		}
		// Nine rows, one per box, filled in the order the boxes are added below.
		setLayout(new GridLayout(9,1));
		add(downloadsBox);
		add(recentContactsBox);
		add(mailBox);
		add(appLoginBox);
		add(serviceDeskBox);
		add(forumBox);
		add(startVoteBox);
		add(voteResultsBox);
		add(storageBox);
		
		// A null value, meaning the key was never saved, leaves its box unselected, so on first
		// use every box starts unchecked.
		String downloadsSetting = localPreferences.getKeyValue("查看下载");
		String recentContactsSetting = localPreferences.getKeyValue("最近联系人");
		String mailSetting = localPreferences.getKeyValue("邮件系统");
		String appLoginSetting = localPreferences.getKeyValue("登入应用系统");
		String serviceDeskSetting = localPreferences.getKeyValue("新中大在线服务座席");
		String forumSetting = localPreferences.getKeyValue("登入论坛");
		String startVoteSetting = localPreferences.getKeyValue("发起投票");
		String voteResultsSetting = localPreferences.getKeyValue("投票结果查看");
		String storageSetting = localPreferences.getKeyValue("网络存储");
		// The stored value is inverted: "false" selects the box (button shown) and any other
		// non-null value clears it.
		if(downloadsSetting != null){
			if(downloadsSetting.equals("false")){
				downloadsBox.setSelected(true);
			}else{
				downloadsBox.setSelected(false);
			}
		}
		if(recentContactsSetting != null){
			if(recentContactsSetting.equals("false")){
				recentContactsBox.setSelected(true);
			}else{
				recentContactsBox.setSelected(false);
			}
		}
		if(mailSetting != null){
			if(mailSetting.equals("false")){
				mailBox.setSelected(true);
			}else{
				mailBox.setSelected(false);
			}
		}
		if(appLoginSetting != null){
			if(appLoginSetting.equals("false")){
				appLoginBox.setSelected(true);
			}else{
				appLoginBox.setSelected(false);
			}
		}
		if(serviceDeskSetting != null){
			if(serviceDeskSetting.equals("false")){
				serviceDeskBox.setSelected(true);
			}else{
				serviceDeskBox.setSelected(false);
			}
		}
		if(forumSetting != null){
			if(forumSetting.equals("false")){
				forumBox.setSelected(true);
			}else{
				forumBox.setSelected(false);
			}
		}
		if(startVoteSetting != null){
			if(startVoteSetting.equals("false")){
				startVoteBox.setSelected(true);
			}else{
				startVoteBox.setSelected(false);
			}
		}
		if(voteResultsSetting != null){
			if(voteResultsSetting.equals("false")){
				voteResultsBox.setSelected(true);
			}else{
				voteResultsBox.setSelected(false);
			}
		}
		if(storageSetting != null){
			if(storageSetting.equals("false")){
				storageBox.setSelected(true);
			}else{
				storageBox.setSelected(false);
			}
		}
		// Runs after the boxes are preset, so the dialog opens showing the saved state.
		createDialog();
	}
	/**
	 * Wraps this panel between a title panel and an OK/cancel row inside a modeless JDialog
	 * centred on the main window, then shows it; the method returns once the dialog is visible,
	 * not when it closes.
	 */
	private void createDialog(){
		 final TitlePanel titlePanel = new TitlePanel("\u663E\u793A\u5728\u4E2A\u4EBA\u4FE1\u606F\u533A", null, SparkRes.getImageIcon("BLANK_24x24"), true);
		 final JPanel mainPanel = new JPanel();
		 mainPanel.setLayout(new BorderLayout());
		 mainPanel.add(titlePanel, BorderLayout.NORTH);
		 Object[] options = { Res.getString("ok"), Res.getString("cancel")};
		 new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
		 mainPanel.add(this, BorderLayout.CENTER);
		 new JOptionPane();
		 final JDialog dlg = new JDialog(SparkManager.getMainWindow(),"工具栏管理");
		 dlg.pack();
		 // The fixed 270x365 size replaces the packed size, and resizing is turned off further
		 // down so this size holds.
		 dlg.setSize(270, 365);
		 dlg.setContentPane(mainPanel);
		 JPanel buttonpane = new JPanel();
		 buttonpane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		 buttonpane.add(saveButton);
		 buttonpane.add(cancelButton);
		 saveButton.setPreferredSize(new Dimension(70, 23));
		 cancelButton.setPreferredSize(new Dimension(70, 23));
		 mainPanel.add(buttonpane, BorderLayout.SOUTH);	 
		 dlg.setLocationRelativeTo(SparkManager.getMainWindow());
		 // On each resize, including the first layout, clips the window to a rounded rectangle
		 // with 12.8-pixel arcs that matches its current size.
		 dlg.addComponentListener(new ComponentAdapter() {
			 public void componentResized(ComponentEvent e) {
				 Shape shape = new RoundRectangle2D.Double(0, 0, dlg.getWidth(),dlg.getHeight(), 12.8, 12.8);
				 AWTUtilities.setWindowShape(dlg, shape);
			 }
		 });
		 saveButton.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent arg0) {
				 // Maps tooltip text to button across the command panel, plus the buttons in
				 // ToolManagerHelp.list when the overflow button is present, so buttons moved into
				 // the popup can still be found.
				 HashMap<String,RolloverButton> map = new HashMap<String,RolloverButton>();
				 for(Component component:SparkManager.getWorkspace().getCommandPanel().getComponents()){
					 // Every command-panel component must be a RolloverButton with a non-null
					 // tooltip, otherwise the cast or the equals call throws.
					 RolloverButton button = (RolloverButton) component;
					 map.put(button.getToolTipText(), button);
					 // The escaped tooltip marks the overflow button created by ToolManagerHelp.
					 if(button.getToolTipText().equals("\u66F4\u591A")){
						 for(int i=0;i<ToolManagerHelp.list.size();i++){
							 RolloverButton popupButton = ToolManagerHelp.list.get(i);
							 map.put(popupButton.getToolTipText(), popupButton);
						 }
					 }
				 }
				 // Each label other than the vote-start one must match a button in the map; a
				 // missing key throws here, and hiding, rebuilding and saving then do not run.
				 if(downloadsBox.isSelected()){
					 map.get("查看下载").setVisible(true);
					 localPreferences.setKeyValue("查看下载", "false");
				 }else{
					 map.get("查看下载").setVisible(false);
					 localPreferences.setKeyValue("查看下载", "true");
				 }
				 if(recentContactsBox.isSelected()){
					 map.get("最近联系人").setVisible(true);
					 localPreferences.setKeyValue("最近联系人", "false");
				 }else{
					 map.get("最近联系人").setVisible(false);
					 localPreferences.setKeyValue("最近联系人", "true");
				 }
				 if(mailBox.isSelected()){
					 map.get("邮件系统").setVisible(true);
					 localPreferences.setKeyValue("邮件系统", "false");
				 }else{
					 map.get("邮件系统").setVisible(false);
					 localPreferences.setKeyValue("邮件系统", "true");
				 }
				 if(appLoginBox.isSelected()){
					 map.get("登入应用系统").setVisible(true);
					 localPreferences.setKeyValue("登入应用系统", "false");
				 }else{
					 map.get("登入应用系统").setVisible(false);
					 localPreferences.setKeyValue("登入应用系统", "true");
				 }
				 if(serviceDeskBox.isSelected()){
					 map.get("新中大在线服务座席").setVisible(true);
					 localPreferences.setKeyValue("新中大在线服务座席", "false");
				 }else{
					 map.get("新中大在线服务座席").setVisible(false);
					 localPreferences.setKeyValue("新中大在线服务座席", "true");
				 }
				 if(forumBox.isSelected()){
					 map.get("登入论坛").setVisible(true);
					 localPreferences.setKeyValue("登入论坛", "false");
				 }else{
					 map.get("登入论坛").setVisible(false);
					 localPreferences.setKeyValue("登入论坛", "true");
				 }
				 if(startVoteBox.isSelected()){
					 // The vote-start button may be absent from the map, so it is toggled only
					 // when found, while its preference is written either way.
					 if(map.get("发起投票") != null){
						 map.get("发起投票").setVisible(true);
					 }
					 localPreferences.setKeyValue("发起投票", "false");
				 }else{
					 if(map.get("发起投票") != null){
						 map.get("发起投票").setVisible(false);
					 }
					 localPreferences.setKeyValue("发起投票", "true");
				 }
				 if(voteResultsBox.isSelected()){
					 map.get("投票结果查看").setVisible(true);
					 localPreferences.setKeyValue("投票结果查看", "false");
				 }else{
					 map.get("投票结果查看").setVisible(false);
					 localPreferences.setKeyValue("投票结果查看", "true");
				 }
				 if(storageBox.isSelected()){
					 map.get("网络存储").setVisible(true);
					 localPreferences.setKeyValue("网络存储", "false");
				 }else{
					 map.get("网络存储").setVisible(false);
					 localPreferences.setKeyValue("网络存储", "true");
				 }
				 // Hide first, then rebuild the command panel so the overflow popup is recomputed
				 // from the new visibility, then save the settings.
				 dlg.setVisible(false);
				 ToolManagerHelp.setcommandpanel();
				 SettingsManager.saveSettings();
			 }
		 });
		 // Only hides the dialog; no preference is written, though the boxes keep their changed
		 // state in this instance.
		 cancelButton.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent arg0) {
				 dlg.setVisible(false);
			 }
		 });
		 dlg.setResizable(false);
		 // Because the dialog is modeless, this returns at once and the listeners above handle the
		 // rest.
		 dlg.setVisible(true);
		 dlg.toFront();
		 dlg.requestFocus();
	}
	public LocalPreferences getLocalPreferences() {
		return localPreferences;
	}
	public void setLocalPreferences(LocalPreferences localPreferences) {
		this.localPreferences = localPreferences;
	}
	public JCheckBox getDownloadsBox() {
		return downloadsBox;
	}
	/**
	 * A box replaced through a setter is the one the OK handler reads, but the box shown in the
	 * grid stays the original.
	 */
	public void setDownloadsBox(JCheckBox downloadsBox) {
		this.downloadsBox = downloadsBox;
	}
	public JCheckBox getRecentContactsBox() {
		return recentContactsBox;
	}
	public void setRecentContactsBox(JCheckBox recentContactsBox) {
		this.recentContactsBox = recentContactsBox;
	}
	public JCheckBox getMailBox() {
		return mailBox;
	}
	public void setMailBox(JCheckBox mailBox) {
		this.mailBox = mailBox;
	}
	public JCheckBox getAppLoginBox() {
		return appLoginBox;
	}
	public void setAppLoginBox(JCheckBox appLoginBox) {
		this.appLoginBox = appLoginBox;
	}
	public JCheckBox getServiceDeskBox() {
		return serviceDeskBox;
	}
	public void setServiceDeskBox(JCheckBox serviceDeskBox) {
		this.serviceDeskBox = serviceDeskBox;
	}
	public JCheckBox getForumBox() {
		return forumBox;
	}
	public void setForumBox(JCheckBox forumBox) {
		this.forumBox = forumBox;
	}
	public JCheckBox getStartVoteBox() {
		return startVoteBox;
	}
	public void setStartVoteBox(JCheckBox startVoteBox) {
		this.startVoteBox = startVoteBox;
	}
	public JCheckBox getVoteResultsBox() {
		return voteResultsBox;
	}
	public void setVoteResultsBox(JCheckBox voteResultsBox) {
		this.voteResultsBox = voteResultsBox;
	}
}
