// Stand-in for the app API's articles: /api/artigosv1/artigo and /api/artigosv1/templateartigo, and the files they list. Part of StandInServer (test scope).
// The lists come from stubs/data/artigos; the files at their `caminho` URLs are the CDN's (stubs/data/cdn/artigos).
package com.velverel.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ArtigosApi {

	/** Articles a test added to the data, listed after the data folder's. */
	private static final List<JsonObject> adicionados = new CopyOnWriteArrayList<>();

	private ArtigosApi() {
	}

	static void registrar(HttpServer server) {
		server.createContext("/api/artigosv1/artigo", ex -> listar(ex, "artigo"));
		server.createContext("/api/artigosv1/templateartigo", ex -> listar(ex, "templateartigo"));
	}

	/** For tests: adds an article, written as the API lists it, to the data. */
	public static void adicionar(String artigo) {
		adicionados.add(JsonParser.parseString(artigo).getAsJsonObject());
	}

	/** For tests: back to the data folder's articles alone. */
	public static void reset() {
		adicionados.clear();
	}

	private static void listar(HttpExchange ex, String recurso) throws IOException {
		String caminho = ex.getRequestURI().getPath();
		if (!caminho.equals("/api/artigosv1/" + recurso) && !caminho.equals("/api/artigosv1/" + recurso + "/")) {
			StandInServer.send(ex, 404, "application/json", "{\"error\": \"not found\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!PdvApi.chaveValida(ex))
			return;
		File arquivo = new File(StandInServer.DATA, "artigos/" + recurso + ".json");
		JsonObject resposta = JsonParser.parseString(new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		if (recurso.equals("artigo")) {
			JsonArray artigos = resposta.getAsJsonArray("artigos");
			for (JsonObject artigo : adicionados)
				artigos.add(artigo);
		}
		StandInServer.send(ex, 200, "application/json", resposta.toString().getBytes(StandardCharsets.UTF_8));
	}
}
