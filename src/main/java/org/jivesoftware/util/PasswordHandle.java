/*
 * Sends a user's password to an external SOAP service by calling its SetI6UserPassWord operation.
 * The call goes through a CXF dynamic client built from the WSDL address in the
 * user.synthronize.initServiceAddress property. The client is created once, in the constructor, so
 * an instance keeps the address that was configured when it was built.
 */
package org.jivesoftware.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;
import org.jivesoftware.openfire.XMPPServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordHandle {

	private static final Logger Log = LoggerFactory
			.getLogger(PasswordHandle.class);

	private static PasswordHandle singleton;
	private JaxWsDynamicClientFactory factory = null;
	private Client client = null;

	private URL fetchPasswordURL = null;
	private Object[] result;
	private String appAddress;

	private String fetchFuncURLStr = null;
	private String endpointName = null;

	/**
	 * Creates the shared instance lazily under the class lock; the constructor is public, so other
	 * code can still build separate instances.
	 */
	public static synchronized PasswordHandle getInstance() {
		if (singleton == null) {
			singleton = new PasswordHandle();
			return singleton;
		} else
			return singleton;
	}

	public PasswordHandle() {
		// Settings must load first, because the address check below reads fetchFuncURLStr.
		initSetting();
		factory = JaxWsDynamicClientFactory.newInstance();
		if (fetchFuncURLStr != null && fetchFuncURLStr.length() > 0)
			try {
				fetchPasswordURL = new URL(fetchFuncURLStr);
				// The server's class loader is passed to the factory so that the dynamically built
				// client resolves classes against it.
				client = factory.createClient(fetchPasswordURL.toExternalForm(),
						XMPPServer.getInstance().getClass().getClassLoader());
			} catch (Exception e) {
				Log.error("menu service is not started" + e.getMessage(), e);
			}
		else
			Log.error("integration plugin, user init service Address is null.");
	}

	private void initSetting() {
		fetchFuncURLStr = JiveGlobals
				.getProperty("user.synthronize.initServiceAddress");
		endpointName = "SetI6UserPassWord";
	}

	public void fetchFunctinPassword(String userID, String password) {
		if (null == endpointName || endpointName.equals("")) {
			Log.error("users endpoint must be not null");
			return;
		}
		try {
			// If the address was missing or client creation failed, client is null and the call
			// does nothing; invoke failures are only logged.
			if (client != null) {
				Log.warn("修改密码同步产品密码修改");
				Object[] objs = new Object[] { userID, password };
				// The outcome of the latest call is kept in result and replaced on each call.
				result = client.invoke(endpointName, objs);
			}

		} catch (UnsupportedEncodingException e) {
			Log.error(e.getMessage(), e);
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
	}

	/**
	 * Stand-alone entry point that builds its own client and invokes the same operation once,
	 * printing the first returned value.
	 */
	public static void main(String[] args) {
		JaxWsDynamicClientFactory factory = JaxWsDynamicClientFactory
				.newInstance();
		try {
			Client client = factory
					.createClient("http://ws.example:81/service/InteractWithIMService.asmx?WSDL");
			Object[] objs = new Object[] { "sys2", "" };
			Object[] result = client.invoke("SetI6UserPassWord", objs);
			System.out.println(result[0]);
		} catch (Exception e) {
		}
	}

}
