/*
 * Checks that NGContextLoaderServlet merges the bean files of several plugin folders under the
 * Jive home into one NGXmlWebApplicationContext. The test builds a home folder with three plugins
 * and compiles a class that exists only in one plugin's classes folder. It then starts an embedded
 * Jetty with the servlet loaded at startup and inspects the context registered on the servlet
 * context. Finally it confirms that the context is closed once Jetty stops.
 */
package cn.talvoria.spring;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jivesoftware.util.JiveGlobals;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class NGContextLoaderServletTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a one-bean Spring XML file into plugins/<plugin>/web/WEB-INF. The bean is built from
	 * one constructor argument, so for plug.Greeting or StringBuilder its toString returns exactly
	 * that value.
	 */
	private void beans(File home, String plugin, String file, String id, String type, String value) throws Exception {
		File dir = new File(home, "plugins/" + plugin + "/web/WEB-INF");
		dir.mkdirs();
		Files.write(new File(dir, file).toPath(), ("<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
				+ " https://www.springframework.org/schema/beans/spring-beans.xsd\">"
				+ "<bean id=\"" + id + "\" class=\"" + type + "\"><constructor-arg value=\"" + value + "\"/></bean>"
				+ "</beans>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void pluginContextsLoadIntoOneSpringContext() throws Exception {
		File home = tmp.newFolder("home");
		// a bean class that only the plugin folder has
		File src = new File(tmp.newFolder("src"), "Greeting.java");
		Files.write(src.toPath(), ("package plug; public class Greeting { private final String s;"
				+ " public Greeting(String s) { this.s = s; } public String toString() { return s; } }").getBytes());
		File classes = new File(home, "plugins/alpha/classes");
		classes.mkdirs();
		// The compiler returns 0 on success. The class lands only in plugins/alpha/classes, so
		// alphaBean can be created only if that plugin folder is on the loading path.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), src.getPath()));
		beans(home, "alpha", "applicationContext.xml", "alphaBean", "plug.Greeting", "你好");
		// The beta file has a suffixed name, applicationContext-beta.xml, and the betaBean
		// assertion below shows that such names are loaded too.
		beans(home, "beta", "applicationContext-beta.xml", "betaBean", "java.lang.StringBuilder", "beta");
		// The assertion on adminBean below requires the admin plugin folder to be left out of the
		// merged context.
		beans(home, "admin", "applicationContext.xml", "adminBean", "java.lang.StringBuilder", "admin");
		JiveGlobals.setHomeDirectory(home.getAbsolutePath());

		// Port 0 lets the system pick a free port, which is read back from the connector before
		// the request.
		Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		// setInitOrder(1) makes Jetty start the servlet during jetty.start(), so the Spring
		// context exists before the test looks it up.
		context.addServlet(NGContextLoaderServlet.class, "/spring/*").setInitOrder(1);
		jetty.setHandler(context);
		jetty.start();
		WebApplicationContext wac;
		try {
			wac = WebApplicationContextUtils.getWebApplicationContext(context.getServletContext());
			assertTrue(wac instanceof NGXmlWebApplicationContext);
			assertEquals("你好", wac.getBean("alphaBean").toString());
			assertEquals("beta", wac.getBean("betaBean").toString());
			assertFalse(wac.containsBean("adminBean"));
			int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/spring/x").openConnection();
			// The servlet answers a request on its own mapped path with status 400.
			assertEquals(400, c.getResponseCode());
		} finally {
			jetty.stop();
		}
		// Stopping Jetty must also close the Spring context the servlet created, so the context is
		// no longer active.
		assertFalse(((ConfigurableApplicationContext) wac).isActive());
	}
}
