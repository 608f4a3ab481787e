// Stand-in for the app API's articles: /api/artigosv1/artigo and /api/artigosv1/templateartigo, and the files they list. Part of StandInServer (test scope).
package com.velverel.standin;

import com.sun.net.httpserver.HttpServer;

final class ArtigosApi {

	private ArtigosApi() {
	}

	static void registrar(HttpServer server) {
	}
}
