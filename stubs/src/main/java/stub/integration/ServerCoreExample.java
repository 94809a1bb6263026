// Example for the README (not part of the product): plays the IM server the server-side classes run in
// (users and settings in the server-core stand-in, the sign-on stand-in, an integration stand-in on a free
// port for the product's password service, Jetty for the admin web app) and runs UiaUserManager,
// RosterFlyWeightFactory, PasswordHandle and NGContextLoaderServlet once each.
package stub.integration;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.roster.RosterFlyWeightFactory;
import org.jivesoftware.openfire.roster.RosterItem;
import org.jivesoftware.openfire.user.UiaUserManager;
import org.jivesoftware.openfire.user.User;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.PasswordHandle;
import org.springframework.web.context.support.WebApplicationContextUtils;

import cn.talvoria.spring.NGContextLoaderServlet;
import sdk.SsoSite;

public class ServerCoreExample {

	public static void main(String[] args) throws Exception {
		File home = Files.createTempDirectory("server-home").toFile();
		// sign-on settings; 127.0.0.1:8010 only selects the in-memory sign-on stand-in
		String[] settings = { "STSWebSiteName", "127.0.0.1", "STSWebSitePort", "8010", "WebSiteIdentity", "im",
				"SSOSiteIdentity", "sso", "MD5key", "md5", "ISVkey", "isv", "hastokenidentity", "false" };
		for (int i = 0; i < settings.length; i += 2) {
			JiveGlobals.setProperty(settings[i], settings[i + 1]);
		}
		SsoSite.of("127.0.0.1:8010").addAccount("admin", "adminpw", "admin");
		UserManager.getInstance().createUser("admin", "adminpw", "管理员");
		UiaUserManager uia = UiaUserManager.getInstance();
		String created = uia.createUser("lisi", "pw1", "李四", "lisi@example.com");
		User lisi = UserManager.getInstance().createUser("lisi", "pw1", "李四");
		lisi.getProperties().put("ssouserkey", created.split("<uia>")[0]);
		System.out.println("UiaUserManager: createUser " + created + ", setpassword "
				+ uia.setpassword(lisi.getProperties(), "pw1", "pw2") + ", deleteUser " + uia.deleteUser(lisi));

		RosterItem item = RosterFlyWeightFactory.getInstance().factory("lisi@localhost");
		item.addSharedGroup(new Group("研发部"));
		System.out.println("RosterFlyWeightFactory: " + item.getJid() + " shared=" + item.isShared()
				+ " onlyShared=" + item.isOnlyShared());

		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File data = new File(home, "integration");
		IntegrationServer integration = new IntegrationServer("127.0.0.1", port, data);
		integration.start();
		JiveGlobals.setProperty("user.synthronize.initServiceAddress",
				"http://127.0.0.1:" + port + "/service/InteractWithIMService?wsdl");
		PasswordHandle.getInstance().fetchFunctinPassword("lisi", "pw2");
		System.out.print("PasswordHandle -> i6password.log: " + IntegrationExample.read(data, "i6password.log"));
		integration.stop();

		File webInf = new File(home, "plugins/demo/web/WEB-INF");
		webInf.mkdirs();
		IntegrationExample.write(webInf, "applicationContext.xml",
				"<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
						+ " xsi:schemaLocation=\"http://www.springframework.org/schema/beans https://www.springframework.org/schema/beans/spring-beans.xsd\">"
						+ "<bean id=\"greeting\" class=\"java.lang.String\"><constructor-arg value=\"你好\"/></bean></beans>");
		JiveGlobals.setHomeDirectory(home.getPath());
		Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(NGContextLoaderServlet.class, "/spring/*").setInitOrder(1);
		jetty.setHandler(context);
		jetty.start();
		System.out.println("NGContextLoaderServlet: bean greeting = "
				+ WebApplicationContextUtils.getWebApplicationContext(context.getServletContext()).getBean("greeting"));
		jetty.stop();
		System.exit(0);
	}
}
