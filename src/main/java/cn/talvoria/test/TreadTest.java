/*
 * The main thread calls next, which increments i twice with no lock, while a second thread keeps
 * reading it. The program exits when the reader catches an odd value between the two increments.
 * Since i is not volatile, the reader may never see an update, and then both loops run forever.
 */
package cn.talvoria.test;

public class TreadTest {
	 /**
	  * 程序会一直执行下去，直到出现 out：的情况
	  */

	    private int i;  
	    public void next() {  
	        i++;  
	        i++;  
	    }  
	    public int getValue() {  
	        return i;  
	    } 
	
	public static void main(String[] args) {
		
		final TreadTest t = new TreadTest();  
	    new Thread() {  
	        @Override
	        public void run() {  
	            while (true) {  
	                int val = t.getValue();  
	                // An odd value can only be seen between the two increments in next.
	                if (val % 2 != 0) {  
	                    System.out.println("out:" + val);  
	                    System.exit(0);  
	                }  
	            }  
	        }         
	    }.start();  
	    while (true) {  
	        t.next();    
	    } 
	}
}
