/*
 * A standalone entry point for manual testing of offline messages; main makes no network call and
 * does not touch the file system.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import java.io.File;

public class TestFileSend {
	
	/**
	 * 测试离线消息
	 */
	public static void main(String[] args) {
		new File("F:\\jrdesktop-allinone-0.3.1.0.tar.gz");
		String url = "http://203.0.113.10:12345/i6/i6seRVICE/UCSERVICE.ASMX?wsdl";
	}
	
}
