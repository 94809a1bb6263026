// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// the name of a Win32 function.
package com.jniwrapper.win32;

public class FunctionName {
	private final String name;

	public FunctionName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
