// Example for the README (not part of the product): plays the host of the "integration" plugin with the
// stand-in (127.0.0.1:9090, a fresh data folder) and runs the client's calls to it: RestFulService, the
// SMS password service as SMSGetbackPasswordPanel calls it, and EmailSendingHelper.
package stub.integration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;
import org.jivesoftware.RestFulService;
import org.jivesoftware.Spark;
import org.jivesoftware.UserMessage;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

import cn.talvoria.netcall.offlinefiletransfer.EmailSendingHelper;

public class IntegrationExample {

	static void write(File dir, String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		String host = "127.0.0.1", service = "http://" + host + ":9090/plugins/integration/service/";
		File data = Files.createTempDirectory("integration").toFile();
		System.setProperty(Spark.HOME_PROPERTY, new File(data, "user").getPath());
		write(data, "settings.properties", "bbs=http://bbs.example/forum\nSTSWebSiteName=127.0.0.1\nSTSWebSitePort=8010\n"
				+ "webSiteIdentity=im\nSSOSiteIdentity=sso\nMD5key=md5\nISVkey=isv\n");
		write(data, "users.properties", "zhangsan=secret|张三|张三\n");
		write(data, "phones.properties", "zhangsan=13800000000\n");
		write(data, "report.txt", "季度报告");
		IntegrationServer server = new IntegrationServer(host, 9090, data);
		server.start();
		try {
			SettingsManager.getLocalPreferences().setServername(host);
			System.out.println("getBbsAddress: " + RestFulService.getBbsAddress());
			System.out.println("isUiaInfo: " + RestFulService.isUiaInfo(host));
			System.out.println("UiaUser: " + RestFulService.UiaUser(host, new UserMessage("wangwu", "pw5", "王五",
					"wangwu@example.com", null, "key-5", null, null, null, null, null, "wangwu")));
			System.out.println("getuserPassword(wangwu): " + RestFulService.getuserPassword(host, "wangwu"));
			System.out.println("getBackPassword(zhangsan): " + JaxWsDynamicClientFactory.newInstance()
					.createClient(service + "SendMessage?wsdl").invoke("getBackPassword", "zhangsan")[0]);
			EmailSendingHelper.sendEmail(service + "SendMail?wsdl", new File(data, "report.txt"), "zhangsan@localhost",
					"lisi@localhost", "lisi@example.com", "sendMail");
			System.out.print("sms.log: " + read(data, "sms.log") + "mails.log: " + read(data, "mails.log"));
		} finally {
			server.stop();
		}
		System.exit(0);
	}
}
