// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a listener of a system-wide input hook.
package com.jniwrapper.win32.hook;

public interface HookEventListener {
	void onHookEvent(HookEventObject hookEventObject);
}
