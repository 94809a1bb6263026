// Stand-in for the maker's IM server "integration" plugin (not the real product): its REST service,
// answering from the stand-in's settings and accounts (see IntegrationServer).
package stub.integration;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import com.google.gson.Gson;

@Path("/")
public class IntegrationRest {
	private static final String[] UIA_KEYS = { "STSWebSiteName", "STSWebSitePort", "webSiteIdentity",
			"SSOSiteIdentity", "MD5key", "ISVkey" };
	private final IntegrationServer server;

	IntegrationRest(IntegrationServer server) {
		this.server = server;
	}

	@GET
	@Path("filing/bds")
	@Produces("text/plain")
	public Response bbs() {
		String bbs = server.load("settings.properties").getProperty("bbs");
		return bbs == null ? Response.status(404).build() : Response.ok(bbs).build();
	}

	@GET
	@Path("filing/getuia")
	@Produces("text/plain")
	public String uia() {
		Properties settings = server.load("settings.properties");
		Map<String, String> uia = new LinkedHashMap<String, String>();
		for (String key : UIA_KEYS) {
			uia.put(key, settings.getProperty(key, ""));
		}
		return new Gson().toJson(uia);
	}

	/** Creates the IM account of a signed-on user unless it exists; answers the account name. */
	@POST
	@Path("users/1.0.0/uia")
	@Consumes("application/json")
	@Produces("text/plain")
	public Response uiaUser(String json) throws IOException {
		Map<?, ?> message = new Gson().fromJson(json, Map.class);
		String username = message == null ? null : (String) message.get("username");
		if (username == null || username.isEmpty()) {
			return Response.status(400).build();
		}
		synchronized (server) {
			Properties users = server.load("users.properties");
			if (!users.containsKey(username)) {
				String name = message.get("name") == null ? username : (String) message.get("name");
				Object password = message.get("password");
				users.setProperty(username, (password == null ? "" : password) + "|" + name + "|" + name);
				server.store("users.properties", users);
			}
		}
		return Response.ok(username).build();
	}

	@GET
	@Path("filing/getuserpassword")
	@Produces("text/plain")
	public Response userPassword(@QueryParam("username") String username) {
		String account = username == null ? null : server.load("users.properties").getProperty(username);
		return account == null ? Response.status(404).build() : Response.ok(account.split("\\|", -1)[0]).build();
	}
}
