package cn.talvoria.netcall.jniwrapper;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jivesoftware.MainWindow;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.SparkManager;
import org.junit.AfterClass;
import org.junit.Test;

import cn.talvoria.netcall.LoggedInClient;

public class WindowsSystemTrayTest {

	@AfterClass
	public static void stop() throws Exception {
		LoggedInClient.server.stop();
	}

	/** The tray's popup (held by the tray icon): a status from its submenu is sent; 隐藏/打开 hide and show the main window. */
	@Test
	public void trayMenuSendsTheChosenStatusAndHidesAndShowsTheMainWindow() throws Exception {
		MainWindow main = LoggedInClient.login("", "", "");
		WindowsSystemTray tray = waitFor(() -> SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray());
		JPopupMenu menu = (JPopupMenu) field(field(tray, "trayIcon"), "popupMenu");
		JMenu status = find(menu, JMenu.class, "状态");

		assertEquals(Presence.Mode.dnd, onEdt(() -> {
			find(status.getPopupMenu(), JMenuItem.class, "忙碌").doClick(0);
			return SparkManager.getWorkspace().getStatusBar().getPresence().getMode();
		}));
		assertFalse(onEdt(() -> {
			find(menu, JMenuItem.class, "隐藏").doClick(0);
			return main.isVisible();
		}));
		assertTrue(onEdt(() -> {
			find(menu, JMenuItem.class, "打开").doClick(0);
			return main.isVisible() && find(menu, JMenuItem.class, "隐藏").isEnabled();
		}));
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
