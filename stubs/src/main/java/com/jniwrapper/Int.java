// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a C int parameter.
package com.jniwrapper;

public class Int extends Int32 {
	public Int(int value) {
		super(value);
	}
}
