// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a window handle. Native windows are not looked up and flashing does nothing, so no window is kept.
package com.jniwrapper.win32.ui;

import java.awt.Window;

import com.jniwrapper.Parameter;

public class Wnd extends Parameter {
	public Wnd(Window window) {
	}

	public static Wnd findWindowByName(String title) {
		return new Wnd(null);
	}

	public void flashWindow(FlashInfo flashInfo) {
	}
}
