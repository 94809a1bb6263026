/*
 * changeObject calls TreeTest.setName, which passes the value to the frame's component name and
 * never assigns the public name field, so main prints null.
 */
package cn.talvoria.test;

public class FileTest {
	public FileTest() {
		new String("ss");
	}
	
	public static void changeObject(TreeTest t,String name) {
		t.setName(name);
	};
	
	public static void main(String[] args){
		TreeTest t = new TreeTest();
		FileTest.changeObject(t, "123");
		System.out.println(t.name);
		
	}
	
}
