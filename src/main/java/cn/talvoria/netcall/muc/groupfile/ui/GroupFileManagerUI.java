/*
 * Opens a non-modal dialog for a room's shared files: a title panel with usage text above a tab
 * pane holding the shared-file list and the upload tab. The list tab loads at once during
 * construction, writes space figures into this object's title panel through getTitlePanel, and may
 * close the dialog through dispose.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.spark.ui.ChatRoom;

/**
 * FileManager
 */
public class GroupFileManagerUI {
	private GroupFileListTab groupFileListTab;
	private UploadGroupFileTab uploadGroupFileTab;
	private ChatRoom chatRoom;
	private TitlePanel titlePanel;
	final JDialog dlg;
	public GroupFileManagerUI(ChatRoom chatRoom){
		this.chatRoom = chatRoom;
		
		ImageIcon icon = null;
		if (icon == null) {
			icon = SparkRes.getImageIcon("BLANK_24x24");
		}
		// Created before the tabs because the list tab's first load writes the space description
		// into it.
		titlePanel = new TitlePanel("【文件列表】Tab页显示已共享的文件,【上传文件】Tab页可共享新文件", "", icon, true);
		titlePanel.setDescriptionFont(new Font("dialog", Font.BOLD, 12));
		final JTabbedPane tabbedPane = new JTabbedPane();
		groupFileListTab = new GroupFileListTab(chatRoom, this);
		uploadGroupFileTab =  new UploadGroupFileTab(chatRoom);
		tabbedPane.add("文件列表", groupFileListTab);
		tabbedPane.add("上传文件", uploadGroupFileTab);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
	    mainPanel.add(titlePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
	    mainPanel.add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
		
		JOptionPane p = new JOptionPane();
		// createDialog only supplies the window; its option-pane content is replaced by mainPanel
		// below.
		dlg = p.createDialog(chatRoom, chatRoom.getRoomTitle()+"--群共享");
		dlg.setModal(false);
		dlg.pack();
		// The fixed 560x460 size overrides what pack computed.
		dlg.setSize(560, 460);
		dlg.setResizable(true);
		dlg.setContentPane(mainPanel);
		dlg.setLocationRelativeTo(chatRoom);
		dlg.setVisible(true);
		dlg.toFront();
		dlg.requestFocus();
	}
	
	/**
	 * @param titlePanel the titlePanel to set
	 */
	public void setTitlePanel(TitlePanel titlePanel) {
		// Only swaps the reference returned by getTitlePanel; the panel already placed in
		// mainPanel stays on screen.
		this.titlePanel = titlePanel;
	}
	/**
	 * @return the titlePanel
	 */
	public TitlePanel getTitlePanel() {
		return titlePanel;
	}
	
	public void dispose(){
		// dlg is assigned only after both tabs are built in the constructor.
		dlg.dispose();
	}
}
