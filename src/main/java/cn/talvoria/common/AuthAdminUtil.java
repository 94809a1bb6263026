/*
 * Lazily asks the server, once per process through a shared singleton, whether the session user is
 * an administrator, and caches the answer.
 */
package cn.talvoria.common;

import cn.talvoria.smackx.AuthAdmin.AuthAdminManager;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;

public class AuthAdminUtil {
    private boolean isAdmin=false;
    private boolean isInit=false;

	private static AuthAdminUtil instance;
	private AuthAdminUtil() {

	}

	public synchronized static AuthAdminUtil getInstance() {
		if (instance == null) {
			instance = new AuthAdminUtil();
		}
		return instance;
	} 
	public boolean authAdmin(){
        if(!isInit){
            String username=SparkManager.getSessionManager().getUsername();
            try {
                isAdmin= AuthAdminManager.getInstance(SparkManager.getConnection()).authAdmin(username);
                isInit=true;
            } catch (XMPPException e1) {
                e1.printStackTrace();
                // On an XMPPException the check is still marked done, so isAdmin stays false and
                // is never retried.
                isInit=true;
            }
        }
	    return isAdmin;
	}
}
