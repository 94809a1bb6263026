/*
 * Test helpers that build a fresh server data folder, start StubServer on it and point the client
 * at it through system properties. They then drive the real login dialog and later Swing windows
 * from the test thread. Lookups run on the event dispatch thread through onEdt(), and waitFor()
 * retries them until the UI has caught up. click() and answer() press buttons and answer option
 * panes without blocking on modal dialogs. start() must run before loginAlice(), which needs the
 * running server and the properties start() sets.
 */
package cn.talvoria.netcall;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jivesoftware.LoginDialog;
import org.jivesoftware.MainWindow;
import org.jivesoftware.Spark;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;

import cn.talvoria.netcall.jniwrapper.MessageType;
import cn.talvoria.netcall.jniwrapper.WindowsSystemTray;
import stub.xmpp.StubServer;

/**
 * Test support: starts the IM-server stand-in with the given files and logs alice (password a1) in
 * through the client's login dialog, as a user does; finds and answers Swing components. One session
 * per JVM.
 */
public class LoggedInClient {
	/**
	 * Set by start() and read by connect(); shared by every test in the JVM.
	 */
	public static StubServer server;

	/**
	 * Starts the stand-in and points the client's home and port at it. settings: extra lines of
	 * settings.properties; users: lines user=password|name|nickname; files: pairs of path (in the
	 * server's data folder) and content, e.g. rooms/x.xml.
	 */
	public static StubServer start(String settings, String users, String aliceRoster, String... files) throws Exception {
		// A new temporary folder per call holds both the server data and the client home, so
		// separate runs never see each other's files.
		File dir = Files.createTempDirectory("client").toFile();
		File data = new File(dir, "server");
		new File(data, "rosters").mkdirs();
		// domain=localhost matches the server name typed at login; the extra settings lines are
		// appended after proxy.port=0.
		write(new File(data, "settings.properties"), "domain=localhost\nproxy.port=0\n" + settings);
		// alice's entry comes first; users adds more lines in the same form.
		write(new File(data, "users.properties"), "alice=a1|Alice|al\n" + users);
		write(new File(data, "rosters/alice.xml"), "<query xmlns=\"jabber:iq:roster\">" + aliceRoster + "</query>");
		// Walks files two at a time. With an odd count the last path has no content and is
		// ignored, so three items write only the first pair.
		for (int i = 0; i + 1 < files.length; i += 2) {
			new File(data, files[i]).getParentFile().mkdirs();
			write(new File(data, files[i]), files[i + 1]);
		}
		// Created with port 0, and the port is read back from the server afterwards, so the client
		// uses the port the server reports.
		server = new StubServer(0, data);
		server.start();
		// Both properties are set after the server is up and before any login.
		System.setProperty(Spark.HOME_PROPERTY, new File(dir, "home").getAbsolutePath());
		System.setProperty(LoginDialog.PORT_PROPERTY, String.valueOf(server.getPort()));
		return server;
	}

	/** Starts the stand-in (see start) and logs alice in through the login dialog. */
	public static MainWindow login(String settings, String users, String aliceRoster, String... files) throws Exception {
		start(settings, users, aliceRoster, files);
		return loginAlice();
	}

