// Stand-in for org.xmlrpc.android.XMLRPCClient (android-xmlrpc library, not served by any registry).
// This is a stand-in: a thin client that hands every call on to Apache XML-RPC 3.1.3's XmlRpcClient.
// Structs come back as Map (HashMap) and arrays as Object[], as Apache returns them.
package org.xmlrpc.android;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XMLRPCClient {

	private final String url;
	private XmlRpcClient client;

	public XMLRPCClient(String url) {
		this.url = url;
	}

	private synchronized XmlRpcClient client() throws XMLRPCException {
		if (client == null) {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			try {
				config.setServerURL(new URL(url));
			} catch (MalformedURLException e) {
				throw new XMLRPCException(e);
			}
			config.setEnabledForExtensions(false);
			XmlRpcClient c = new XmlRpcClient();
			c.setConfig(config);
			client = c;
		}
		return client;
	}

	public Object call(String method, Object... params) throws XMLRPCException {
		try {
			return client().execute(method, params == null ? new Object[0] : params);
		} catch (XmlRpcException e) {
			throw new XMLRPCException(e);
		}
	}
}
