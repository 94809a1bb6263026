/*
 * Builds one padded panel that holds a single text field. On construction it also places a hidden
 * contact result panel in the main window's popup layer, and that panel listens to the field.
 * Callers fetch the panel through getSearchServiceUI and put it into their own layout.
 */
package org.jivesoftware.spark.search;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import cn.talvoria.netcall.imp.search.contact.ContactSearchResultPanel;

import org.jivesoftware.spark.SparkManager;

/**
 * Owns the contact search field shown under the status bar.
 */
public class SearchManager {

	private static SearchManager singleton;

	private final JPanel searchServiceUI = new JPanel(new BorderLayout());
	private final JTextField searchField = new JTextField();

	/**
	 * Creation is lazy and synchronized, so there is one instance even if threads race. The first
	 * call needs the main window to exist already, because the constructor adds to its layered
	 * pane.
	 */
	public static synchronized SearchManager getInstance() {
		if (singleton == null) {
			singleton = new SearchManager();
		}
		return singleton;
	}

	private SearchManager() {
		searchServiceUI.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		searchServiceUI.add(searchField, BorderLayout.CENTER);
		// Typing shows the matching contacts in a panel over the main window, under the command
		// bar; double-click or Enter opens the chat.
		ContactSearchResultPanel resultPanel = new ContactSearchResultPanel();
		resultPanel.setVisible(false);
		SparkManager.getMainWindow().getLayeredPane().add(resultPanel, JLayeredPane.POPUP_LAYER);
		resultPanel.initListenerForChat(searchField);
	}

	public Component getSearchServiceUI() {
		return searchServiceUI;
	}
}
