// Stand-in for the app API's point of sale: /api/pdvv1/termoaceitepdv/ and /api/pdvv1/userpdvauth/. Part of StandInServer (test scope).
// Terms and users come from stubs/data/pdv/. It also serves the title's signup zip, built from the data folder cdn/1/42/cadastro/.
package com.velverel.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PdvApi {

	static final String TERMOS = "/api/pdvv1/termoaceitepdv/";
	static final String CADASTRO = "1/42/cadastro";

	/** Open sessions: session_key to login. */
	private static final Map<String, String> sessoes = new ConcurrentHashMap<>();

	private PdvApi() {
	}

	static void registrar(HttpServer server) {
		server.createContext(TERMOS, PdvApi::termos);
		server.createContext("/api/pdvv1/userpdvauth/", PdvApi::auth);
		server.createContext("/cdn/" + CADASTRO + ".zip", PdvApi::cadastroZip);
	}

	/** For tests: whether a pdv login opened this session and no logout has closed it. */
	public static boolean sessaoAberta(String chave) {
		return chave != null && sessoes.containsKey(chave);
	}

	/** Whether the request carries the app's key (AppApiKey, as conf.json gives it); if not, answers 401. */
	static boolean chaveValida(HttpExchange ex) throws IOException {
		if (StandInServer.APP_KEY.equals(StandInServer.parametros(ex.getRequestURI().getRawQuery()).get("app_key")))
			return true;
		json(ex, 401, erro("app_key"));
		return false;
	}

	private static JsonArray dados(String arquivo) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(StandInServer.DATA, "pdv/" + arquivo).toPath()),
				StandardCharsets.UTF_8)).getAsJsonArray();
	}

	/** The list (ordered by order_by, "versao" or "-versao") or one term by its resource_uri. */
	private static void termos(HttpExchange ex) throws IOException {
		if (!chaveValida(ex))
			return;
		String resto = ex.getRequestURI().getPath().substring(TERMOS.length()).replace("/", "");
		List<JsonObject> termos = new ArrayList<>();
		for (JsonElement e : dados("termos.json")) {
			JsonObject termo = e.getAsJsonObject().deepCopy();
			termo.addProperty("resource_uri", TERMOS + termo.get("versao").getAsInt() + "/");
			if (resto.isEmpty() || resto.equals(termo.get("versao").getAsString()))
				termos.add(termo);
		}
		if (!resto.isEmpty()) {
			if (termos.isEmpty())
				json(ex, 404, erro("termo"));
			else
				json(ex, 200, termos.get(0));
			return;
		}
		Comparator<JsonObject> porVersao = Comparator.comparingInt(t -> t.get("versao").getAsInt());
		String ordem = StandInServer.parametros(ex.getRequestURI().getRawQuery()).get("order_by");
		if ("versao".equals(ordem))
			termos.sort(porVersao);
		else if ("-versao".equals(ordem))
			termos.sort(porVersao.reversed());
		JsonArray lista = new JsonArray();
		termos.forEach(lista::add);
		JsonObject resposta = new JsonObject();
		resposta.add("termoaceitepdv", lista);
		json(ex, 200, resposta);
	}

	/** login/ with {"login","senha"} answers {"session_key"}; logout/ with {"session_key"} closes it. */
	private static void auth(HttpExchange ex) throws IOException {
		if (!chaveValida(ex))
			return;
		if (!"POST".equals(ex.getRequestMethod())) {
			json(ex, 405, erro("metodo"));
			return;
		}
		JsonObject pedido;
		try {
			pedido = JsonParser.parseString(StandInServer.body(ex)).getAsJsonObject();
		} catch (RuntimeException e) {
			json(ex, 400, erro("json"));
			return;
		}
		String acao = ex.getRequestURI().getPath().substring("/api/pdvv1/userpdvauth/".length()).replace("/", "");
		if (acao.equals("login")) {
			String login = texto(pedido, "login");
			for (JsonElement e : dados("usuarios.json")) {
				JsonObject usuario = e.getAsJsonObject();
				if (usuario.get("login").getAsString().equals(login) && usuario.get("senha").getAsString().equals(texto(pedido, "senha"))) {
					String chave = UUID.randomUUID().toString();
					sessoes.put(chave, login);
					JsonObject resposta = new JsonObject();
					resposta.addProperty("session_key", chave);
					json(ex, 200, resposta);
					return;
				}
			}
			json(ex, 401, erro("login"));
		} else if (acao.equals("logout")) {
			if (sessoes.remove(texto(pedido, "session_key")) != null)
				json(ex, 200, new JsonObject());
			else
				json(ex, 404, erro("session_key"));
		} else {
			json(ex, 404, erro(acao));
		}
	}

	private static String texto(JsonObject o, String chave) {
		return o.has(chave) && o.get(chave).isJsonPrimitive() ? o.get(chave).getAsString() : null;
	}

	/** The data folder cadastro/ as a zip whose entries start with "cadastro/", as the app unzips it. */
	private static void cadastroZip(HttpExchange ex) throws IOException {
		Path pasta = new File(StandInServer.DATA, "cdn/" + CADASTRO).toPath();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> arquivos = Files.walk(pasta)) {
			for (Path p : (Iterable<Path>) arquivos.filter(Files::isRegularFile).sorted()::iterator) {
				zip.putNextEntry(new ZipEntry(pasta.getParent().relativize(p).toString().replace(File.separatorChar, '/')));
				zip.write(Files.readAllBytes(p));
				zip.closeEntry();
			}
		}
		StandInServer.send(ex, 200, "application/zip", bytes.toByteArray());
	}

	private static JsonObject erro(String erro) {
		JsonObject o = new JsonObject();
		o.addProperty("erro", erro);
		return o;
	}

	private static void json(HttpExchange ex, int status, JsonObject o) throws IOException {
		StandInServer.send(ex, status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
	}
}
