/*
 * main spins in an empty loop forever and never returns.
 */
package cn.talvoria.test;

public class WhileTest {
	
		public static void main(String[] args) {
			while (true) {}
		}

}
