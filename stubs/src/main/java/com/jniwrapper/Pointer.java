// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a pointer to another parameter; as nothing reads through it, the target is not kept.
package com.jniwrapper;

public class Pointer extends Parameter {
	public Pointer(Parameter referent) {
	}
}
