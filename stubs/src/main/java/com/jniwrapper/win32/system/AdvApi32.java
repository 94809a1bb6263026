// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// advapi32 (registry functions): every function is a no-op that leaves its return value neutral
// (0 = ERROR_SUCCESS), so nothing is written to the registry.
package com.jniwrapper.win32.system;

import com.jniwrapper.Function;

public class AdvApi32 {
	private static final AdvApi32 INSTANCE = new AdvApi32();

	public static AdvApi32 getInstance() {
		return INSTANCE;
	}

	public Function getFunction(String name) {
		return new Function();
	}
}
