/*
 * Builds the main window's content once, as a lazily created singleton, and owns the session's
 * plugins. The constructor stacks status bar, search box, command bar and tab pane in a one-column
 * GridBagLayout. loadPlugins reads class names from a resource, creates and initializes each, and
 * keeps those that succeed; shutdownPlugins later stops them in reverse order. A plugin that
 * implements JNIWrapperPlugin is also remembered, for the tray access other code needs.
 */
package org.jivesoftware.spark;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import cn.talvoria.netcall.jniwrapper.JNIWrapperPlugin;
import cn.talvoria.netcall.vote.VoteManager;

import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.search.SearchManager;
import org.jivesoftware.spark.ui.CommandPanel;
import org.jivesoftware.spark.ui.ContactList;
import org.jivesoftware.spark.ui.status.StatusBar;
import org.jivesoftware.spark.util.log.Log;

/**
 * Content of the main window, top to bottom: status bar, contact search, command bar and the tabs
 * (contacts; plugins add their own). Plugins may add rows below (the ad bar uses row 10).
 */
public class Workspace extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Resource listing the plugin classes, one per line, in the order they are initialized. */
	public static final String PLUGINS_RESOURCE = "/plugins.txt";

	private static Workspace singleton;

	private final StatusBar statusBar;
	private final CommandPanel commandPanel;
	private final ContactList contactList;
	private final JTabbedPane workspacePane = new JTabbedPane();
	private final List<Plugin> plugins = new ArrayList<Plugin>();
	private JNIWrapperPlugin jniWrapperPlugin;

	/**
	 * Synchronized so two threads asking at once cannot build two workspaces; the first caller
	 * pays for building the whole panel.
	 */
	public static synchronized Workspace getInstance() {
		if (singleton == null) {
			singleton = new Workspace();
		}
		return singleton;
	}

	private Workspace() {
		setLayout(new GridBagLayout());
		statusBar = new StatusBar();
		commandPanel = new CommandPanel();
		contactList = new ContactList();
		workspacePane.addTab(Res.getString("tab.contacts"), contactList);

		// Rows 0 to 2 take their preferred height and stretch to the full width.
		add(statusBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(SearchManager.getInstance().getSearchServiceUI(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(commandPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Only this row has a vertical weight, so the tabs take all the height the three bars
		// leave.
		add(workspacePane, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Creates and initializes each plugin listed in plugins.txt once, in order. A plugin that cannot
	 * be created or fails to initialize is logged and skipped.
	 */
	public void loadPlugins() {
		loadPlugins(PLUGINS_RESOURCE);
		// Vote notices (ng:x:vote) are listened to from login on.
		VoteManager.getInstance();
	}

	void loadPlugins(String resource) {
		List<String> classNames = new ArrayList<String>();
		// getResourceAsStream returns null when the resource is missing; the reader then throws
		// NullPointerException, which is caught below, and no plugin is loaded.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				Workspace.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and lines starting with # are skipped, so the file can carry
				// comments; a class listed twice is loaded twice.
				if (line.length() > 0 && !line.startsWith("#")) {
					classNames.add(line);
				}
			}
		}
		catch (IOException | NullPointerException e) {
			Log.error("Cannot read " + resource, e);
		}
		for (String className : classNames) {
			try {
				// Each class needs an accessible no-argument constructor and must implement
				// Plugin; otherwise creation or the cast throws and the plugin is skipped.
				Plugin plugin = (Plugin) Class.forName(className).getDeclaredConstructor().newInstance();
				plugin.initialize();
				// The plugin is kept only after initialize returns, so shutdownPlugins never shuts
				// down one that failed to start.
				plugins.add(plugin);
				if (plugin instanceof JNIWrapperPlugin) {
					// If several listed classes are JNIWrapperPlugins, the last one loaded wins.
					jniWrapperPlugin = (JNIWrapperPlugin) plugin;
				}
			}
			catch (Throwable e) {
				Log.error("Plugin " + className + " failed to load", e);
			}
		}
	}

	/**
	 * Shuts the loaded plugins down, last loaded first.
	 */
	public void shutdownPlugins() {
		// Reverse order stops each plugin before any plugin loaded earlier than it; a failing
		// shutdown is logged and the loop goes on.
		for (int i = plugins.size() - 1; i >= 0; i--) {
			try {
				plugins.get(i).shutdown();
			}
			catch (Throwable e) {
				Log.error("Plugin shutdown failed", e);
			}
		}
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public CommandPanel getCommandPanel() {
		return commandPanel;
	}

	public ContactList getContactList() {
		return contactList;
	}

	/**
	 * @return the tabs of the workspace (contacts first); plugins add their tabs here.
	 */
	public JTabbedPane getWorkspacePane() {
		return workspacePane;
	}

	/**
	 * @return the tray plugin once it is initialized, else null.
	 */
	public JNIWrapperPlugin getJNIWrapperPlugin() {
		return jniWrapperPlugin;
	}
}
