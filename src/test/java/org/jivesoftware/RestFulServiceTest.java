package org.jivesoftware;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.integration.IntegrationServer;

public class RestFulServiceTest {
	// The client calls port 9090 of the server name; a loopback address of its own keeps clear of 127.0.0.1:9090.
	private static final String HOST = "127.0.0.9";
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File data;
	private static IntegrationServer server;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty(Spark.HOME_PROPERTY, tmp.newFolder("user").getPath());
		data = tmp.newFolder("data");
		// Each entry is name=password|field|field, and the password before the first bar is what
		// getuserPassword returns below.
		write("users.properties", "zhangsan=secret|张三|张三\n");
		server = new IntegrationServer(HOST, 9090, data);
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Writes UTF-8 so the Chinese names reach the server intact. FileOutputStream without append
	 * replaces any earlier content of the file.
	 */
	private static void write(String file, String text) throws Exception {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(data, file)), StandardCharsets.UTF_8)) {
			w.write(text);
		}
	}

	@Test
	public void settingsAndAccountsComeFromTheIntegrationService() throws Exception {
		write("settings.properties", "bbs=http://bbs.example/forum\nSTSWebSiteName=sts.example\nSTSWebSitePort=8010\n"
				+ "webSiteIdentity=im\nSSOSiteIdentity=sso\nMD5key=md5\nISVkey=isv\n");
		LocalPreferences prefs = SettingsManager.getLocalPreferences();
		prefs.setServername(HOST);
		assertEquals("http://bbs.example/forum", RestFulService.getBbsAddress());
		System.setProperty(RestFulService.SERVER_PROPERTY, HOST);
		RestFulService.main(new String[0]); // isUiaInfo against the set server
		// After main runs, the STS values from settings.properties have been copied into the local
		// preferences.
		assertEquals("sts.example", prefs.getSTSWebSiteName());
		assertEquals("im", prefs.getWebSiteIdentity());
		assertEquals("isv", prefs.getISVkey());

		assertEquals("secret", RestFulService.getuserPassword(HOST, "zhangsan"));
		UserMessage message = new UserMessage("lisi", "pw1", "李四", "lisi@example.com", null, "key-1", null, null,
				null, null, null, "lisi");
		// UiaUser creates the account on the server and returns its name, and the next line reads
		// the new password back to confirm it.
		assertEquals("lisi", RestFulService.UiaUser(HOST, message));
		assertEquals("pw1", RestFulService.getuserPassword(HOST, "lisi"));
	}

	@Test
	public void incompleteSettingsAreRefused() throws Exception {
		write("settings.properties", "STSWebSiteName=sts.example\nSTSWebSitePort=8010\nwebSiteIdentity=im\n"
				+ "SSOSiteIdentity=sso\nMD5key=md5\n");
		SettingsManager.getLocalPreferences().setServername(HOST);
		// Without a bbs key the address comes back as an empty string. Without ISVkey the settings
		// count as incomplete.
		assertEquals("", RestFulService.getBbsAddress());
		assertFalse(RestFulService.isUiaInfo(HOST));
	}
}
