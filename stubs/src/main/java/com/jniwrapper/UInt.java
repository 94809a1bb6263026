// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a C unsigned int parameter.
package com.jniwrapper;

public class UInt extends Parameter {
	private final long value;

	public UInt(int value) {
		this.value = value & 0xFFFFFFFFL;
	}
}
