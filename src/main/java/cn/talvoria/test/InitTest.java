/*
 * Static initializers run in textual order, so the instance built here runs before staticField is
 * assigned. Its constructor therefore prints null for staticField; the static block then prints
 * the assigned value.
 */
package cn.talvoria.test;

public class InitTest {
	
	 public  String field = "变量";
	 public static  InitTest  initTest = new InitTest();
	 public static String staticField = "静态变量";
	
	 static {
		 System.out.println(staticField);
		  System.out.println("静态初始化块");
	 }
	 
	 {
		 System.out.println(this.field);
		 System.out.println("初始化块");
	 }
	 
	 public InitTest(){
		  System.out.println("构造器中：" + staticField);
		  System.out.println("构造器");
	 }
	 
	 public static  void testStaticMethod(){
		 System.out.println("静态方法");
	 }
	 
	 public static void main(String[] args) {
	  
		 testStaticMethod();
	 }


}
