/*
 * Builds the WSDL address of an integration plugin's SendMessage web service on port 9090, creates
 * a dynamic CXF JAX-WS client from it and calls the getBackPassword operation with one argument.
 */
package cn.talvoria.netcall.offlinefiletransfer.webservice;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;

public class EmailHelper {

	/**
	 * 通过 openfire 集成插件的 WebService 调用 getBackPassword，结果不返回。
	 */
	public static String sendFileEmail() {
		StringBuffer url = new StringBuffer();
		String uid = "";
		String ip = "";
		url.append("http://").append(ip).append(
						":9090/plugins/integration/service/SendMessage?wsdl");
		JaxWsDynamicClientFactory factory = JaxWsDynamicClientFactory
				.newInstance();
		Client client = factory.createClient(url.toString());
		try {
			// invoke returns an Object array, and only its first element is read and cast to
			// String.
			String result = (String) client.invoke("getBackPassword", new Object[] { uid })[0];
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}
}
