// Stand-in for the statistics queues (FilaSQS, FilaSQSLogs) and the Snowplow collector, recording what they receive. Part of StandInServer (test scope).
package com.velverel.standin;

import com.sun.net.httpserver.HttpServer;

final class Coletores {

	private Coletores() {
	}

	static void registrar(HttpServer server) {
	}
}
