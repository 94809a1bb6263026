/*
 * Starts an integration server on a free loopback port with a temporary data directory. It then
 * mails a 1234-byte temporary file through EmailSendingHelper.sendEmail at the server's SendMail
 * WSDL address and reads the first two lines the server logged to mails.log. The server is stopped
 * in finally even when an assertion fails.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import stub.integration.IntegrationServer;

/**
 * A file mailed through the SOAP mail service reaches it with address, subject, name and content.
 */
public class EmailSendingHelperTest {

	@Test
	public void mailedFileReachesTheMailService() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, and the socket is closed again so the
		// integration server can bind that port itself.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File dir = Files.createTempDirectory("mail").toFile();
		IntegrationServer server = new IntegrationServer("127.0.0.1", port, dir);
		server.start();
		try {
			File file = File.createTempFile("plan", ".txt");
			Files.write(file.toPath(), new byte[1234]);
			EmailSendingHelper.sendEmail("http://127.0.0.1:" + port + "/plugins/integration/service/SendMail?wsdl", file,
					"alice@localhost/netcall", "bob@localhost", "bob@example.com", "sendMail");
			List<String> mails = Files.readAllLines(new File(dir, "mails.log").toPath(), StandardCharsets.UTF_8);
			assertEquals("bob@example.com\t" + EmailSendingHelper.getEmailTitle("alice", file.getName()) + "\t"
					+ file.getName() + "\t1234", mails.get(0));
			assertEquals("bob，您好！", mails.get(1));
		} finally {
			server.stop();
		}
	}
}
