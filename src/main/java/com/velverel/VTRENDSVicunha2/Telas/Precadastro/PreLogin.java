/*
 * Signs a point-of-sale user in. The button sends the login and password as a JSON body to the PDV
 * auth endpoint through Ion. A 200 reply carrying a session_key builds a Usuario of type
 * "Pre-cadastro", hands it to LoginManager as the PDV login, opens BancaActivity and closes this
 * screen. Any other outcome re-enables the button and shows a toast, with its own message for a
 * 401 refusal.
 */
package com.velverel.VTRENDSVicunha2.Telas.Precadastro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Usuario;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

// login do ponto de venda, aberto pelo PreUseTerm depois do termo aceito
public class PreLogin extends FragmentActivity {
	private EditText input_login;
	private EditText input_senha;
	private Button bt_entrar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView; here it also comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prelogin);

		input_login = (EditText) findViewById(R.id.input_login);
		input_senha = (EditText) findViewById(R.id.input_senha);
		bt_entrar = (Button) findViewById(R.id.bt_entrar);

		bt_entrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login(input_login.getText().toString(), input_senha.getText().toString());
			}
		});
	}

	public void login(final String login, final String senha) {
		JsonObject json = new JsonObject();
		json.addProperty("login", login);
		json.addProperty("senha", senha);

		// Disabled while the request is in flight so a second tap cannot send a duplicate login.
		// The callback re-enables it on every outcome.
		bt_entrar.setEnabled(false);

		Ion.with(MyApplication.getAppContext())
		.load(Constants.getAppApiURL() + "/api/pdvv1/userpdvauth/login/?app_key=" + Constants.getAppApiKey())
		.setJsonObjectBody(json)
		.asJsonObject()
		.withResponse()
		.setCallback(new FutureCallback<Response<JsonObject>>() {
			@Override
			public void onCompleted(Exception e, Response<JsonObject> result) {
				bt_entrar.setEnabled(true);
				// A failed request may leave result or its headers null. Both cases count as code
				// 0 and fall through to the generic error.
				int codigo = ((result != null) && (result.getHeaders() != null)) ? result.getHeaders().code() : 0;

				// A 200 whose body did not parse carries an exception and counts as a failure. A
				// body without session_key throws inside the try below and ends the same way.
				if ((codigo == 200) && (result.getException() == null)) {
					try {
						// sessao do ponto de venda: restaurada sem validar assinatura
						Usuario usuario = new Usuario(login, senha);
						usuario.setChaveSessao(result.getResult().get("session_key").getAsString());
						usuario.getTipos().add("Pre-cadastro");
						LoginManager.getInstance().setLoginPDV(usuario);

						startActivity(new Intent(PreLogin.this, BancaActivity.class));
						finish();
						// Returning here skips the error toast at the end, which every other path
						// reaches.
						return;
					} catch (Exception exc) {
						LogTab.e(Constants.getLoggerName(), "Resposta de login pdv invalida", exc);
					}
				}
				else {
					LogTab.w(Constants.getLoggerName(), "Login pdv nao efetuado: " + codigo);
				}

				Toast.makeText(PreLogin.this, (codigo == 401) ? R.string.erro_pdv_recusado : R.string.erro_login_generico,
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
