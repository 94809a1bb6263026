/*
 * Holds the group service address, "chinagroup." plus the connection's service name, fixed at
 * class load, and tests or strips addresses against it.
 */
package cn.talvoria.netcall.muc;

import org.jivesoftware.spark.SparkManager;

public class MUCUtil {

	public static String chinaGroupServiceName = "chinagroup."+SparkManager.getConnection().getServiceName();
	
	public MUCUtil(){
	
	}
	
	public static String getChinaGroupServiceName(){
		return chinaGroupServiceName;
	}
	
	/**
	 * Cuts at the last '/', so "room@svc/nick" gives "room@svc"; an address without '/' is
	 * returned as is.
	 */
	public static String getRoomAddress(String address){
		int slashIndex = address.indexOf('/');

        if (slashIndex == -1) {
            return address;
        }
        else {
            return address.substring(0, address.lastIndexOf('/'));
        }
	}

	// 判断地址是否属于群服务
	public static boolean isChinaGroupChat(String roomJID) {
		return roomJID.endsWith(chinaGroupServiceName);
	}
	
}
