/*
 * Bean with two string properties; a can only be set, and toString prints both.
 */
package cn.talvoria.test;

public class Person {

	private String a;

	private String b;

	public void setA(String a) {
		this.a = a;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	public String toString() {
		return "Person[a=" + a + ", b=" + b + "]";
	}
}
