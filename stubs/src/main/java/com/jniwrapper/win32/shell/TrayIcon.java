// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// the notification-area icon. It holds its icon, tooltip, popup menu and mouse listeners; where
// java.awt.SystemTray is supported it shows them there (listeners get the tray's click, press and
// release events, screen coordinates; the popup trigger opens the menu; as the native tray does, they
// are told the pointer entered at its first move over the icon and left once it is elsewhere), else
// it only holds them.
package com.jniwrapper.win32.shell;

import java.awt.AWTException;
import java.awt.Canvas;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.Timer;

import com.jniwrapper.win32.gdi.Icon;

public class TrayIcon {
	private Icon icon;
	private String toolTip;
	private JPopupMenu popupMenu;
	private final List<MouseListener> listeners = new ArrayList<MouseListener>();
	private java.awt.TrayIcon shown;
	/** Where the pointer last moved over the icon; null while it is elsewhere. */
	private Point over;
	/** The pointer left when it is no longer where it last moved over the icon. */
	private final Timer leave = new Timer(300, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Point p = MouseInfo.getPointerInfo().getLocation();
			if (!p.equals(over)) {
				leave.stop();
				over = null;
				tell(MouseEvent.MOUSE_EXITED, p);
			}
		}
	});

	public void setIcon(Icon icon) {
		this.icon = icon;
		if (shown != null) {
			shown.setImage(icon.getImage());
		} else if (SystemTray.isSupported()) {
			show();
		}
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
		if (shown != null) {
			shown.setToolTip(toolTip);
		}
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public void addTrayListener(MouseListener listener) {
		listeners.add(listener);
		if (shown != null) {
			shown.addMouseListener(listener);
		}
	}

	public void dispose() {
		leave.stop();
		if (shown != null) {
			SystemTray.getSystemTray().remove(shown);
			shown = null;
		}
	}

	private void show() {
		java.awt.TrayIcon trayIcon = new java.awt.TrayIcon(icon.getImage(), toolTip);
		trayIcon.setImageAutoSize(true);
		trayIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
		trayIcon.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				if (over == null) {
					leave.start();
					tell(MouseEvent.MOUSE_ENTERED, e.getPoint());
				}
				over = e.getPoint();
			}
		});
		for (MouseListener listener : listeners) {
			trayIcon.addMouseListener(listener);
		}
		try {
			SystemTray.getSystemTray().add(trayIcon);
			shown = trayIcon;
		} catch (AWTException e) {
			// no tray after all: the values stay held only
		}
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger() && popupMenu != null) {
			popupMenu.setLocation(e.getX(), e.getY());
			popupMenu.setInvoker(popupMenu);
			popupMenu.setVisible(true);
		}
	}

	/** An enter or exit at p (screen coordinates), from the tray icon as its other events are. */
	private void tell(int id, Point p) {
		MouseEvent e = new MouseEvent(new Canvas(), id, System.currentTimeMillis(), 0, p.x, p.y, 0, false);
		e.setSource(shown);
		for (MouseListener listener : listeners) {
			if (id == MouseEvent.MOUSE_ENTERED) {
				listener.mouseEntered(e);
			} else {
				listener.mouseExited(e);
			}
		}
	}
}
