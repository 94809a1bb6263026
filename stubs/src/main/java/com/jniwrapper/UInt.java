// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a C unsigned int parameter; as nothing reads it, its value is not kept.
package com.jniwrapper;

public class UInt extends Parameter {
	public UInt(int value) {
	}
}
