// Stand-in for the mail web service the client sends offline files through (not the real product): records
// each mail it receives (mails.log: address, subject, file name and size, then the body) instead of mailing.
package stub.integration;

import java.io.IOException;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService(serviceName = "MailService", targetNamespace = "http://mail.integration/")
public class SendMailService {
	private final IntegrationServer server;

	SendMailService(IntegrationServer server) {
		this.server = server;
	}

	public String sendMail(@WebParam(name = "emailAddress") String emailAddress, @WebParam(name = "body") String body,
			@WebParam(name = "subject") String subject, @WebParam(name = "content") byte[] content,
			@WebParam(name = "fileName") String fileName) throws IOException {
		server.record("mails.log", emailAddress + "\t" + subject + "\t" + fileName + "\t"
				+ (content == null ? 0 : content.length) + "\n" + body);
		return "success";
	}
}
