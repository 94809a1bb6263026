/*
 * Runs the whole client from Spark.main, driving its dialogs on the Swing event thread and polling
 * with waitFor. test0 and test1 leave the login dialog showing, and test2 logs in and expects the
 * message queued before startup. Later tests depend on that session and on bob connecting in
 * test3. test6 hides the main window.
 */
package org.jivesoftware.spark;

import static cn.talvoria.netcall.LoggedInClient.answer;
import static cn.talvoria.netcall.LoggedInClient.connect;
import static cn.talvoria.netcall.LoggedInClient.dialog;
import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.named;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.showing;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jivesoftware.LoginButton;
import org.jivesoftware.LoginDialog;
import org.jivesoftware.MainWindow;
import org.jivesoftware.Spark;
import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.spark.component.LoginDialogButton;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ContactItem;
import org.jivesoftware.spark.ui.ContactList;
import org.jivesoftware.spark.ui.RosterDialog;
import org.jivesoftware.spark.ui.status.StatusBar;
import org.jivesoftware.spark.ui.status.StatusItem;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.talvoria.netcall.LoggedInClient;
import stub.xmpp.StubServer;

/**
 * The client as a user runs it against the IM-server stand-in: login (with a message kept offline),
 * contacts with presence, status, plugins, close. One login per JVM (the session is a singleton),
 * so the steps run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientCoreTest {

	private static StubServer server;
	/**
	 * Stays null until test3 connects it, hence the null check in stop.
	 */
	private static XMPPConnection bob;

	@BeforeClass
	public static void startServerAndClient() throws Exception {
		// Alice's roster puts bob in the 同事 group and carol in none. The trailing pair supplies
		// bob's own roster file, which lists alice.
		server = LoggedInClient.start("", "bob=b1|Bob|bo\ncarol=c1|Carol|ca\n",
				"<item jid=\"bob@localhost\" name=\"Bob\" subscription=\"both\"><group>同事</group></item>"
						+ "<item jid=\"carol@localhost\" name=\"Carol\" subscription=\"both\"/>", "rosters/bob.xml",
				"<query xmlns=\"jabber:iq:roster\"><item jid=\"alice@localhost\" name=\"Alice\" subscription=\"both\"/></query>");
		// bob writes while alice is offline: the server keeps it until her login
		XMPPConnection early = connect("bob", "b1");
		Message note = new Message("alice@localhost", Message.Type.chat);
		note.setBody("留言");
		early.sendPacket(note);
		// Waiting for this reply before disconnecting keeps the disconnect from racing the note.
		ServiceDiscoveryManager.getInstanceFor(early).discoverInfo("localhost"); // answered after the message is taken
		early.disconnect();
		// Starts the client, which shows the login dialog that test0 waits for.
		Spark.main(new String[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (bob != null) {
			bob.disconnect();
		}
		server.stop();
	}

	@Test
	public void test0ForgotPasswordOpensSmsPanelWithTypedUserAndServer() throws Exception {
		LoginDialog login = waitFor(() -> showing(LoginDialog.class));
		SwingUtilities.invokeLater(() -> {
			((JTextField) named(login, "username")).setText("alice");
			((JTextField) named(login, "server")).setText("localhost");
			// find returns the dialog's LoginDialogButton, and clicking it opens a dialog titled
			// 找回密码 with the typed user name filled in.
			find(login, LoginDialogButton.class, null).doClick();
		});
		JDialog sms = waitFor(() -> showing(JDialog.class));
		assertEquals("找回密码", sms.getTitle());
		assertEquals("alice", onEdt(() -> find(sms, JTextField.class, null).getText()));
		// Disposing the recovery dialog leaves the login dialog as the only one showing for the
		// next test.
		SwingUtilities.invokeAndWait(sms::dispose);
	}

	@Test
	public void test1WrongPasswordStaysOnLoginDialog() throws Exception {
		final LoginDialog login = waitFor(() -> showing(LoginDialog.class));
		typeAndLogin(login, "wrong");
		// The first showing JDialog is now the error message, because the recovery dialog from
		// test0 was disposed.
		JDialog error = waitFor(() -> showing(JDialog.class));
		assertNotNull(find(error, JLabel.class, "用户名或密码错误"));
		SwingUtilities.invokeAndWait(error::dispose);
		assertTrue(onEdt(login::isShowing));
		// A failed login never creates a main window.
		assertEquals(null, onEdt(() -> showing(MainWindow.class)));
	}

	@Test
	public void test2RightPasswordOpensMainWindowAndTheMessageKeptOffline() throws Exception {
		LoginDialog login = waitFor(() -> showing(LoginDialog.class));
		typeAndLogin(login, "a1");
		MainWindow main = waitFor(() -> showing(MainWindow.class));
		// A successful login disposes the login dialog instead of only hiding it.
		assertFalse(onEdt(login::isDisplayable));
		assertTrue(onEdt(() -> SwingUtilities.isDescendingFrom(SparkManager.getWorkspace(), main)));
		assertEquals("alice@localhost", SparkManager.getSessionManager().getBareAddress());
		// The note kept offline makes the client open a room for bob at login without any user
		// action.
		ChatRoom room = waitFor(() -> SparkManager.getChatManager().getChatContainer().getChatRoom("bob@localhost"));
		waitFor(() -> room.getTranscriptWindow().getText().contains("留言") ? room : null);
	}

	@Test
	public void test3ContactShowsPresenceWhenOtherUserLogsIn() throws Exception {
		ContactItem item = waitFor(() -> SparkManager.getContactList().getContactItemByJID("bob@localhost"));
		assertEquals("Bob", item.getDisplayName());
		// Bob's contact is unavailable until he connects below.
		assertFalse(onEdt(item::isAvailable));

		bob = connect("bob", "b1");
		bob.sendPacket(new Presence(Presence.Type.available, "写代码", 1, Presence.Mode.available));

		// Returns null, so waitFor keeps polling, until the contact is available and shows the
		// status text from bob's presence.
		waitFor(() -> item.isAvailable() ? find(item, JLabel.class, "写代码") : null);
	}

	@Test
	public void test3aAddingAKnownContactShowsTheNewNameAndAddingOneselfFails() throws Exception {
		// Adding oneself fails, and answer closes the resulting error message with OK.
		addContact("alice@localhost", "我自己", "");
		answer("添加联系人失败", JOptionPane.OK_OPTION);
		// Adding contacts already in the roster only renames them; bob keeps 同事 and carol gets no
		// group.
		addContact("bob@localhost", "老鲍", "同事");
		addContact("carol@localhost", "小卡", "");
		ContactList contacts = SparkManager.getContactList();
		// Carol is renamed last, so once her new name shows, bob's rename is checked without
		// waiting.
		waitFor(() -> "小卡".equals(contacts.getContactItemByJID("carol@localhost").getDisplayName()) ? true : null);
		assertEquals("老鲍", onEdt(() -> contacts.getContactItemByJID("bob@localhost").getDisplayName()));
		// Alice never appears in her own contact list.
		assertNull(onEdt(() -> contacts.getContactItemByJID("alice@localhost")));
		assertTrue(SparkManager.getConnection().getRoster().getEntry("carol@localhost").getGroups().isEmpty());
	}

	/**
	 * The dialog is opened with invokeLater so the test thread is free to find it while it shows.
	 * The fields are then filled by component index (JID 1, nickname 3, group combo 5), and the
	 * dialog is confirmed by setting its option pane's value to OK.
	 */
	private static void addContact(String jid, String name, String group) throws Exception {
		SwingUtilities.invokeLater(() -> new RosterDialog().showRosterDialogCenter());
		JDialog add = waitFor(() -> dialog("添加联系人"));
		SwingUtilities.invokeAndWait(() -> {
			RosterDialog form = find(add, RosterDialog.class, null);
			((JTextField) form.getComponent(1)).setText(jid);
			((JTextField) form.getComponent(3)).setText(name);
			((JTextField) ((JComboBox<?>) form.getComponent(5)).getEditor().getEditorComponent()).setText(group);
			find(add, JOptionPane.class, null).setValue(JOptionPane.OK_OPTION);
		});
	}

	@Test
	public void test4StatusChangeReachesOtherUser() throws Exception {
		StatusBar bar = SparkManager.getWorkspace().getStatusBar();
		StatusItem dnd = bar.getStatusItem(Res.getString("status.dnd"));
		// Selecting the dnd item in the status bar's combo box makes the client send a new
		// presence.
		SwingUtilities.invokeAndWait(() -> find(bar, JComboBox.class, null).setSelectedItem(dnd));
		// The mode is checked from bob's side, so the presence has passed through the server.
		waitFor(() -> bob.getRoster().getPresence("alice@localhost").getMode() == Presence.Mode.dnd ? bob : null);
		assertEquals(dnd.getText(), bob.getRoster().getPresence("alice@localhost").getStatus());
		assertEquals(Presence.Mode.dnd, bar.getPresence().getMode());
	}

	@Test
	public void test5ListedPluginsAreInitialisedOnceAndFailuresSkipped() throws Exception {
		Workspace workspace = SparkManager.getWorkspace();
		assertNotNull(workspace.getJNIWrapperPlugin().getSystemTray());
		// FailingPlugin throws before counting, so a count of exactly 1 shows that the failure did
		// not stop loading and that CountingPlugin was initialised once.
		SwingUtilities.invokeAndWait(() -> workspace.loadPlugins("/org/jivesoftware/spark/test-plugins.txt"));
		assertEquals(1, CountingPlugin.initialized);
	}

	@Test
	public void test6CloseAsksThenRemembersHideToTray() throws Exception {
		MainWindow main = SparkManager.getMainWindow();
		// invokeLater leaves the test thread free to find the confirmation dialog that the closing
		// handler shows.
		SwingUtilities.invokeLater(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
		JDialog confirm = waitFor(() -> showing(JDialog.class));
		SwingUtilities.invokeAndWait(() -> {
			// Ticking the box stores the choice, which the isShowConfirmDialog check below relies
			// on.
			find(confirm, JCheckBox.class, null).doClick();
			find(confirm, JButton.class, null).doClick(); // 确定, with the preselected "hide" choice
		});
		// Returns main only once it is hidden, which ends the wait.
		waitFor(() -> main.isVisible() ? null : main);
		assertFalse(SettingsManager.getLocalPreferences().isShowConfirmDialog());

		// With the choice stored, the second close hides the window without asking, so no dialog
		// shows.
		SwingUtilities.invokeAndWait(() -> {
			main.setVisible(true);
			main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
		});
		assertFalse(onEdt(main::isVisible));
		assertEquals(null, onEdt(() -> showing(JDialog.class)));
	}

	/**
	 * Overrides initialize to throw before the shared count is touched, so it never adds to it.
	 */
	public static class FailingPlugin extends CountingPlugin {
		public void initialize() {
			throw new IllegalStateException("fails on purpose");
		}
	}

	public static class CountingPlugin implements Plugin {
		/**
		 * Static so the count covers every instance the plugin loader creates.
		 */
		static int initialized;

		public void initialize() {
			initialized++;
		}

		public void shutdown() {
		}

		public boolean canShutDown() {
			return true;
		}

		public void uninstall() {
		}
	}

	/**
	 * Fills and submits the login form in one event-thread task, finding each field by component
	 * name.
	 */
	private static void typeAndLogin(LoginDialog login, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) named(login, "username")).setText("alice");
			((JTextField) named(login, "password")).setText(password);
			((JTextField) named(login, "server")).setText("localhost");
			((LoginButton) named(login, "login")).doClick();
		});
	}
}
