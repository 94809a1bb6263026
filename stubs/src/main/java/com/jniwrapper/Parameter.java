// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a parameter only holds its value in Java.
package com.jniwrapper;

public abstract class Parameter {
}
