/*
 * Starts the integration stub server on a free port with a temporary data folder and points the
 * service address property at it. It then checks that a password change sent through
 * PasswordHandle is logged there as the user, a tab, the password and a newline.
 */
package org.jivesoftware.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.integration.IntegrationServer;

public class PasswordHandleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void passwordChangeReachesTheProductService() throws Exception {
		int port;
		// Port 0 makes the system pick a free port; the socket is closed right away so the stub
		// server can bind to that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File data = tmp.newFolder();
		IntegrationServer server = new IntegrationServer("127.0.0.1", port, data);
		server.start();
		try {
			JiveGlobals.setProperty("user.synthronize.initServiceAddress",
					"http://127.0.0.1:" + port + "/service/InteractWithIMService?wsdl");
			new PasswordHandle().fetchFunctinPassword("zhangsan", "新密码1");
			assertEquals("zhangsan\t新密码1\n",
					new String(Files.readAllBytes(new File(data, "i6password.log").toPath()), StandardCharsets.UTF_8));
		} finally {
			// Stopping in finally frees the port even when the call or the assertion fails.
			server.stop();
		}
	}
}
