// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a pointer-sized integer, 0 as no native call sets it.
package com.jniwrapper.win32;

import com.jniwrapper.Parameter;

public class IntPtr extends Parameter {
	public long getValue() {
		return 0;
	}
}
