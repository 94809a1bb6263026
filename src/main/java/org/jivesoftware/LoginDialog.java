/*
 * Collects user, password and server, checks that all three are filled, then connects and logs in
 * on a SwingWorker so the event thread is not blocked. Inputs stay disabled while the worker runs.
 * On failure, finished turns them back on and shows the error that construct kept. On success,
 * startSession saves the login to local preferences, installs the connection in the session,
 * closes this frame and shows the main window, and only then sends the first presence.
 */
package org.jivesoftware;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import cn.talvoria.netcall.plugins.sms.SMSGetbackPasswordPanel;

import org.jivesoftware.resource.Default;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.component.LoginDialogButton;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * The login window: user, password and server (host and XMPP domain). A wrong password or an
 * unreachable server is shown and the window stays; a login opens the main window.
 */
public class LoginDialog extends JFrame {

	private static final long serialVersionUID = 1L;

	/** System property with the server's XMPP port; 5222 when unset. */
	public static final String PORT_PROPERTY = "netcall.xmpp.port";

	/**
	 * Resource used at login, so the user's full JID ends in "/netcall".
	 */
	private static final String RESOURCE = "netcall";

	private final JTextField usernameField = new JTextField(15);
	private final JPasswordField passwordField = new JPasswordField(15);
	private final JTextField serverField = new JTextField(15);
	private final LoginButton loginButton = new LoginButton();
	private final LoginDialogButton getbackPasswordButton = new LoginDialogButton("找回密码");

	public LoginDialog() {
		super(Default.getString("APPLICATION_NAME"));
		setIconImage(SparkRes.getImageIcon("MAIN_IMAGE").getImage());
		// Closing only disposes this frame; startSession disposes it the same way once the main
		// window takes over.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		usernameField.setName("username");
		passwordField.setName("password");
		serverField.setName("server");
		loginButton.setName("login");
		loginButton.setToolTipText("登录");
		loginButton.setPreferredSize(new Dimension(120, 30));
		getbackPasswordButton.setCursor(new Cursor(Cursor.HAND_CURSOR));

		LocalPreferences preferences = SettingsManager.getLocalPreferences();
		// Prefilled from the last successful login, which startSession stores; the password is
		// never prefilled.
		usernameField.setText(preferences.getLastUsername());
		serverField.setText(preferences.getServername());

		JPanel panel = new JPanel(new GridBagLayout());
		addRow(panel, 0, "用户名:", usernameField);
		addRow(panel, 1, "密码:", passwordField);
		addRow(panel, 2, "服务器:", serverField);
		// Rows 0 to 2 hold the fields, so the recovery button goes to row 3 in the field column
		// and the login button spans both columns in row 4.
		panel.add(getbackPasswordButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		panel.add(loginButton, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
		setContentPane(panel);
		// Pressing Enter in any field triggers the login button.
		getRootPane().setDefaultButton(loginButton);

		loginButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				login();
			}
		});
		getbackPasswordButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the trimmed text as typed, not the lower-cased and escaped form that
				// getUsername builds for login.
				new SMSGetbackPasswordPanel(usernameField.getText().trim(), serverField.getText().trim())
						.invoke(LoginDialog.this);
			}
		});
	}

	private void addRow(JPanel panel, int row, String label, JTextField field) {
		panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		// Weight 1.0 with horizontal fill lets the field column take all extra width while the
		// labels keep their size.
		panel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
	}

	public void invoke() {
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * @return the typed user as an XMPP node: trimmed, lower case, escaped.
	 */
	private String getUsername() {
		// Lower-casing before escaping gives one node per user whatever the case: " Tom Lee "
		// becomes "tom lee", and escapeNode then escapes the space.
		return StringUtils.escapeNode(usernameField.getText().trim().toLowerCase());
	}

	private void login() {
		final String username = getUsername();
		// The password is used exactly as typed, including any spaces.
		final String password = new String(passwordField.getPassword());
		final String server = serverField.getText().trim();
		// If any of the three is empty, a message is shown and the method stops; nothing is
		// connected or disabled.
		if (!ModelUtil.hasLength(username) || !ModelUtil.hasLength(password) || !ModelUtil.hasLength(server)) {
			JOptionPane.showMessageDialog(this, "请输入用户名、密码和服务器", Res.getString("title.error"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Stops a second login from starting while the worker runs; only the failure path in
		// finished turns input back on.
		setInputEnabled(false);
		SwingWorker worker = new SwingWorker() {
			// Written in construct off the event thread and read in finished, which runs after
			// construct returns.
			private String errorMessage;

			public Object construct() {
				// The typed server is both the host to connect to and the XMPP service name. The
				// port is the integer value of netcall.xmpp.port; Integer.getInteger falls back to
				// 5222 when the property is unset or not a number.
				ConnectionConfiguration config = new ConnectionConfiguration(server,
						Integer.getInteger(PORT_PROPERTY, 5222), server);
				// No presence goes out at login; startSession sends it once the chat manager and
				// plugins are listening.
				config.setSendPresence(false);
				XMPPConnection connection = new XMPPConnection(config);
				try {
					connection.connect();
				}
				catch (XMPPException e) {
					errorMessage = "无法连接到服务器 " + server;
					return null;
				}
				try {
					connection.login(username, password, RESOURCE);
				}
				catch (XMPPException e) {
					// The connected but unauthenticated connection is closed before the error is
					// reported, so a failed login leaves no socket open.
					connection.disconnect();
					errorMessage = "用户名或密码错误";
					return null;
				}
				return connection;
			}

			public void finished() {
				// get() returns what construct returned; null is the only failure signal, and
				// errorMessage says which step failed.
				XMPPConnection connection = (XMPPConnection) get();
				if (connection == null) {
					setInputEnabled(true);
					JOptionPane.showMessageDialog(LoginDialog.this, errorMessage, Res.getString("title.error"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Runs on the event thread, where the Swing work in startSession belongs.
				startSession(connection, username, server);
			}
		};
		worker.start();
	}

	private void setInputEnabled(boolean enabled) {
		usernameField.setEnabled(enabled);
		passwordField.setEnabled(enabled);
		serverField.setEnabled(enabled);
		loginButton.setEnabled(enabled);
	}

	/**
	 * Remembers user and server, opens the main window with the workspace, loads the plugins and
	 * sends the online presence.
	 */
	private void startSession(XMPPConnection connection, String username, String server) {
		LocalPreferences preferences = SettingsManager.getLocalPreferences();
		preferences.setLastUsername(username);
		preferences.setServername(server);
		// Saved before the session starts, so the next login dialog is prefilled even if a later
		// step fails.
		SettingsManager.saveSettings();

		// Must come before getChatManager: ChatManager's constructor registers its message
		// listener only when SparkManager.getConnection() is non-null.
		SparkManager.getSessionManager().initializeSession(connection, username);
		// the chat part listens from now on, before the presence makes the server send offline messages
		SparkManager.getChatManager();
		SparkManager.getTransferManager();
		// The login frame goes away before the main window is shown.
		dispose();
		Workspace workspace = SparkManager.getWorkspace();
		SparkManager.getMainWindow().showWorkspace(workspace);
		// plugins and vote notices listen before the presence makes the server send what waits
		workspace.loadPlugins();
		// Last step: the status bar's current presence goes out through changePresence, which also
		// passes it to the presence listeners.
		SparkManager.getSessionManager().changePresence(workspace.getStatusBar().getPresence());
	}
}
