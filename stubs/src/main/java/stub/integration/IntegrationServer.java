// Stand-in for the services of the maker's IM server "integration" plugin (not the real product): on one
// host:port it serves the REST service under /plugins/integration/service/Interaction/rs/, the SOAP
// services SendMessage (getBackPassword) and SendMail under /plugins/integration/service/, and the
// product's SOAP password service at /service/InteractWithIMService. It answers from the files of its data
// folder and appends what it is asked to send or set to record files there:
//   settings.properties  bbs (forum URL), STSWebSiteName, STSWebSitePort, webSiteIdentity, SSOSiteIdentity,
//                        MD5key, ISVkey
//   users.properties     user=password|name|nickname (the IM-server stand-in's format)
//   phones.properties    user=mobile number bound to the account
//   sms.log, mails.log, i6password.log   records
package stub.integration;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.jaxrs.lifecycle.SingletonResourceProvider;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;

public class IntegrationServer {
	private final String base;
	private final int port;
	private final File dataDir;
	private final List<Server> servers = new ArrayList<Server>();

	public IntegrationServer(String host, int port, File dataDir) {
		this.base = "http://" + host + ":" + port;
		this.port = port;
		this.dataDir = dataDir;
	}

	public void start() {
		dataDir.mkdirs();
		JAXRSServerFactoryBean rs = new JAXRSServerFactoryBean();
		rs.setAddress(base + "/plugins/integration/service/Interaction/rs");
		rs.setResourceClasses(IntegrationRest.class);
		rs.setResourceProvider(IntegrationRest.class, new SingletonResourceProvider(new IntegrationRest(this)));
		servers.add(rs.create());
		publish("/plugins/integration/service/SendMessage", SendMessageService.class, new SendMessageService(this));
		publish("/plugins/integration/service/SendMail", SendMailService.class, new SendMailService(this));
		publish("/service/InteractWithIMService", I6PasswordService.class, new I6PasswordService(this));
	}

	private void publish(String path, Class<?> type, Object bean) {
		JaxWsServerFactoryBean ws = new JaxWsServerFactoryBean();
		ws.setAddress(base + path);
		ws.setServiceClass(type);
		ws.setServiceBean(bean);
		servers.add(ws.create());
	}

	public void stop() {
		for (Server server : servers) {
			server.destroy();
		}
		servers.clear();
		JettyHTTPServerEngineFactory.destroyForPort(port);
	}

	synchronized Properties load(String name) {
		Properties p = new Properties();
		File f = new File(dataDir, name);
		if (f.isFile()) {
			try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
				p.load(r);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return p;
	}

	synchronized void store(String name, Properties p) throws IOException {
		try (Writer w = new OutputStreamWriter(Files.newOutputStream(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)) {
			p.store(w, null);
		}
	}

	synchronized void record(String name, String line) throws IOException {
		Files.write(new File(dataDir, name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** Args: port dataDir (served on 127.0.0.1). */
	public static void main(String[] args) throws Exception {
		IntegrationServer server = new IntegrationServer("127.0.0.1", Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("integration stand-in on " + server.base + ", data " + server.dataDir.getAbsolutePath());
		Thread.currentThread().join();
	}
}
