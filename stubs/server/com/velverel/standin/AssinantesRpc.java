// Stand-in for the subscriber service (RPCURL, XML-RPC): magweb.authenticate2, magweb.validate_subscription2, magweb.logout. Part of StandInServer (test scope).
package com.velverel.standin;

import com.sun.net.httpserver.HttpServer;

final class AssinantesRpc {

	private AssinantesRpc() {
	}

	static void registrar(HttpServer server) {
	}
}
