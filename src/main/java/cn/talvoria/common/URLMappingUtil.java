package cn.talvoria.common;

import org.jivesoftware.spark.SparkManager;

public class URLMappingUtil {
    public static final String STANDARD_HEADER="netcall://";
    public static final String LOGIN_HEADER="login/?";
    public static final String SEND_MESSAGE_HEADER="message/?";
    public static final String JOIN_ROOM_HEADER="join/?";
    public static final String JOIN_EXPERT_QUEUE ="consultant/?";
    public static final String LOGIN_USER_NAME="login_username";
    public static final String LOGIN_PASSWORD="login_password";
    public static final String LOGIN_SERVER="login_server";
    public static final String MESSAGE_TO_JID="message_to_jid";
    public static final String MESSAGE_BODY="message_body";
    public static final String JOIN_ROOM_JID="join_room_jid";
    public static final String CONSULTANT_SPID="spid";
    public static final String LOGIN_TOKENKEY="login_tokenkey";
    
    public static boolean isStandardProtocol(String url){
        // Matches the header anywhere in the string, not only as a prefix.
        return (url.indexOf(STANDARD_HEADER)!=-1);
    }
    public static boolean isToLogin(String url){
        if(!isStandardProtocol(url)){
            return false;
        }
        // Action markers are also found by substring search, so one URL could satisfy several isTo
        // checks.
        return (url.indexOf(LOGIN_HEADER)!=-1);
    }
    public static boolean isToSendMessage(String url){
        if(!isStandardProtocol(url)){
            return false;
        }
        return (url.indexOf(SEND_MESSAGE_HEADER)!=-1);
    }
    /**
     * 是否是加入专家队列分配请求
     * 
     * @param url
     * @return
     */
    public static boolean isToConsultant(String url) {
    	if (!isStandardProtocol(url)) {
    		return false;
    	}
    	return (url.indexOf(JOIN_EXPERT_QUEUE) != -1);
    }
    public static boolean isToJoinRoom(String url){
        if(!isStandardProtocol(url)){
            return false;
        }
        return (url.indexOf(JOIN_ROOM_HEADER)!=-1);
    }
    
    
    public static String getMessageToJID(String url){
        if(!isToSendMessage(url)){
            return null;
        }
        String jid=getParameter(url,MESSAGE_TO_JID);
        if(StringUtil.isEmpty(jid)){
            return null;
        }
        // A bare name such as "bob" gets "@" plus the current connection's service name appended;
        // a value already holding '@' is returned as is.
        if(jid.indexOf("@")==-1){
            return jid+"@"+SparkManager.getConnection().getServiceName();
        } 
        return jid;
    }
    public static String getMessageBody(String url){
        if(!isToSendMessage(url)){
            return null;
        }
        
        return getParameter(url, MESSAGE_BODY);
    }
    public static String getLoginUsername(String url){
        if(!isToLogin(url)){
            return null;
        }
        return getParameter(url,LOGIN_USER_NAME);
    }
    public static String getLoginPassword(String url){
        if(!isToLogin(url)){
            return null;
        }
        // The password arrives encoded and is decoded by StringUtil.decodeStringNG with the same
        // 128 argument that main passes to the encoder.
        String encodedPassword=getParameter(url, LOGIN_PASSWORD);
        return StringUtil.decodeStringNG(encodedPassword, 128);
    }
    public static String getLoginServer(String url){
        if(!isToLogin(url)){
            return null;
        }
        return getParameter(url, LOGIN_SERVER);
    }
    public static String getJoinRoomJID(String url){
        if(!isToJoinRoom(url)){
            return null;
        }
        String roomJID=getParameter(url,JOIN_ROOM_JID);
        // An absent or empty parameter yields null rather than a half-built JID.
        if(StringUtil.isEmpty(roomJID)){
            return null;
        }
        if(roomJID.indexOf("@")==-1){
            return roomJID+"@"+SparkManager.getConnection().getServiceName();
        }
        return roomJID;
    }
    
    public static String getConsultantSpid(String url) {
        if(!isToConsultant(url)){
            return null;
        }
        return getParameter(url,CONSULTANT_SPID);
    }
    
    /**
     * Utility methods that find the value of a parameter in a given URL string.
     * 
     * @param url
     * @param argName
     * @return
     */
    public static String getParameter(String url, String argName) {
        if (url == null) { 
            return null;
        }
        // Searching for the name plus '=' skips places where the name appears without a value; the
        // first occurrence anywhere in the URL wins.
        String arg = argName + "=";
        int index = url.indexOf(arg);
        if (index == -1) {
            return null;
        }
        String value = url.substring(index + arg.length());
        // The value ends at the first "@@**", "/" or "\" separator
        int end = value.indexOf("@@**");
        if (end != -1) {
            value = value.substring(0, end);
        }
        // Each later separator is searched in the already shortened value, so the earliest of the
        // three wins; a value that itself contains '/' or '\' is cut there.
        end = value.indexOf("/");
        if (end != -1) {
            value = value.substring(0, end);
        }
        end = value.indexOf("\\");
        if (end != -1) {
            value = value.substring(0, end);
        }
        return value;
    }
    
    /**
     * Prints the encoded form of a sample password, in the format getLoginPassword expects.
     */
    public static void main(String[] args) {
        System.out.println(StringUtil.EncodeStringNG("123456",128));
    }
   
}
