// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// the mouse and keyboard hooks. A Windows hook sees input to every program; this one sees the mouse
// and key input of this program's own windows (AWT events), which is what Java can observe.
package com.jniwrapper.win32.hook;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Hook {
	public static final Hook MOUSE = new Hook(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	public static final Hook KEYBOARD = new Hook(AWTEvent.KEY_EVENT_MASK);

	private final long eventMask;
	private final List<HookEventListener> listeners = new CopyOnWriteArrayList<HookEventListener>();
	private boolean installed;

	private Hook(long eventMask) {
		this.eventMask = eventMask;
	}

	public void addListener(HookEventListener listener) {
		listeners.add(listener);
	}

	public synchronized void install() {
		if (installed) {
			return;
		}
		installed = true;
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			HookEventObject event = new HookEventObject(this);
			for (HookEventListener listener : listeners) {
				listener.onHookEvent(event);
			}
		}, eventMask);
	}
}
