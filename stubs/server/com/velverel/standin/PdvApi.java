// Stand-in for the app API's point of sale: /api/pdvv1/termoaceitepdv/ and /api/pdvv1/userpdvauth/. Part of StandInServer (test scope).
package com.velverel.standin;

import com.sun.net.httpserver.HttpServer;

final class PdvApi {

	private PdvApi() {
	}

	static void registrar(HttpServer server) {
	}
}
