// Stand-in for the subscriber service (RPCURL, XML-RPC): magweb.authenticate2, magweb.validate_subscription2, magweb.logout. Part of StandInServer (test scope).
// Users come from stubs/data/assinantes/usuarios.json; every subscription is expired (unpaid) unless a
// test's own call (marcarAssinante) marks that user subscribed.
package com.velverel.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AssinantesRpc {

	/** Logins whose subscription a test has marked paid. */
	private static final Set<String> assinantes = ConcurrentHashMap.newKeySet();
	/** Open sessions: chave -> login. */
	private static final Map<String, String> sessoes = new ConcurrentHashMap<>();

	private AssinantesRpc() {
	}

	/** For tests: the subscription of this login is paid from now on. */
	public static void marcarAssinante(String login) {
		assinantes.add(login);
	}

	/** For tests: no subscription paid and no session open. */
	public static void reset() {
		assinantes.clear();
		sessoes.clear();
	}

	static void registrar(HttpServer server) {
		XmlRpcStreamServer rpc = new XmlRpcStreamServer() {
		};
		rpc.setHandlerMapping(metodo -> {
			if (!metodo.startsWith("magweb."))
				throw new XmlRpcNoSuchHandlerException("No such handler: " + metodo);
			return AssinantesRpc::executar;
		});
		server.createContext("/rpc", ex -> rpc(rpc, ex));
	}

	private static void rpc(XmlRpcStreamServer rpc, HttpExchange ex) throws IOException {
		ByteArrayOutputStream resposta = new ByteArrayOutputStream();
		try {
			rpc.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
				public InputStream newInputStream() {
					return ex.getRequestBody();
				}

				public OutputStream newOutputStream() {
					return resposta;
				}

				public void close() {
				}
			});
		} catch (XmlRpcException e) {
			StandInServer.send(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		StandInServer.send(ex, 200, "text/xml", resposta.toByteArray());
	}

	private static Object executar(XmlRpcRequest pedido) throws XmlRpcException {
		switch (pedido.getMethodName()) {
		case "magweb.authenticate2":
			return autenticar((String) pedido.getParameter(0), (String) pedido.getParameter(1));
		case "magweb.validate_subscription2":
			return validar((String) pedido.getParameter(0));
		case "magweb.logout":
			return sessoes.remove((String) pedido.getParameter(0)) != null;
		default:
			throw new XmlRpcNoSuchHandlerException("No such method: " + pedido.getMethodName());
		}
	}

	private static Map<String, Object> autenticar(String login, String senha) throws XmlRpcException {
		Map<String, Object> r = new HashMap<>();
		JsonObject u = usuario(login);
		if (u == null || !u.get("senha").getAsString().equals(senha)) {
			r.put("sucesso", false);
			r.put("erro", u == null ? "usuario" : "senha");
			r.put("descricao_erro", u == null ? "Usuário não encontrado" : "Senha incorreta");
			return r;
		}
		String chave = UUID.randomUUID().toString();
		sessoes.put(chave, login);
		r.put("sucesso", true);
		r.put("chave", chave);
		r.put("nome", u.get("nome").getAsString());
		r.put("acesso_restrito", u.get("acesso_restrito").getAsBoolean());
		JsonArray tipos = u.getAsJsonArray("tipo");
		Object[] tipo = new Object[tipos.size()];
		for (int i = 0; i < tipo.length; i++)
			tipo[i] = tipos.get(i).getAsString();
		r.put("tipo", tipo);
		return r;
	}

	private static Map<String, Object> validar(String chave) throws XmlRpcException {
		Map<String, Object> r = new HashMap<>();
		String login = chave == null ? null : sessoes.get(chave);
		boolean paga = login != null && assinantes.contains(login);
		r.put("sessao_expirada", !paga);
		JsonArray avulsas = paga ? usuario(login).getAsJsonArray("edicoes") : new JsonArray();
		Object[] edicoes = new Object[avulsas.size()];
		for (int i = 0; i < edicoes.length; i++)
			edicoes[i] = avulsas.get(i).getAsInt();
		r.put("edicoes", edicoes);
		return r;
	}

	private static JsonObject usuario(String login) throws XmlRpcException {
		try {
			byte[] dados = Files.readAllBytes(new File(StandInServer.DATA, "assinantes/usuarios.json").toPath());
			for (JsonElement e : JsonParser.parseString(new String(dados, StandardCharsets.UTF_8)).getAsJsonArray())
				if (e.getAsJsonObject().get("login").getAsString().equals(login))
					return e.getAsJsonObject();
			return null;
		} catch (IOException e) {
			throw new XmlRpcException("usuarios: " + e.getMessage(), e);
		}
	}
}
