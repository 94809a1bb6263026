// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// one event of an input hook.
package com.jniwrapper.win32.hook;

import java.util.EventObject;

public class HookEventObject extends EventObject {
	private static final long serialVersionUID = 1L;

	public HookEventObject(Hook source) {
		super(source);
	}
}
