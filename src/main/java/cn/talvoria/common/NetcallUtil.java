/*
 * String helpers for JIDs: the part before '@', whether an '@' is present, and the bare address
 * without a resource.
 */
package cn.talvoria.common;

public class NetcallUtil {
    public static String getUserOrRoomName(String jid) {
        // Requires an '@'; without one indexOf gives -1 and substring throws.
        return jid.substring(0, jid.indexOf('@'));
    }
    
    /**
     * 判断是否包含node，即 参数是否一个jid地址
     * @param jid
     * @return
     */
    public static boolean isIncludedNode(String jid){
    	return jid.contains("@");
    }
    
    /**
     * 提取纯jid，不带resource
     * @param jid
     * @return
     */
    public static String getBareJID(String jid){
    	if(jid.indexOf("/") != -1){
    		return jid.substring(0, jid.indexOf("/"));
    	}
    	return jid;
    }
}
