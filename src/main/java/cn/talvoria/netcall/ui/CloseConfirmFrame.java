/*
 * Shows a modal prompt that asks whether closing the main window should hide it or exit the
 * program, and whether to stop asking. The constructor builds the radio pair, the checkbox and the
 * two buttons once. showCloseConfirmFrame preselects a radio from local preferences, then wraps
 * this panel in a new dialog owned by the main window. Confirm saves both choices to local
 * preferences, then either shuts the program down or saves the layout and hides the main window.
 * Cancel only closes the dialog.
 */
package cn.talvoria.netcall.ui;

import com.sun.awt.AWTUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class CloseConfirmFrame extends JPanel {
	
	private JDialog dialog;
	private JRadioButton hideRadio;
	private JRadioButton exitRadio;
	private JCheckBox check; 
	private JButton buttonConfirm;
	private JButton buttonCancel;
	private ButtonGroup group;
	
	private JPanel generalPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	public CloseConfirmFrame() {
		
		  hideRadio =new JRadioButton("隐藏到任务通知区域，不退出程序");
		  exitRadio =new JRadioButton("退出程序");
		  group = new ButtonGroup();
		  check = new JCheckBox("不再提示");
		  buttonConfirm = new JButton("确定");
		  buttonCancel = new JButton("取消");
		  
	    
	    setLayout(new VerticalFlowLayout());
		  add(generalPanel);
		  add(buttonPanel);
		  
	    // The group keeps the two radios mutually exclusive, so at most one is selected when
	    // confirm reads the group.
	    group.add(hideRadio);
	    group.add(exitRadio);
	    
	  
	  
	    generalPanel.setBorder(
	            BorderFactory.createTitledBorder(
	                                    "关闭窗口时"));
	    generalPanel.setLayout(new GridBagLayout());
	    generalPanel.add(hideRadio,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
	    generalPanel.add(exitRadio,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));   
        
	   
       
	  
        buttonPanel.setLayout(new GridBagLayout()); 
        buttonPanel.add(check,new GridBagConstraints(0,0,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0)); 
        buttonPanel.add(buttonConfirm, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0)); 
        buttonPanel.add(buttonCancel, new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
    
	}
	
	
	public void showCloseConfirmFrame() {
		  loadSetting();
	   
	    // The dialog is modal, so the setVisible(true) call at the end of this method blocks until
	    // a button listener disposes it.
	    dialog  = new JDialog(SparkManager.getMainWindow(),"提醒",true);
	    
	    buttonConfirm.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				 // Stores true only when the exit radio is selected, and loadSetting reads this
				 // same flag back to preselect a radio on the next call.
				 SettingsManager.getLocalPreferences().setDirectWhenClose(group.isSelected(exitRadio.getModel()));
	        	 // The checkbox is inverted: ticking it stores false, so the prompt is not shown
	        	 // again.
	        	 SettingsManager.getLocalPreferences().setShowConfirmDialog(!check.isSelected());
	        	 SettingsManager.saveSettings();
	        	
				 // The dialog is closed before the main window is shut down or hidden.
				 dialog.setVisible(false);
				 dialog.dispose();
	        
				
				 if (group.isSelected(exitRadio.getModel())) {
						SparkManager.getMainWindow().shutdown();
				 }
				 else {
					   SparkManager.getMainWindow().saveLayout();
					   SparkManager.getMainWindow().setVisible(false);
				 }
			}
	    	
	    });
	    
	    
	    buttonCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				 dialog.setVisible(false);
				 dialog.dispose();
			}
	    	
	    });
	    
	    // pack computes a preferred size, and setSize then replaces it with a fixed 300 by 200.
	    dialog.pack();
	    dialog.setSize(300, 200);
	    dialog.addComponentListener(new ComponentAdapter(){
	        @Override
	        public void componentResized(ComponentEvent e) {    //窗口改变大小时调这个方法

	            // The shape is rebuilt from the dialog's current width and height with corner arcs
	            // of 12.8, so the rounded outline follows each resize.
	            Shape shape=new RoundRectangle2D.Double(0,0,dialog.getWidth(),dialog.getHeight(),12.8,12.8); 
	            AWTUtilities.setWindowShape(dialog, shape);//窗口设置为圆角

	        }

	    });
	    dialog.setContentPane(this); 
	    dialog.setLocationRelativeTo(SparkManager.getMainWindow());//show in the center
	    dialog.setVisible(true);
	    dialog.toFront();
	}
	
	/**
	 * Selects hide when the stored flag is false and exit when it is true.
	 */
	private void loadSetting() {
		 if (!SettingsManager.getLocalPreferences().isDirectWhenClose()) {
			 group.setSelected(hideRadio.getModel(), true);
		 }
		 else {
			 group.setSelected(exitRadio.getModel(), true);
		 }
	 }
}
