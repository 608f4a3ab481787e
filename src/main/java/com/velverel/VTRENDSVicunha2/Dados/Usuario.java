/*
 * Holds a subscriber's login, session key, name, flags, types and single-edition ids, and turns
 * them into a JSON string and back again. The key names written by getSerializedString must match
 * those read by newFromSerialized.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscriber session; it is kept in preferences as the JSON string of getSerializedString.
 */
public class Usuario {

	private String login;
	private String senha;
	private String chaveSessao;
	private String nome;
	private boolean restrito;
	private boolean logado;
	private List<String> tipos = new ArrayList<String>();
	private List<Integer> edicoesAvulsas = new ArrayList<Integer>();

	public Usuario(String login, String senha) {
		this.login = login;
		this.senha = senha;
	}

	/**
	 * Null strings are written as JSON null, so the key stays present and texto reads it back as
	 * null.
	 */
	public String getSerializedString() {
		JSONObject o = new JSONObject();
		try {
			o.put("login", login == null ? JSONObject.NULL : login);
			o.put("senha", senha == null ? JSONObject.NULL : senha);
			o.put("chaveSessao", chaveSessao == null ? JSONObject.NULL : chaveSessao);
			o.put("nome", nome == null ? JSONObject.NULL : nome);
			o.put("restrito", restrito);
			o.put("logado", logado);
			// The lists are written as JSON arrays in their current order.
			o.put("tipos", new JSONArray(tipos));
			o.put("edicoesAvulsas", new JSONArray(edicoesAvulsas));
		} catch (JSONException e) {
			// chaves e valores fixos, nao acontece
		}
		return o.toString();
	}

	/**
	 * Returns null when the string is null or not a serialized user.
	 */
	public static Usuario newFromSerialized(String serialized) {
		// A null string gives null rather than a JSONException.
		if (serialized == null)
			return null;
		try {
			JSONObject o = new JSONObject(serialized);
			Usuario u = new Usuario(texto(o, "login"), texto(o, "senha"));
			u.chaveSessao = texto(o, "chaveSessao");
			u.nome = texto(o, "nome");
			// Missing flags default to false.
			u.restrito = o.optBoolean("restrito", false);
			u.logado = o.optBoolean("logado", false);
			JSONArray tipos = o.optJSONArray("tipos");
			for (int i = 0; tipos != null && i < tipos.length(); i++)
				u.tipos.add(tipos.getString(i));
			JSONArray edicoes = o.optJSONArray("edicoesAvulsas");
			// A non-numeric entry makes getInt throw, and the whole read then returns null.
			for (int i = 0; edicoes != null && i < edicoes.length(); i++)
				u.edicoesAvulsas.add(edicoes.getInt(i));
			return u;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * isNull is true for a missing key and for JSON null, so both come back as null. Without this
	 * check, getString would throw for a missing key and the whole read would return null.
	 */
	private static String texto(JSONObject o, String chave) throws JSONException {
		return o.isNull(chave) ? null : o.getString(chave);
	}

	public String getLogin() {
		return login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getChaveSessao() {
		return chaveSessao;
	}

	public void setChaveSessao(String chaveSessao) {
		this.chaveSessao = chaveSessao;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public boolean isRestrito() {
		return restrito;
	}

	public void setRestrito(boolean restrito) {
		this.restrito = restrito;
	}

	public boolean isLogado() {
		return logado;
	}

	public void setLogado(boolean logado) {
		this.logado = logado;
	}

	public List<String> getTipos() {
		return tipos;
	}

	public List<Integer> getEdicoesAvulsas() {
		return edicoesAvulsas;
	}
}
