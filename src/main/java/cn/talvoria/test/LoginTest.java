/*
 * Connects to an XMPP server on port 5222, logs in, waits two seconds and prints a timestamped
 * line.
 */
package cn.talvoria.test;

import java.util.Date;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class LoginTest {
	
	public static void main(String[] args) {
		
		(new LoginTest()).new MultiTread().run();
		
	}
	/**
	 * main calls run directly rather than starting a Thread, so all of this work happens on the
	 * main thread.
	 */
	class MultiTread implements Runnable{
		public void run() {
			
			ConnectionConfiguration config = new ConnectionConfiguration("im.example",5222);
			XMPPConnection connection = new XMPPConnection(config);
			try {
				connection.connect();
				System.out.println("建立连接");
				
				connection.login("USERNAME","PASSWORD", "smack");

				System.out.println(this.getClass() +": 登入成功");
				
				try {
					Thread.sleep(2000);
					
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				
				System.out.println(this.getClass()+ ": " + (new  Date()).toGMTString() +"发送消息..." );
				
					
			} catch (XMPPException e1) {
				e1.printStackTrace();
				return;
			} 
			finally {
				// Runs after success and also after the return in the catch block, so the
				// connection is closed on both paths.
				connection.disconnect();
			}
		}
	}
}
