/*
 * Prints 98 random values on one line, each 1 or 2.
 */
package cn.talvoria.test;

import java.util.Random;

public class FirstTest {

	public static void main(String[] args) {
		Random rd = new Random();
		for(int i =0;i<98;i++) {
			System.out.print(rd.nextInt(2)+1 +" " );
		}
	}

}
