// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a BOOL return value, false as no native call sets it.
package com.jniwrapper;

public class Bool extends Parameter {
	public boolean getValue() {
		return false;
	}
}
