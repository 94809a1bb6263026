/*
 * Rebuilds the command panel's overflow. All popup buttons go back on the panel, the old overflow
 * button is dropped, and if more than nine buttons are visible the later ones move into a popup
 * behind a new overflow button. The static list holds the buttons currently in that popup, so the
 * next rebuild and ToolManagerDialog can find them.
 */
package org.jivesoftware.spark;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPopupMenu;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.RolloverButton;

public class ToolManagerHelp {
	public static List<RolloverButton> list = new ArrayList<RolloverButton>();
	public static void setcommandpanel(){
		 int visibleCount=0;
		 HashMap<String,RolloverButton> map = new HashMap<String,RolloverButton>();
         // Re-adding appends the popup buttons at the end, so they are numbered after the buttons
         // still on the panel.
         if(ToolManagerHelp.list.size() >0){
        	 for(int j=0;j<ToolManagerHelp.list.size();j++){
        		 RolloverButton popupButton = ToolManagerHelp.list.get(j);
        		 SparkManager.getWorkspace().getCommandPanel().add(popupButton);
        	 }
         }
		 // Visible buttons are numbered from 1 in panel order, while hidden ones stay on the panel
		 // uncounted; getComponents returns a copy, so removing during the loop is fine.
		 for(Component component:SparkManager.getWorkspace().getCommandPanel().getComponents()){
			 RolloverButton button = (RolloverButton) component;
			 if(button.getToolTipText().equals("\u66F4\u591A")){
				 SparkManager.getWorkspace().getCommandPanel().remove(button);
			 }else{
				 if(button.isVisible()){
					 visibleCount++;
					 map.put(String.valueOf(visibleCount), button);
				 }
			 }
		 }
		 list.removeAll(list);
		 // Past nine visible buttons, move the rest into a "more" popup
		 if(visibleCount > 9){
			 RolloverButton moreButton = new RolloverButton(SparkRes.getImageIcon("MORE_TOOLBUTTON"));
			 moreButton.setToolTipText("\u66F4\u591A");
			 final JPopupMenu pop = new JPopupMenu();
			 // j starts at 9: with 11 visible buttons, numbers 9 to 11 move into the popup,
			 // leaving eight plus the overflow button.
			 for(int j = 9;j<visibleCount+1;j++){
				 RolloverButton popupButton = map.get(String.valueOf(j));
				 pop.add(popupButton);
				 list.add(popupButton);
				 SparkManager.getWorkspace().getCommandPanel().remove(popupButton);
				 
			 }
			 SparkManager.getWorkspace().getCommandPanel().add(moreButton);
			 moreButton.addMouseListener(new MouseAdapter() {
				 public void mouseClicked(MouseEvent e) {
					 // Opens the popup 10 pixels right of and below the clicked button's corner.
					 pop.show(e.getComponent(), 10, 10);
				 }
			 });			
		 }
	}
}
