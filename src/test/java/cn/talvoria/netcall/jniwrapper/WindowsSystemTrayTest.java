/*
 * Runs a real system tray process on the test display and checks the client's tray icon. Its
 * right-click menu must set presence and hide or show the main window, hovering must open the
 * message box, clicking a row must open that sender, and a double click on the icon must open the
 * other sender. Tests run in name order and share the tray process, main window and icon from
 * login, and the icon is removed before the tray process ends. A TrayIcon is not a component, so
 * mouse events go straight to its listeners, while a Robot moves the real pointer for the hover
 * checks.
 */
package cn.talvoria.netcall.jniwrapper;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.showing;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jivesoftware.MainWindow;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.smackx.fileTransfer.FileTransferPacketExtension;

/** The tray icon as the user meets it, in a system tray (Debian's trayer) on the test display. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WindowsSystemTrayTest {
	private static Process trayer;
	private static MainWindow main;
	private static TrayIcon icon;

	@BeforeClass
	public static void login() throws Exception {
		// The tray sits along the top edge, and the tests aim the pointer and events at 300,10
		// near that edge.
		trayer = new ProcessBuilder("trayer", "--edge", "top").start();
		// Polls until Java reports a usable system tray.
		waitFor(() -> SystemTray.isSupported() ? true : null);
		// Sets up accounts bob and carol with passwords b1 and c1, which the second test connects
		// with.
		main = LoggedInClient.login("", "bob=b1|Bob|\ncarol=c1|Carol|\n", "");
		// The first tray icon is taken as the client's.
		icon = waitFor(() -> SystemTray.getSystemTray().getTrayIcons()[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		LoggedInClient.server.stop();
		SystemTray.getSystemTray().remove(icon); // before its tray goes
		trayer.destroy();
	}

	/** The icon's right-click menu: a status from its submenu is sent; 隐藏/打开 hide and show the main window. */
	@Test
	public void a_trayMenuSendsTheChosenStatusAndHidesAndShowsTheMainWindow() throws Exception {
		onEdt(() -> {
			for (MouseListener l : icon.getMouseListeners()) {
				// A right-button press flagged as popup trigger goes straight to each listener,
				// with a new Canvas as source because TrayIcon is not a component.
				l.mousePressed(new MouseEvent(new Canvas(), MouseEvent.MOUSE_PRESSED, 0, 0, 300, 10, 1, true, MouseEvent.BUTTON3));
			}
			return null;
		});
		// The menu appears in its own window, so all showing windows are searched for the status
		// submenu.
		JMenu status = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JMenu m = w.isShowing() ? find(w, JMenu.class, "状态") : null;
				if (m != null) {
					return m;
				}
			}
			return null;
		});
		JPopupMenu menu = (JPopupMenu) status.getParent();

		assertEquals(Presence.Mode.dnd, onEdt(() -> {
			// doClick(0) clicks without a press delay, and the presence is read in the same task.
			find(status.getPopupMenu(), JMenuItem.class, "忙碌").doClick(0);
			return SparkManager.getWorkspace().getStatusBar().getPresence().getMode();
		}));
		assertFalse(onEdt(() -> {
			find(menu, JMenuItem.class, "隐藏").doClick(0);
			return main.isVisible();
		}));
		assertTrue(onEdt(() -> {
			find(menu, JMenuItem.class, "打开").doClick(0);
			// After showing the window, the hide item must be enabled again.
			return main.isVisible() && find(menu, JMenuItem.class, "隐藏").isEnabled();
		}));
	}

	/** Hovering the icon shows 消息盒子 until the pointer leaves; a row opens its sender, a double click the other. */
	@Test
	public void b_hoverShowsTheMessageBoxWhoseRowAndDoubleClickOpenTheSenders() throws Exception {
		for (String sender : new String[] { "bob", "carol" }) {
			// Each password is the sender's first letter followed by 1, matching the accounts set
			// up in login.
			XMPPConnection c = LoggedInClient.connect(sender, sender.charAt(0) + "1");
			Message m = new Message("alice@localhost", Message.Type.chat);
			m.addExtension(new FileTransferPacketExtension("notes.txt", "r1", 10));
			c.sendPacket(m);
			c.disconnect();
		}
		WindowsSystemTray tray = SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray();
		// Each sender's file-offer message must end up queued in the tray, two in all, before
		// hovering.
		waitFor(() -> tray.getRecMessage("bob@localhost").size() + tray.getRecMessage("carol@localhost").size() == 2 ? true : null);
		Robot robot = new Robot();
		WindowTrayToaster box = hover(robot);
		waitFor(() -> find(box, JLabel.class, "消息盒子(2)"));
		// The box must not cover the point under the pointer, or the pointer would leave the icon
		// at once.
		assertFalse("the box covers the icon under the pointer", box.getBounds().contains(300, 10));
		// Moving the pointer away must close the box; the next wait polls until no box is showing.
		robot.mouseMove(300, 400);
		waitFor(() -> showing(WindowTrayToaster.class) == null ? true : null);

		TrayMessagePanel row = find(hover(robot), TrayMessagePanel.class, null);
		onEdt(() -> {
			for (MouseListener l : row.getMouseListeners()) {
				l.mouseClicked(new MouseEvent(row, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			}
			return null;
		});
		ChatContainer container = SparkManager.getChatManager().getChatContainer();
		waitFor(() -> container.getChatRoom(row.getJid()));
		onEdt(() -> {
			for (MouseListener l : icon.getMouseListeners()) {
				// Click count 2 on the icon must open the sender that the row click did not open.
				l.mouseClicked(new MouseEvent(new Canvas(), MouseEvent.MOUSE_CLICKED, 0, 0, 300, 10, 2, false));
			}
			return null;
		});
		waitFor(() -> container.getChatRoom(row.getJid().startsWith("bob") ? "carol@localhost" : "bob@localhost"));
	}

	/** The pointer moves onto the icon: the tray reports a move there. */
	private static WindowTrayToaster hover(Robot robot) throws Exception {
		// Moves the real pointer and sends the listeners a move at the same point, then polls
		// until a box is showing.
		robot.mouseMove(300, 10);
		onEdt(() -> {
			for (MouseMotionListener l : icon.getMouseMotionListeners()) {
				l.mouseMoved(new MouseEvent(new Canvas(), MouseEvent.MOUSE_MOVED, 0, 0, 300, 10, 0, false));
			}
			return null;
		});
		return waitFor(() -> showing(WindowTrayToaster.class));
	}
}
