/*
 * Keeps the one signed-in Usuario for the app and talks to the XML-RPC server to authenticate,
 * validate the subscription and log out, storing the serialized user in the "sessoes_usuarios"
 * preferences. init must run before any method that touches preferences, because both
 * SharedPreferences fields are static and are set only there. getInstance lazily builds the single
 * instance, whose constructor creates the XML-RPC client. login fills the user from the
 * authenticate2 response and then calls validarSubscricao, which refreshes the single-issue list
 * and either saves the user or clears the stored session. Users of type "Pre-cadastro" are
 * restored without a server check and log out through an HTTP JSON endpoint instead of XML-RPC.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.Usuario;
import com.velverel.VTRENDSVicunha2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

//gerencia login e validacao de assinaturas
public class LoginManager {

	//sigleton
	private static LoginManager instance;
	/**
	 * Current user: null until login, setLoginPDV, setUserSession or restaurar_sessao sets it, and
	 * reset to null by logout (for "Pre-cadastro" users only once the HTTP callback runs).
	 */
	private Usuario usuario;
	/**
	 * Built once in the constructor from Constants.getRpcURL() and shared by every RPC call below.
	 */
	private XMLRPCClient client;
    
    /**
     * Static and assigned only in init, so every read or write of stored session data requires
     * init to have run first.
     */
    private static SharedPreferences settings_sessao;
    private static SharedPreferences default_settings;
	
	public static void init(Context context){
		settings_sessao = context.getSharedPreferences("sessoes_usuarios", Context.MODE_PRIVATE);
        default_settings =PreferenceManager.getDefaultSharedPreferences(context);
	}

    /*aloca a instancia do singleton*/
	
	public static LoginManager getInstance() {
		// First call creates the instance; every later call returns that same object and its
		// client.
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}
	
	// construtor
	private LoginManager() {
        client = new XMLRPCClient(Constants.getRpcURL());
	}

    //verifica se a assinatura e restrita ou nao
    public boolean temAcessoRestrito(){
        // No user means no restricted access.
        return usuario == null ? false : usuario.isRestrito();
    }
    /*login*/
    public boolean logado(){
        return usuario != null ? usuario.isLogado() : false;
    }

    /**
     * Accepts a user already authenticated elsewhere, without any server call. The password is
     * blanked before save_key so the serialized copy holds none; pUsuario must not be null.
     */
    public void setLoginPDV(Usuario pUsuario) {
        usuario = pUsuario;
        usuario.setSenha("");
        usuario.setLogado(true);
        save_key();
    }

	/**
	 * Returns a string resource id for the message to show: login_sucesso, erro_assinatura,
	 * erro_usuario, erro_senha or erro_login_generico. usuario is replaced by the argument even
	 * when login fails.
	 */
	public int login(Usuario pUsuario) {
        usuario = pUsuario;
        Map<String, ?> response = null;
        try {
            response = (Map<String, ?>) client.call("magweb.authenticate2",
                    usuario.getLogin(), usuario.getSenha(),
                    Constants.getTitleID());
        } catch (XMLRPCException e) {
            // On RPC failure response stays null and the method falls through to the generic
            // error.
            LogTab.e(Constants.getLoggerName(), "", e);
        }

        if (response != null) {

            // nao registra a chave de sessao no log
            Map<String, Object> logResponse = new HashMap<String, Object>(response);
            // The key is removed only from the copy, so response still has "chave" for
            // setChaveSessao below.
            logResponse.remove("chave");
            LogTab.d(Constants.getLoggerName(), logResponse.toString());

            if (response.containsKey("descricao_erro")) {
                LogTab.e(Constants.getLoggerName(), "Erro login velverel" + (String)response.get("descricao_erro"));
            }

            if ((Boolean) response.get("sucesso")) {

                usuario.setChaveSessao((String)response.get("chave"));
                usuario.setNome((String)response.get("nome"));
                usuario.setRestrito((Boolean)response.get("acesso_restrito"));

                // "tipo" arrives as an Object[] of strings; each one is appended to whatever types
                // the passed Usuario already holds.
                for (Object Tipo_ : (Object[])response.get("tipo")) {
                    usuario.getTipos().add((String) Tipo_);
                }

                // validarSubscricao has already saved the user with the password still set;
                // blanking it and calling save_key again overwrites that stored copy with an empty
                // password. On erro_assinatura the password stays in memory.
                if (validarSubscricao()) {
                    usuario.setSenha("");
                    save_key();
                    return R.string.login_sucesso;
                } else {
                    return R.string.erro_assinatura;
                }
            } else {

                String erro;
                // Only the codes "usuario" and "senha" get specific messages; any other code ends
                // at the generic error.
                erro = (String) response.get("erro");

                if (erro.equals("usuario")) {
                    return R.string.erro_usuario;
                } else if (erro.equals("senha")) {
                    return R.string.erro_senha;
                }

            }
        }

        // Reached when the RPC failed or the server returned an unrecognised error code.
        return R.string.erro_login_generico;
    }
	
	/*
	 recupera do shared preferences sessao atual do usuario
	 */							
	public boolean restaurar_sessao() {

        boolean result = false;

        // Null when nothing was saved yet or after remove_sessao cleared the key.
        String serialized_usuario = settings_sessao.getString("usuario", null);

        if (serialized_usuario != null) {
            usuario = Usuario.newFromSerialized(serialized_usuario);

            // "Pre-cadastro" users with a session key are accepted locally with no server call.
            // Other users with a key go through validarSubscricao, which may clear the stored
            // session when it reports expiry. A missing record, a failed deserialization or a
            // missing key all return false.
            if (usuario != null && usuario.getChaveSessao() != null
                    && usuario.getTipos().contains("Pre-cadastro")) {
                usuario.setLogado(true);
                result = true;
            } else if (usuario != null && usuario.getChaveSessao() != null) {
                result = validarSubscricao();
            }

        }

        return result;
    }

    public String getUserSessionKey() {
        // Returns "" rather than null when no user is set; a user without a key still yields its
        // null key.
        if (usuario != null) {
            return usuario.getChaveSessao();
        } else {
            return "";
        }
    }
    //TODO: Testar a funcao daqui pra baixo
    public void setUserSession(String username, JSONObject user) {

        try {
            // Builds a fresh user from the JSON keys "key", "name", "restrict" and "type" with an
            // empty password. A missing key throws JSONException, which is logged; usuario is then
            // left partly filled and is not saved.
            usuario = new Usuario(username, "");
            usuario.setChaveSessao(user.getString("key"));
            usuario.setNome(user.getString("name"));
            usuario.setRestrito(user.getBoolean("restrict"));

            JSONArray typeArray = user.getJSONArray("type");

            for(int i=0; i < typeArray.length(); i++) {
                usuario.getTipos().add(typeArray.get(i).toString());
            }

            usuario.setSenha("");
            usuario.setLogado(true);
            save_key();

        } catch (JSONException e) {
            LogTab.e("", e.getMessage());
        }

    }
    // encerra a sessao do usuario e remove as credenciais
    public void logout() {

        // For "Pre-cadastro" users the session key is POSTed as JSON, and preferences are cleared
        // and usuario nulled inside the callback whatever the outcome. Until that callback runs,
        // usuario stays set after logout returns. usuario must not be null on entry.
        if(usuario.getTipos().contains("Pre-cadastro")) {
            JsonObject json = new JsonObject();
            json.addProperty("session_key", usuario.getChaveSessao());

            Ion.with(MyApplication.getAppContext())
                    .load(Constants.getAppApiURL() + "/api/pdvv1/userpdvauth/logout/?app_key="
                            + Constants.getAppApiKey())
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        // Both the exception and the result are ignored, so the local session is
                        // dropped even if the server call failed.
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            remove_sessao();
                            usuario = null;
                        }
                    });

        } else {

            // Other users get a blocking magweb.logout RPC; a failure is only logged and the
            // session is removed anyway.
            try {
                client.call("magweb.logout", usuario.getChaveSessao());
            } catch (Exception e) {
                LogTab.e(Constants.getLoggerName(), "", e);
            }

            // Must run before usuario is nulled, because remove_sessao reads the user's types.
            remove_sessao();
            usuario = null;
        }

	}

    // remove as crendencias do usuario das preferencias compartilhadas
    private  void remove_sessao() {
        // Drops both session keys; commit writes synchronously, so the data is gone before the
        // method returns.
        SharedPreferences.Editor editor = settings_sessao.edit();
        editor.remove("sessao");
        editor.remove("usuario");
        editor.commit();

        // "Pre-cadastro" users also lose the accepted-use-term flag and every "Edicoes" key
        // containing "ultima_pagina_lida", i.e. their last-read-page markers.
        if(usuario.getTipos().contains("Pre-cadastro")) {
            SharedPreferences pdv_settings = MyApplication.getAppContext().getSharedPreferences("Precadastro",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor pdv_editor = pdv_settings.edit();

            pdv_editor.remove("AcceptedUseTerm");
            pdv_editor.commit();

            SharedPreferences edicao_settings = MyApplication.getAppContext().getSharedPreferences(
                    "Edicoes", Context.MODE_PRIVATE);
            SharedPreferences.Editor edicao_editor = edicao_settings.edit();

            // Removals go through the editor rather than the map from getAll, and all of them are
            // committed together below.
            Map<String, ?> keys = edicao_settings.getAll();

            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                if (entry.getKey().contains("ultima_pagina_lida")) {
                    edicao_editor.remove(entry.getKey());
                }
            }

            edicao_editor.commit();
        }
    }

    //chama servidor xml-rpc para recuperar validade da assinatura e inserir no shared prefereces (atributo session
    // no usuario que foi passado pro deserializacao)
    private boolean validarSubscricao() {
        // Calls validate_subscription2 with the session key and title id, rebuilds the
        // single-issue list from "edicoes", then saves or clears the session according to
        // "sessao_expirada". Returns true only when the session is not expired.
        try {

            // rpc chamada
            Map<String,Object> result = (Map<String,Object>) client.call("magweb.validate_subscription2",
                    usuario.getChaveSessao(), Constants.getTitleID());
            boolean assinatura_expirada = (Boolean)result.get("sessao_expirada");

            //remove edicoes avulsas pra nao criar lista duplicadas
            usuario.getEdicoesAvulsas().clear();


            try{
              // The contains check skips ids repeated within one response. If "edicoes" is missing
              // or of the wrong type, the error is logged and validation still continues with
              // whatever ids were added.
              for(Object id : (Object[])result.get("edicoes")) {
                if (!usuario.getEdicoesAvulsas().contains(id)) {
                  usuario.getEdicoesAvulsas().add((Integer)id);
                }
              }
            } catch (Exception e) {
              LogTab.e(Constants.getLoggerName(), "Erro ao pegar edicoes avulsas");
            }

            // Expired: the stored session is cleared and the user is marked logged out.
            if (assinatura_expirada) {
                remove_sessao();
                usuario.setLogado(false);
                return false;
            } else {
                // resposta bem sucedida
                save_key(); // baixado com sucesso -> seta sessao
                usuario.setLogado(true);
                return true;
            }
        } catch (Exception e) {
            // Any failure, including the RPC call or a missing "sessao_expirada" flag, marks the
            // user logged out and returns false, but leaves the stored session in place.
            LogTab.e(Constants.getLoggerName(), "", e);
            usuario.setLogado(false);
            try {
                return false;
            } catch (Exception f) {
                return false;
            }
        }
    }

    //salva as prefenecias de usuario
	private void save_key() {
		// Serializes the whole user under "usuario" with apply, which writes asynchronously. It
		// then sends the login to EstatisticasGA and stores it in the default preferences as the
		// partner user id.
		SharedPreferences.Editor editor = settings_sessao.edit();

        editor.putString("usuario", usuario.getSerializedString());
        editor.apply();
        EstatisticasGA.setUserID(usuario.getLogin());

        editor = default_settings.edit();
        //FlowSense identifier
        editor.putString("FlowSensePartnerUserId", usuario.getLogin());
        editor.apply();
	}

    //verifica se a edicao avulsa passada foi adiquirida
    //TODO: testar direitinho a funcao
    public boolean isEdicaoAvulsaFree(Edicao e) {
      // True only when a user exists, the single-issue list is non-null and non-empty, and the
      // list contains the issue id; every other case gives false.
      return usuario != null && usuario.getEdicoesAvulsas() != null &&
        !usuario.getEdicoesAvulsas().isEmpty()
          ? usuario.getEdicoesAvulsas().contains(e.getId())
          : false;
    }


  /**
   * Nothing here resets this flag once it is set.
   */
  public void setDontShowFormAnymore() {
    SharedPreferences.Editor editor = default_settings.edit();
    editor.putBoolean("DontShowFormAnymore", true);
    editor.apply();
  }

  public boolean getDontShowFormAnymore() {
    // Defaults to false until setDontShowFormAnymore has run.
    return default_settings.getBoolean("DontShowFormAnymore", false);
  }

}
