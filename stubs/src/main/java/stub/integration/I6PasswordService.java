// Stand-in for the product's SOAP service that takes over IM password changes (not the real product):
// SetI6UserPassWord records each call in i6password.log.
package stub.integration;

import java.io.IOException;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService(serviceName = "InteractWithIMService", targetNamespace = "http://tempuri.org/")
public class I6PasswordService {
	private final IntegrationServer server;

	I6PasswordService(IntegrationServer server) {
		this.server = server;
	}

	@WebMethod(operationName = "SetI6UserPassWord")
	public String setI6UserPassWord(@WebParam(name = "userID") String userID,
			@WebParam(name = "password") String password) throws IOException {
		server.record("i6password.log", userID + "\t" + password);
		return "true";
	}
}
