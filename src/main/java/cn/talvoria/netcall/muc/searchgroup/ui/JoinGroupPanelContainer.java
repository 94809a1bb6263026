/*
 * Holds search result rows stacked vertically, remembering which panels were added so the same
 * panel is not added twice and giving every second row the list selection colour.
 */
package cn.talvoria.netcall.muc.searchgroup.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jivesoftware.spark.component.VerticalFlowLayout;

public class JoinGroupPanelContainer extends JPanel{
	
	private static final long serialVersionUID = 1L;

	private Set<JPanel> groupItems;
	
	public JoinGroupPanelContainer(){
		setLayout(new VerticalFlowLayout(0, 0, 0, true, false));
		groupItems = new HashSet<JPanel>();
	}
	
	public void addGroupItem(JPanel item){
		
		// HashSet.add returns false for a panel already held (JPanel compares by identity), so
		// adding it again does nothing.
		if(groupItems.add(item)){
			int size = groupItems.size();
			// The new set size is the row's 1-based position: the first row (size 1) keeps its
			// colour, the second (size 2) is tinted. Tinted rows must be JoinGroupItem instances,
			// or the cast throws ClassCastException.
			if( size % 2 == 0 ){
				
				item.setForeground((Color)UIManager.get("List.selectionBackground")); // decide on rowColor
				item.setBackground((Color)UIManager.get("List.selectionBackground"));
				((JoinGroupItem)item).setGroupInfoPanelColor((Color)UIManager.get("List.selectionBackground"));
			} 
			
			add(item ,BorderLayout.SOUTH);
			this.revalidate();
			this.repaint();
		}

	}
	
	public void removeGroupItem(JPanel item){
		if(groupItems.contains(item)){
			groupItems.remove(item);
			remove(item);
			this.validate();
			this.repaint();
		}
	}
	
	/**
	 * Clears the set as well as the components, so numbering, and with it the striping, restarts
	 * at 1.
	 */
	public void removeAllGroupItem(){
		groupItems.clear();
		removeAll();
		this.validate();
		this.repaint();
	}

	
	
}
