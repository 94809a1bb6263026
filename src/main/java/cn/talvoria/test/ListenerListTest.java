/*
 * Looks up Person.setB(String) by name and calls it through reflection, then prints getB. A
 * reflection failure is only printed, and getB is still called afterwards.
 */
package cn.talvoria.test;

public class ListenerListTest {
     
	public static void main(String[] args) {
		Person p = new Person() ;
		try {
			Person.class.getMethod("setB", String.class).invoke(p, "dymatic load data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	  
		System.out.println("test method reflect :  "+ p.getB());
	}
	
	  public void setPersonA(Person p) {
			p.setA("a");
			 System.out.println(p.toString());
	   }
}
