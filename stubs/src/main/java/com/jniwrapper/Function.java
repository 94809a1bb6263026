// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a function of a native library. A plain function does nothing and leaves the return value as it
// was (neutral: 0, false, empty); a library may hand out functions that do their work in Java.
package com.jniwrapper;

public class Function {
	public void invoke(Parameter returnValue, Parameter... args) {
	}
}
