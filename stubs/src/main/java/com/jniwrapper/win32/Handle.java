// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a Win32 handle (no-arg: NULL).
package com.jniwrapper.win32;

import com.jniwrapper.Parameter;

public class Handle extends Parameter {
	private final long value;

	public Handle() {
		this(0);
	}

	public Handle(long value) {
		this.value = value;
	}
}
