// Stand-in for the statistics queues (FilaSQS, FilaSQSLogs) and the Snowplow collector, recording what they receive. Part of StandInServer (test scope).
// The queues answer the Amazon SQS Query API action SendMessage (form POST to /queue/<name>) as SQS does, with the
// message id and the MD5 of the body that the SDK checks; the collector takes POSTs to /com.snowplowanalytics.snowplow/tp2.
package com.velverel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Coletores {

	private static final Map<String, List<String>> filas = new ConcurrentHashMap<>();
	private static final List<String> snowplow = Collections.synchronizedList(new ArrayList<>());

	private Coletores() {
	}

	static void registrar(HttpServer server) {
		server.createContext("/queue/", Coletores::fila);
		server.createContext("/com.snowplowanalytics.snowplow/tp2", Coletores::coletor);
	}

	/** For tests: the message bodies that the queue (e.g. "estatisticas", "logs") received, oldest first. */
	public static List<String> mensagens(String fila) {
		List<String> l = filas.getOrDefault(fila, Collections.emptyList());
		synchronized (l) {
			return new ArrayList<>(l);
		}
	}

	/** For tests: the payloads that the Snowplow collector received, oldest first. */
	public static List<String> eventosSnowplow() {
		synchronized (snowplow) {
			return new ArrayList<>(snowplow);
		}
	}

	/** For tests: forgets what was received. */
	public static void limpar() {
		filas.clear();
		snowplow.clear();
	}

	private static void fila(HttpExchange ex) throws IOException {
		String nome = ex.getRequestURI().getPath().substring("/queue/".length());
		// Only the form body is read; parameters in the query string, which SQS also accepts, are
		// ignored here.
		Map<String, String> params = StandInServer.parametros(StandInServer.body(ex));
		String mensagem = params.get("MessageBody");
		if (nome.isEmpty() || !"SendMessage".equals(params.get("Action")) || mensagem == null) {
			erro(ex, "InvalidAction", "Only SendMessage with a MessageBody is served here.");
			return;
		}
		filas.computeIfAbsent(nome, k -> Collections.synchronizedList(new ArrayList<>())).add(mensagem);
		String xml = "<SendMessageResponse xmlns=\"http://queue.amazonaws.com/doc/2012-11-05/\"><SendMessageResult>"
				+ "<MD5OfMessageBody>" + md5(mensagem) + "</MD5OfMessageBody>"
				+ "<MessageId>" + UUID.randomUUID() + "</MessageId></SendMessageResult>"
				+ "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></SendMessageResponse>";
		StandInServer.send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void erro(HttpExchange ex, String codigo, String mensagem) throws IOException {
		String xml = "<ErrorResponse><Error><Type>Sender</Type><Code>" + codigo + "</Code><Message>" + mensagem
				+ "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>";
		StandInServer.send(ex, 400, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void coletor(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			StandInServer.send(ex, 405, "text/plain", new byte[0]);
			return;
		}
		snowplow.add(StandInServer.body(ex));
		StandInServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(String texto) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
