/*
 * Computes screen and window y-coordinates for placing popups below the main window's top panels.
 * It reads the current heights of the main window, its content pane, the menu bar, status bar,
 * search panel and command panel. getInstance lazily creates and returns one shared instance. Each
 * getter re-reads these sizes on every call, stores them in instance fields and sums them, so
 * results follow the current layout.
 */
package org.jivesoftware.spark.util;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.search.SearchManager;

/**
* 计算窗口位置
*
*/
public class PositionCalculator {
	 private PositionCalculator() {}

	    private static PositionCalculator singleton;
	    private static final Object LOCK = new Object();

	    /**
	     * Creation is guarded by LOCK so only one instance is built; the return outside the block
	     * reads the field set inside it.
	     */
	    public static PositionCalculator getInstance() {
	        synchronized (LOCK){
	            if (null == singleton) {
	                singleton = new PositionCalculator();
	            }
	        }
	        return singleton;
	    }
	    
	    private int mWinY;
	    private int mWinHeight;
	    private int mWinContentPaneHeight;
	    private int statusPanelHeight;
	    private int searchPanelHeight;
	    private int commandPanelHeight;
	    private int contentY;
	    private int menuBarHeight;


	    public int getContactPaneY() {
	        mWinY = SparkManager.getMainWindow().getY();
	        mWinHeight = SparkManager.getMainWindow().getHeight();
	        mWinContentPaneHeight = SparkManager.getMainWindow().getContentPane().getHeight();
	        statusPanelHeight = SparkManager.getWorkspace().getStatusBar().getHeight();
	        searchPanelHeight = SearchManager.getInstance().getSearchServiceUI().getHeight();
	        commandPanelHeight = SparkManager.getWorkspace().getCommandPanel().getHeight();
	        // mWinHeight minus mWinContentPaneHeight is the part of the window above and around
	        // the content pane, so adding mWinY gives the content pane's screen top; the three
	        // panel heights then step past the status, search and command panels. Example: y=100,
	        // height=600, content=570, status=50, search=30, command=25 gives 100+30+50+30+25-1 =
	        // 234.
	        return mWinY + mWinHeight - mWinContentPaneHeight + statusPanelHeight + searchPanelHeight + commandPanelHeight - 1;
	    }

	    public int getCommandPanelY() {
	        mWinY = SparkManager.getMainWindow().getY();
	        mWinHeight = SparkManager.getMainWindow().getHeight();
	        mWinContentPaneHeight = SparkManager.getMainWindow().getContentPane().getHeight();
	        statusPanelHeight = SparkManager.getWorkspace().getStatusBar().getHeight();
	        searchPanelHeight = SearchManager.getInstance().getSearchServiceUI().getHeight();
	        // This is the same sum without the command panel height, so it lands at the command
	        // panel's top edge, one pixel up.
	        return (mWinY + mWinHeight) - mWinContentPaneHeight + statusPanelHeight + searchPanelHeight - 1;
	    }

	    public int getCmdPanelRelativeY() {
	        menuBarHeight = SparkManager.getMainWindow().getMenu().getHeight();
	        statusPanelHeight = SparkManager.getWorkspace().getStatusBar().getHeight();
	        searchPanelHeight = SearchManager.getInstance().getSearchServiceUI().getHeight();
	        commandPanelHeight = SparkManager.getWorkspace().getCommandPanel().getHeight();
	        // The result is relative to the window rather than the screen: the menu bar plus the
	        // three panels plus a fixed 20 pixels.
	        return menuBarHeight + statusPanelHeight + searchPanelHeight + commandPanelHeight + 20;
	    }

	    public int getConferenceInviteSearchY() {
	        // Always returns 0.
	        return 0;
	    }

	}
