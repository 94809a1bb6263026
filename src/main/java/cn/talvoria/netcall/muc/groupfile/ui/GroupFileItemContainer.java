/*
 * Keeps a vertical stack of file item panels, tracking them in a HashSet alongside the Swing
 * children so duplicates are refused and membership checks need no component scan. New items go on
 * top, every second one gets the list selection colour, and lookups by MD5 only look at upload
 * items.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import cn.talvoria.netcall.muc.groupfile.ui.impl.UploadGroupFileItem;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jivesoftware.spark.component.VerticalFlowLayout;

/**
 * 文件列表容器：显示文件列表
 */
public class GroupFileItemContainer extends JPanel {
	private static final long serialVersionUID = 1L;
	private Set<GroupFileBaseItemPanel> fileItems;
	
    public GroupFileItemContainer() {
    	setLayout(new VerticalFlowLayout( 0, 0, 0, true, false));
    	fileItems = new HashSet<GroupFileBaseItemPanel>();
	}
    
    /** add item */
    public void addFileItem(GroupFileBaseItemPanel item){
    	// The set rejects an item already present, so it is neither recolored nor added twice.
    	// Parity uses the size after adding: the first item (size 1) keeps its colors, the second
    	// (size 2) gets the selection background; removals do not recolor the rest.
    	if(fileItems.add(item)){
    		int size = fileItems.size();
    		// alternate item color
    		if(size%2 == 0){
    			item.setForeground((Color)UIManager.get("List.selectionBackground"));
    			item.setBackground((Color)UIManager.get("List.selectionBackground"));
    		}
    		// Index 0 places the newest item at the top.
    		add(item, 0);
    		validate();
    	}
    }
    
    /** remove item*/
    public void removeFileItem(GroupFileBaseItemPanel item){
    	if(fileItems.contains(item)){
    		fileItems.remove(item);
    		remove(item);
    		validate();
    		repaint();
    	}
    }
    
    /** 根据文件的md5码判断在列表中是否存在这个文件*/
    public boolean isExistFile(String md5){
    	// A null or empty MD5 counts as existing and returns true; otherwise only
    	// UploadGroupFileItem entries are compared, so another item type with the same hash never
    	// matches.
    	if(md5 != null && !"".equals(md5)){
	    	for (GroupFileBaseItemPanel item : fileItems) {
	    		if(item instanceof UploadGroupFileItem){
	    			String itemMD5 = ((UploadGroupFileItem) item).getFileMd5();
	    			if(md5.equals(itemMD5)){
	    				return true;
	    			}
	    		}
	        }
	    	return false;
    	}
    	return true;
    }
    
    /**
     * Removes through the iterator while walking the Set, then lays out and repaints, so an
     * emptied list shows no old rows.
     */
    public void removeAllItem(){
    	Iterator<GroupFileBaseItemPanel> iters = fileItems.iterator();
    	while(iters.hasNext()){
    		GroupFileBaseItemPanel item = iters.next();
    		iters.remove();
    		remove(item); 
    	}
    	validate();
    	repaint();
    }
}
