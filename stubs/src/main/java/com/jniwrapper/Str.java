// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a string parameter or an output buffer of a given size.
package com.jniwrapper;

public class Str extends Parameter {
	private String value;

	public Str() {
		this("");
	}

	public Str(String value) {
		this.value = value;
	}

	/** An empty output buffer of maxLength characters. */
	public Str(int maxLength) {
		this("");
	}

	public String getValue() {
		return value;
	}
}
