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

/**
 * Toolbar manager: one checkbox per command-panel button. It opens its own dialog and applies and
 * saves the choices on OK.
 */
public class ToolManagerDialog extends JPanel{
	private LocalPreferences localPreferences;
	private JCheckBox jckbox1 = new JCheckBox();
	private JCheckBox jckbox2 = new JCheckBox();
	private JCheckBox jckbox3 = new JCheckBox();
	private JCheckBox jckbox4 = new JCheckBox();
	private JCheckBox jckbox5 = new JCheckBox();
	private JCheckBox jckbox6 = new JCheckBox();
	private JCheckBox jckbox7 = new JCheckBox();
	private JCheckBox jckbox8 = new JCheckBox();
	private JCheckBox jckbox9 = new JCheckBox();
	private JButton savebutton = new JButton(Res.getString("ok"));
	private JButton canclebutton = new JButton(Res.getString("cancel"));
	public ToolManagerDialog(){
		localPreferences = SettingsManager.getLocalPreferences();
		jckbox1.setText("查看下载");
		jckbox2.setText("最近联系人");
		jckbox3.setText("邮件系统");
		jckbox4.setText("登入应用系统");
		jckbox5.setText("示例在线服务座席");
		jckbox6.setText("登入论坛");
		jckbox7.setText("发起投票");
		jckbox8.setText("投票结果查看");
		jckbox9.setText("网络存储");
		// The voting-launch option can only be changed by an admin.
		if(!AuthAdminUtil.getInstance().authAdmin()){
			jckbox7.setEnabled(false);
		}
		// Nine rows, one for each checkbox added below.
		setLayout(new GridLayout(9,1));
		add(jckbox1);
		add(jckbox2);
		add(jckbox3);
		add(jckbox4);
		add(jckbox5);
		add(jckbox6);
		add(jckbox7);
		add(jckbox8);
		add(jckbox9);
		
		// Preference values are inverted. "false" means the button is shown, so its box is
		// checked, and "true" means hidden. A missing key (null) leaves the box unchecked.
		String str1 = localPreferences.getKeyValue("查看下载");
		String str2 = localPreferences.getKeyValue("最近联系人");
		String str3 = localPreferences.getKeyValue("邮件系统");
		String str4 = localPreferences.getKeyValue("登入应用系统");
		String str5 = localPreferences.getKeyValue("新中大在线服务座席");
		String str6 = localPreferences.getKeyValue("登入论坛");
		String str7 = localPreferences.getKeyValue("发起投票");
		String str8 = localPreferences.getKeyValue("投票结果查看");
		String str9 = localPreferences.getKeyValue("网络存储");
		if(str1 != null){
			if(str1.equals("false")){
				jckbox1.setSelected(true);
			}else{
				jckbox1.setSelected(false);
			}
		}
		if(str2 != null){
			if(str2.equals("false")){
				jckbox2.setSelected(true);
			}else{
				jckbox2.setSelected(false);
			}
		}
		if(str3 != null){
			if(str3.equals("false")){
				jckbox3.setSelected(true);
			}else{
				jckbox3.setSelected(false);
			}
		}
		if(str4 != null){
			if(str4.equals("false")){
				jckbox4.setSelected(true);
			}else{
				jckbox4.setSelected(false);
			}
		}
		if(str5 != null){
			if(str5.equals("false")){
				jckbox5.setSelected(true);
			}else{
				jckbox5.setSelected(false);
			}
		}
		if(str6 != null){
			if(str6.equals("false")){
				jckbox6.setSelected(true);
			}else{
				jckbox6.setSelected(false);
			}
		}
		if(str7 != null){
			if(str7.equals("false")){
				jckbox7.setSelected(true);
			}else{
				jckbox7.setSelected(false);
			}
		}
		if(str8 != null){
			if(str8.equals("false")){
				jckbox8.setSelected(true);
			}else{
				jckbox8.setSelected(false);
			}
		}
		if(str9 != null){
			if(str9.equals("false")){
				jckbox9.setSelected(true);
			}else{
				jckbox9.setSelected(false);
			}
		}
		createDialog();
	}
	/**
	 * Builds and shows the dialog around this panel. OK applies visibility, saves preferences and
	 * re-lays out the command panel. Cancel only hides the dialog.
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
		 // Overrides the packed size with a fixed 270x365.
		 dlg.setSize(270, 365);
		 dlg.setContentPane(mainPanel);
		 JPanel buttonpane = new JPanel();
		 buttonpane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		 buttonpane.add(savebutton);
		 buttonpane.add(canclebutton);
		 savebutton.setPreferredSize(new Dimension(70, 23));
		 canclebutton.setPreferredSize(new Dimension(70, 23));
		 mainPanel.add(buttonpane, BorderLayout.SOUTH);	 
		 dlg.setLocationRelativeTo(SparkManager.getMainWindow());
		 // Reshapes the window to rounded corners (arc 12.8) at every resize so the shape matches
		 // the current size.
		 dlg.addComponentListener(new ComponentAdapter() {
			 public void componentResized(ComponentEvent e) {
				 Shape shape = new RoundRectangle2D.Double(0, 0, dlg.getWidth(),dlg.getHeight(), 12.8, 12.8);
				 AWTUtilities.setWindowShape(dlg, shape);
			 }
		 });
		 savebutton.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent arg0) {
				 // Maps tooltip text to button, covering both the buttons on the command panel and
				 // the ones held in the overflow popup.
				 HashMap<String,RolloverButton> map = new HashMap<String,RolloverButton>();
				 // Every component on the command panel must be a RolloverButton, or the cast
				 // throws.
				 for(Component con:SparkManager.getWorkspace().getCommandPanel().getComponents()){
					 RolloverButton rbutton = (RolloverButton) con;
					 map.put(rbutton.getToolTipText(), rbutton);
					 // Buttons moved into the overflow popup are no longer on the panel. They are
					 // added from ToolManagerHelp.list when the overflow button is found.
					 if(rbutton.getToolTipText().equals("\u66F4\u591A")){
						 for(int i=0;i<ToolManagerHelp.list.size();i++){
							 RolloverButton tolbutton = ToolManagerHelp.list.get(i);
							 map.put(tolbutton.getToolTipText(), tolbutton);
						 }
					 }
				 }
				 // Each lookup expects a button with that exact tooltip. A missing one makes
				 // map.get return null and setVisible throw.
				 if(jckbox1.isSelected()){
					 map.get("查看下载").setVisible(true);
					 localPreferences.setKeyValue("查看下载", "false");
				 }else{
					 map.get("查看下载").setVisible(false);
					 localPreferences.setKeyValue("查看下载", "true");
				 }
				 if(jckbox2.isSelected()){
					 map.get("最近联系人").setVisible(true);
					 localPreferences.setKeyValue("最近联系人", "false");
				 }else{
					 map.get("最近联系人").setVisible(false);
					 localPreferences.setKeyValue("最近联系人", "true");
				 }
				 if(jckbox3.isSelected()){
					 map.get("邮件系统").setVisible(true);
					 localPreferences.setKeyValue("邮件系统", "false");
				 }else{
					 map.get("邮件系统").setVisible(false);
					 localPreferences.setKeyValue("邮件系统", "true");
				 }
				 if(jckbox4.isSelected()){
					 map.get("登入应用系统").setVisible(true);
					 localPreferences.setKeyValue("登入应用系统", "false");
				 }else{
					 map.get("登入应用系统").setVisible(false);
					 localPreferences.setKeyValue("登入应用系统", "true");
				 }
				 if(jckbox5.isSelected()){
					 map.get("新中大在线服务座席").setVisible(true);
					 localPreferences.setKeyValue("新中大在线服务座席", "false");
				 }else{
					 map.get("新中大在线服务座席").setVisible(false);
					 localPreferences.setKeyValue("新中大在线服务座席", "true");
				 }
				 if(jckbox6.isSelected()){
					 map.get("登入论坛").setVisible(true);
					 localPreferences.setKeyValue("登入论坛", "false");
				 }else{
					 map.get("登入论坛").setVisible(false);
					 localPreferences.setKeyValue("登入论坛", "true");
				 }
				 if(jckbox7.isSelected()){
					 // The only lookup guarded against a missing button.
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
				 if(jckbox8.isSelected()){
					 map.get("投票结果查看").setVisible(true);
					 localPreferences.setKeyValue("投票结果查看", "false");
				 }else{
					 map.get("投票结果查看").setVisible(false);
					 localPreferences.setKeyValue("投票结果查看", "true");
				 }
				 if(jckbox9.isSelected()){
					 map.get("网络存储").setVisible(true);
					 localPreferences.setKeyValue("网络存储", "false");
				 }else{
					 map.get("网络存储").setVisible(false);
					 localPreferences.setKeyValue("网络存储", "true");
				 }
				 // Visibility must be set before setcommandpanel, because the relayout counts only
				 // visible buttons.
				 dlg.setVisible(false);
				 ToolManagerHelp.setcommandpanel();
				 SettingsManager.saveSettings();
			 }
		 });
		 canclebutton.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent arg0) {
				 dlg.setVisible(false);
			 }
		 });
		 dlg.setResizable(false);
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
	public JCheckBox getJckbox1() {
		return jckbox1;
	}
	public void setJckbox1(JCheckBox jckbox1) {
		this.jckbox1 = jckbox1;
	}
	public JCheckBox getJckbox2() {
		return jckbox2;
	}
	public void setJckbox2(JCheckBox jckbox2) {
		this.jckbox2 = jckbox2;
	}
	public JCheckBox getJckbox3() {
		return jckbox3;
	}
	public void setJckbox3(JCheckBox jckbox3) {
		this.jckbox3 = jckbox3;
	}
	public JCheckBox getJckbox4() {
		return jckbox4;
	}
	public void setJckbox4(JCheckBox jckbox4) {
		this.jckbox4 = jckbox4;
	}
	public JCheckBox getJckbox5() {
		return jckbox5;
	}
	public void setJckbox5(JCheckBox jckbox5) {
		this.jckbox5 = jckbox5;
	}
	public JCheckBox getJckbox6() {
		return jckbox6;
	}
	public void setJckbox6(JCheckBox jckbox6) {
		this.jckbox6 = jckbox6;
	}
	public JCheckBox getJckbox7() {
		return jckbox7;
	}
	public void setJckbox7(JCheckBox jckbox7) {
		this.jckbox7 = jckbox7;
	}
	public JCheckBox getJckbox8() {
		return jckbox8;
	}
	public void setJckbox8(JCheckBox jckbox8) {
		this.jckbox8 = jckbox8;
	}
}
