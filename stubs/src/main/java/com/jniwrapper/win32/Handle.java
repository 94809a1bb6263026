// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a Win32 handle; as nothing reads it, its value is not kept.
package com.jniwrapper.win32;

import com.jniwrapper.Parameter;

public class Handle extends Parameter {
	public Handle() {
	}

	public Handle(long value) {
	}
}
