// Stand-in for the title's servers (CDN, app API, subscriber service, statistics and analytics
// collectors), played on this machine at 127.0.0.1:18480, the address conf.json names. Test scope:
// started by the tests and by StartApp. Content is read from the data folder stubs/data.
package com.velverel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {

	public static final int PORT = 18480;
	/** The app API's key, as conf.json gives it (AppApiKey). */
	static final String APP_KEY = "standin-app-key";
	public static final File DATA = new File(System.getProperty("standin.data", "stubs/data"));

	private static HttpServer server;
	/** Files a test has put in place of (or beside) the data folder's, by path under /cdn. */
	private static final Map<String, byte[]> sobrepostos = new ConcurrentHashMap<>();

	private StandInServer() {
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/cdn/", StandInServer::cdn);
		AssinantesRpc.registrar(server);
		ArtigosApi.registrar(server);
		PdvApi.registrar(server);
		Coletores.registrar(server);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** For tests: serves these bytes at /cdn/PATH instead of the data folder's file. */
	public static void put(String caminho, byte[] conteudo) {
		sobrepostos.put(caminho, conteudo);
	}

	public static void put(String caminho, String conteudo) {
		put(caminho, conteudo.getBytes(StandardCharsets.UTF_8));
	}

	/** For tests: back to the data folder's content alone. */
	public static void reset() {
		sobrepostos.clear();
	}

	public static String read(String caminho) throws IOException {
		byte[] b = sobrepostos.get(caminho);
		return b != null ? new String(b, StandardCharsets.UTF_8)
				: new String(Files.readAllBytes(new File(DATA, "cdn/" + caminho).toPath()), StandardCharsets.UTF_8);
	}

	private static void cdn(HttpExchange ex) throws IOException {
		String caminho = ex.getRequestURI().getPath().substring("/cdn/".length());
		byte[] conteudo = sobrepostos.get(caminho);
		File arquivo = new File(DATA, "cdn/" + caminho);
		if (conteudo == null && arquivo.isFile())
			conteudo = Files.readAllBytes(arquivo.toPath());
		if (conteudo == null)
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, tipo(caminho), conteudo);
	}

	static String tipo(String caminho) {
		if (caminho.endsWith(".json"))
			return "application/json";
		if (caminho.endsWith(".png"))
			return "image/png";
		if (caminho.endsWith(".jpg"))
			return "image/jpeg";
		if (caminho.endsWith(".html"))
			return "text/html; charset=utf-8";
		if (caminho.endsWith(".css"))
			return "text/css";
		if (caminho.endsWith(".zip"))
			return "application/zip";
		if (caminho.endsWith(".mp4"))
			return "video/mp4";
		return "application/octet-stream";
	}

	static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** The parameters of a query string or a form body, decoded; a null text gives none. */
	static Map<String, String> parametros(String texto) {
		Map<String, String> params = new HashMap<>();
		if (texto != null)
			for (String par : texto.split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0)
					params.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
							URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	static void send(HttpExchange ex, int status, String tipo, byte[] conteudo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		// no kept-alive connection: after stop() a client's pooled socket would take its next request and hang
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, conteudo.length == 0 ? -1 : conteudo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(conteudo);
		}
	}
}