	/** Logs alice in through the login dialog, on the started stand-in. */
	public static MainWindow loginAlice() throws Exception {
		Spark.main(new String[0]);
		LoginDialog dialog = waitFor(() -> showing(LoginDialog.class));
		// Fills and submits the dialog in one event-dispatch task, so the click sees all four
		// fields set.
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) named(dialog, "username")).setText("alice");
			((JTextField) named(dialog, "password")).setText("a1");
			((JTextField) named(dialog, "server")).setText("localhost");
			((AbstractButton) named(dialog, "login")).doClick();
		});
		// Returns once the main window shows; a login that never completes times out here after
		// about 10 seconds.
		return waitFor(() -> showing(MainWindow.class));
	}

	public static XMPPConnection connect(String user, String password) throws Exception {
		// A second, plain connection to the same server on the loopback address, for acting as
		// another user, with security mode disabled and resource test.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getPort(), "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(user, password, "test");
		return connection;
	}

	public static <T> T showing(Class<T> type) {
		// Window.getWindows() covers every window of the application; the first showing window of
		// the type is returned.
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return type.cast(w);
			}
		}
		return null;
	}

	/** First component of the type under c whose text (button/label/field) or name is text; any when text is null. */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// Only descendants of c are searched, depth first, each child before its own children.
			// Text fields have no text here, so they match by name only.
			if (type.isInstance(child) && (text == null || text.equals(child.getName()) || text.equals(textOf(child)))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(Component c) {
		if (c instanceof AbstractButton) {
			return ((AbstractButton) c).getText();
		}
		if (c instanceof javax.swing.JLabel) {
			return ((javax.swing.JLabel) c).getText();
		}
		return null;
	}

	/** A picture shown in the transcript (the label a double click opens). */
	public static javax.swing.JLabel picture(Container c) {
		for (Component child : c.getComponents()) {
			// Matched by its tooltip text, searched in the same order as find().
			if (child instanceof javax.swing.JLabel && "双击打开图片".equals(((javax.swing.JLabel) child).getToolTipText())) {
				return (javax.swing.JLabel) child;
			}
			javax.swing.JLabel found = child instanceof Container ? picture((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the sender's messages kept in the tray, as a click on its row in the message box does. */
	public static void openFromTray(String bareJid) throws Exception {
		WindowsSystemTray tray = SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray();
		// The method is looked up as declared on the class, and setAccessible lifts Java access
		// checks so the test can call it as a row click would.
		Method show = WindowsSystemTray.class.getDeclaredMethod("showRecMessage", String.class, MessageType.class);
		show.setAccessible(true);
		// Runs on the event dispatch thread, and a reflection failure is rethrown to the test.
		onEdt(() -> show.invoke(tray, bareJid, MessageType.chat));
	}

	public static Component named(Container c, String name) {
		return find(c, Component.class, name);
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		// invokeAndWait throws an Error when called on the event dispatch thread, so these helpers
		// are for test threads only.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				// Checked and runtime exceptions are carried back and rethrown on the calling
				// thread.
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Polls call on the event thread until it gives non-null without throwing (10 s at most). */
	public static <T> T waitFor(Callable<T> call) throws Exception {
		Exception last = null;
		// 100 tries with 100 ms sleeps give about 10 seconds; a null result and an exception both
		// count as not ready yet.
		for (int i = 0; i < 100; i++) {
			try {
				T value = onEdt(call);
				if (value != null) {
					return value;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(100);
		}
		// The last exception, if any, becomes the cause.
		throw new AssertionError("timed out", last);
	}

	/** The showing dialog with that title, or null. */
	public static JDialog dialog(String title) {
		for (Window w : Window.getWindows()) {
			// The title must match exactly and must not be null.
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
				return (JDialog) w;
			}
		}
		return null;
	}

	/** Clicks the button later, as its action may open a modal dialog. */
	public static void click(Container c, String text) throws Exception {
		AbstractButton button = waitFor(() -> find(c, AbstractButton.class, text));
		// invokeLater returns at once, whereas invokeAndWait would block here until a modal dialog
		// opened by the click was closed.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Answers the option pane showing the message: text for an input, else the option. */
	public static void answer(String message, Object value) throws Exception {
		JOptionPane pane = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Only showing dialogs are searched, for a JOptionPane whose message equals the
				// given one.
				JOptionPane p = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, null) : null;
				if (p != null && message.equals(p.getMessage())) {
					return p;
				}
			}
			return null;
		});
		onEdt(() -> {
			if (value instanceof String) {
				// For an input pane, the text goes in as the input value and OK is chosen; setting
				// the value closes the pane's dialog.
				pane.setInputValue(value);
				pane.setValue(JOptionPane.OK_OPTION);
			} else {
				// Otherwise value is the option itself, such as JOptionPane.YES_OPTION or one of
				// the pane's option objects.
				pane.setValue(value);
			}
			return null;
		});
	}

	private static void write(File f, String text) throws Exception {
		// Writes UTF-8 and replaces any existing content.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
