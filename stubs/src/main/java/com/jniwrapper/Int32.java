// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a 32-bit integer parameter or return value.
package com.jniwrapper;

public class Int32 extends Parameter {
	private long value;

	public Int32() {
	}

	public Int32(int value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = (int) value;
	}
}
