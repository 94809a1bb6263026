// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// user32: every function is a no-op that leaves its return value neutral.
package com.jniwrapper.win32.ui;

import com.jniwrapper.Function;

public class User32 {
	private static final User32 INSTANCE = new User32();

	public static User32 getInstance() {
		return INSTANCE;
	}

	public Function getFunction(String name) {
		return new Function();
	}
}
