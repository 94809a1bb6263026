/*
 * Single main frame, created lazily, that holds the workspace after login. It restores its size
 * and position from the layout settings, forwards window activation to MainWindowListeners and
 * sends the close button through closeWindow. Exit and logout end the same way: save the layout,
 * tell the listeners, shut down the plugins, send an unavailable presence with the disconnect,
 * then end the process. Logout first starts a new Java process at Spark.main, so the user gets the
 * login dialog again.
 */
package org.jivesoftware;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import cn.talvoria.netcall.ui.CloseConfirmFrame;

import org.jivesoftware.resource.Default;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.ui.RosterDialog;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.layout.LayoutSettings;
import org.jivesoftware.sparkimpl.plugin.layout.LayoutSettingsManager;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * The main window of the logged-in client. Its content is the Workspace; closing it asks (or
 * follows the saved answer) whether to hide to the tray or exit.
 */
public final class MainWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	private static MainWindow singleton;

	/**
	 * Copy-on-write, so an event loop never fails when a listener is added meanwhile; each loop
	 * runs over a snapshot.
	 */
	private final List<MainWindowListener> listeners = new CopyOnWriteArrayList<MainWindowListener>();
	private final JMenuBar mainWindowBar = new JMenuBar();

	/**
	 * Synchronized so that two first callers cannot build two frames.
	 */
	public static synchronized MainWindow getInstance() {
		if (singleton == null) {
			singleton = new MainWindow();
		}
		return singleton;
	}

	private MainWindow() {
		super(Default.getString("APPLICATION_NAME"));
		setIconImage(SparkRes.getImageIcon("MAIN_IMAGE").getImage());
		getContentPane().setLayout(new BorderLayout());

		JMenu menu = new JMenu("菜单");
		for (JMenuItem item : createMenuItems()) {
			menu.add(item);
		}
		mainWindowBar.add(menu);
		setJMenuBar(mainWindowBar);

		LayoutSettings settings = LayoutSettingsManager.getLayoutSettings();
		setSize(settings.getMainWindowWidth(), settings.getMainWindowHeight());
		// A negative saved coordinate means no saved position: x = -1, for example, centers the
		// frame on the screen.
		if (settings.getMainWindowX() >= 0 && settings.getMainWindowY() >= 0) {
			setLocation(settings.getMainWindowX(), settings.getMainWindowY());
		}
		else {
			setLocationRelativeTo(null);
		}

		// The close button must not hide the frame by itself; closeWindow chooses between the
		// dialog, exiting and hiding.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}

			public void windowActivated(WindowEvent e) {
				// Listeners are called in the order they were added.
				for (MainWindowListener listener : listeners) {
					listener.mainWindowActivated();
				}
			}

			public void windowDeactivated(WindowEvent e) {
				for (MainWindowListener listener : listeners) {
					listener.mainWindowDeactivated();
				}
			}
		});
	}

	/**
	 * Puts the workspace into the window; called once after login.
	 */
	public void showWorkspace(Workspace workspace) {
		getContentPane().add(workspace, BorderLayout.CENTER);
		setVisible(true);
	}

	/**
	 * Every call builds new items with their own listeners, because a Swing component has only one
	 * parent, so the menu bar's items cannot also sit in a popup.
	 */
	private List<JMenuItem> createMenuItems() {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		JMenuItem addContact = new JMenuItem("添加联系人");
		addContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new RosterDialog().showRosterDialogCenter();
			}
		});
		JMenuItem logout = new JMenuItem(Res.getString("menuitem.logout.no.status"));
		logout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logout(false);
			}
		});
		JMenuItem exit = new JMenuItem(Res.getString("menuitem.exit"));
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shutdown();
			}
		});
		items.add(addContact);
		items.add(logout);
		items.add(exit);
		return items;
	}

	/**
	 * @return new items of the main menu, for a popup of their own (the menu bar keeps its items).
	 */
	public Collection getMenuList() {
		return createMenuItems();
	}

	public JMenuBar getMenu() {
		return mainWindowBar;
	}

	public void addMainWindowListener(MainWindowListener listener) {
		listeners.add(listener);
	}

	/**
	 * Asks with the close dialog unless "不再提示" was ticked; then exits or hides as saved.
	 */
	private void closeWindow() {
		LocalPreferences preferences = SettingsManager.getLocalPreferences();
		// The confirm dialog comes first; the saved exit-or-hide choice applies only when the
		// dialog is turned off.
		if (preferences.isShowConfirmDialog()) {
			new CloseConfirmFrame().showCloseConfirmFrame();
		}
		else if (preferences.isDirectWhenClose()) {
			shutdown();
		}
		else {
			// Hiding keeps the session running; the layout is saved so the frame reopens in the
			// same place.
			saveLayout();
			setVisible(false);
		}
	}

	public void saveLayout() {
		LayoutSettings settings = LayoutSettingsManager.getLayoutSettings();
		settings.setMainWindowX(getX());
		settings.setMainWindowY(getY());
		settings.setMainWindowWidth(getWidth());
		settings.setMainWindowHeight(getHeight());
		LayoutSettingsManager.saveLayoutSettings();
	}

	/**
	 * Saves the layout, ends the session and exits the program.
	 */
	public void shutdown() {
		saveLayout();
		closeSession(null);
		// Exits only after the session is closed, so the unavailable presence has been sent.
		System.exit(0);
	}

	/**
	 * Ends the session and starts the program again at the login dialog. With sendStatus the user
	 * is asked for a status message that goes out with the unavailable presence.
	 */
	public void logout(boolean sendStatus) {
		String status = null;
		if (sendStatus) {
			status = JOptionPane.showInputDialog(this, "状态信息:", Res.getString("menuitem.logout.no.status"),
					JOptionPane.QUESTION_MESSAGE);
			// Cancel gives null and aborts the logout; an empty answer still logs out, with an
			// empty status.
			if (status == null) {
				return;
			}
		}
		saveLayout();
		closeSession(status);
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// These are the JVM options of this run, such as -D settings like netcall.home or
		// netcall.xmpp.port, so the new process keeps them; program arguments are not carried
		// over.
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		// The new process starts at Spark.main, which opens the login dialog.
		command.add(Spark.class.getName());
		try {
			// The child process shares this process's console.
			new ProcessBuilder(command).inheritIO().start();
		}
		catch (IOException e) {
			// If the child cannot start, the error is logged and this process still exits.
			Log.error("Cannot start the login dialog again", e);
		}
		System.exit(0);
	}

	private void closeSession(String status) {
		// Each listener call is guarded, so one failure stops neither the other listeners nor the
		// disconnect.
		for (MainWindowListener listener : listeners) {
			try {
				listener.shutdown();
			}
			catch (Exception e) {
				Log.error(e);
			}
		}
		SparkManager.getWorkspace().shutdownPlugins();
		XMPPConnection connection = SparkManager.getConnection();
		if (connection != null && connection.isConnected()) {
			Presence presence = new Presence(Presence.Type.unavailable);
			// A null status, as shutdown passes, sends the presence without a status text.
			presence.setStatus(status);
			connection.disconnect(presence);
		}
	}
}
