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

/**
 * Splits command-panel buttons between the panel and an overflow popup. list holds the buttons
 * currently in the popup.
 */
public class ToolManagerHelp {
	public static List<RolloverButton> list = new ArrayList<RolloverButton>();
	public static void setcommandpanel(){
		 int i=0;
		 HashMap<String,RolloverButton> map = new HashMap<String,RolloverButton>();
         // Returns the popup buttons to the panel so that every button is counted again.
         if(ToolManagerHelp.list.size() >0){
        	 for(int j=0;j<ToolManagerHelp.list.size();j++){
        		 RolloverButton rolbutton = ToolManagerHelp.list.get(j);
        		 SparkManager.getWorkspace().getCommandPanel().add(rolbutton);
        	 }
         }
		 for(Component con:SparkManager.getWorkspace().getCommandPanel().getComponents()){
			 RolloverButton rbutton = (RolloverButton) con;
			 // Removes the previous overflow button so it is not counted and a new one is built.
			 if(rbutton.getToolTipText().equals("\u66F4\u591A")){
				 SparkManager.getWorkspace().getCommandPanel().remove(rbutton);
			 }else{
				 if(rbutton.isVisible()){
					 i++;
					 map.put(String.valueOf(i), rbutton);
				 }
			 }
		 }
		 // Empties list before it is refilled with this run's popup buttons.
		 list.removeAll(list);
		 // Past nine visible buttons, move the rest into a "more" popup
		 if(i > 9){
			 RolloverButton button = new RolloverButton(SparkRes.getImageIcon("MORE_TOOLBUTTON"));
			 button.setToolTipText("\u66F4\u591A");
			 final JPopupMenu pop = new JPopupMenu();
			 for(int j = 9;j<i+1;j++){
				 RolloverButton robutton = map.get(String.valueOf(j));
				 pop.add(robutton);
				 list.add(robutton);
				 SparkManager.getWorkspace().getCommandPanel().remove(robutton);
				 
			 }
			 SparkManager.getWorkspace().getCommandPanel().add(button);
			 button.addMouseListener(new MouseAdapter() {
				 public void mouseClicked(MouseEvent e) {
					 pop.show(e.getComponent(), 10, 10);
				 }
			 });			
		 }
	}
}
