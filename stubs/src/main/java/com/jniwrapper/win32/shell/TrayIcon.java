// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// the notification-area icon. It holds its icon, tooltip, popup menu and mouse listeners; where
// java.awt.SystemTray is supported it shows them there (listeners get the tray's click, press and
// release events, screen coordinates; the popup trigger opens the menu), elsewhere it only holds them.
package com.jniwrapper.win32.shell;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

import com.jniwrapper.win32.gdi.Icon;

public class TrayIcon {
	private Icon icon;
	private String toolTip;
	private JPopupMenu popupMenu;
	private final List<MouseListener> listeners = new ArrayList<MouseListener>();
	private java.awt.TrayIcon shown;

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
}
