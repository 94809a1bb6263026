// Stand-in for the maker's IM server "integration" plugin (not the real product): its SOAP service
// SendMessage; getBackPassword texts an account's password to the mobile number bound to it (recorded in
// sms.log) and answers success, unbind, userNotExist or fail.
package stub.integration;

import java.io.IOException;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService(serviceName = "SendMessage", targetNamespace = "http://sms.integration/")
public class SendMessageService {
	private final IntegrationServer server;

	SendMessageService(IntegrationServer server) {
		this.server = server;
	}

	public String getBackPassword(@WebParam(name = "username") String username) {
		String account = username == null ? null : server.load("users.properties").getProperty(username);
		if (account == null) {
			return "userNotExist";
		}
		String mobile = server.load("phones.properties").getProperty(username);
		if (mobile == null || mobile.isEmpty()) {
			return "unbind";
		}
		try {
			server.record("sms.log", mobile + "\t" + username + "的密码是：" + account.split("\\|", -1)[0]);
			return "success";
		} catch (IOException e) {
			return "fail";
		}
	}
}
