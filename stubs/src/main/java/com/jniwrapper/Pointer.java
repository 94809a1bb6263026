// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a pointer to another parameter.
package com.jniwrapper;

public class Pointer extends Parameter {
	private final Parameter referent;

	public Pointer(Parameter referent) {
		this.referent = referent;
	}
}
