/*
 * Gates entry to the login screen behind a use-terms screen. On creation it fetches the newest
 * terms record from the API and compares its version with the one stored in preferences. If they
 * match it goes straight to login. Otherwise it downloads the terms' HTML into the disabled
 * WebView and enables the two buttons. Accepting stores the version and opens login, refusing only
 * shows a dialog, and back is ignored. Network or parse failures while fetching the content show a
 * retry dialog that restarts from the version check.
 */
package com.velverel.VTRENDSVicunha2.Telas.Precadastro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

public class PreUseTerm extends FragmentActivity {
	private WebView webview;
	private Button bt_aceite;
	private Button bt_negado;
	/**
	 * Newest server version, written by the getTermToVerify callback and read by the accept
	 * button. It stays 0 until a response parses.
	 */
	private int versao = 0;

	private static String SETTINGS = "Precadastro";
	/**
	 * Static and assigned in onCreate; salvaVersaoTermo writes through it, so it must not be
	 * called before onCreate runs.
	 */
	private static SharedPreferences shared;

	@Override
	public void onBackPressed() {
		// Empty override, so the back key does nothing on this screen.
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preuseterm);

		shared = MyApplication.getAppContext().getSharedPreferences(SETTINGS, MyApplication.MODE_PRIVATE);

		// executa o termo de uso
		webview = (WebView) findViewById(R.id.webView);
		// Disabled until getTermToShow has loaded the terms content.
		webview.setEnabled(false);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getSettings().setDefaultTextEncodingName("utf-8");

		// seta botões
		setButtons();

		// get termo a verificar
		getTermToVerify();
	}

	public void getTermToVerify() {

		Ion.with(MyApplication.getAppContext())
		.load(Constants.getAppApiURL() + "/api/pdvv1/termoaceitepdv/?order_by=-versao&app_key=" + Constants.getAppApiKey())
		.asJsonObject()
		.withResponse()
		.setCallback(new FutureCallback<Response<JsonObject>>() {
			@Override
			public void onCompleted(Exception e, Response<JsonObject> result) {
				if ((result != null) && (result.getException() == null)) {
					String resource_uri;
					try {
						// Reads element 0 of "termoaceitepdv", which is the highest version
						// because the query orders by -versao. An empty array or a missing field
						// throws, and the user goes to login without seeing any terms.
						versao = result.getResult().getAsJsonArray("termoaceitepdv").get(0).getAsJsonObject().get("versao").getAsInt();
						resource_uri = result.getResult().getAsJsonArray("termoaceitepdv").get(0).getAsJsonObject().get("resource_uri").getAsString();
					} catch (Exception exc) {
						presentLogin();
						return;
					}

					// Any difference triggers display, not only a newer version. For example,
					// stored 0 (nothing accepted) and server 3 shows the terms, while stored 3 and
					// server 3 goes to login.
					if (versao != recuperaVersaoTermo()) {
						getTermToShow(resource_uri);
					}
					else {
						presentLogin();
					}
				}
				else {
					// handle error
					AlertDialog.Builder builder = new AlertDialog.Builder(PreUseTerm.this);

					// 2. Chain together various setter methods to set the dialog characteristics
					builder.setTitle("Erro de conexão.");
					builder.setMessage("Não foi possível verificar o termo de aceite. É possível que sua conexão esteja inativa. Por favor, tente novamente.");
					builder.setNegativeButton("Tentar novamente", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
						    PreUseTerm.this.getTermToVerify();
	                    }
	                });
					// 3. Get the AlertDialog from create()
					AlertDialog dialog = builder.create();
					
					dialog.show();

					// result may be null here, so this can print "null".
					System.err.println(result);
				}
			}
		});
	}

	public void getTermToShow(String resource_uri) {
		Ion.with(MyApplication.getAppContext())
		.load(Constants.getAppApiURL() + resource_uri + "?app_key=" + Constants.getAppApiKey())
		.asJsonObject()   // as JsonObject.
		.setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e == null) {
					try {
						// A null result or a missing "conteudo" throws. The catch assigns the
						// exception to e so the same retry dialog below handles it.
						String conteudo = result.get("conteudo").getAsString();

						webview.setEnabled(true);
						webview.loadDataWithBaseURL(null, conteudo, "text/html", "UTF-8", null);

						// The buttons become usable only after the content is in the WebView.
						bt_aceite.setEnabled(true);
						bt_negado.setEnabled(true);

					} catch (Exception exc) {
						System.err.println(exc);
						e = exc;
					}
				}
				if (e != null) {
					// handle error
					AlertDialog.Builder builder = new AlertDialog.Builder(PreUseTerm.this);

					// 2. Chain together various setter methods to set the dialog characteristics
					builder.setTitle("Erro de conexão.");
					builder.setMessage("Não foi possível verificar o termo de aceite. É possível que sua conexão esteja inativa. Por favor, tente novamente.");
					builder.setNegativeButton("Tentar novamente", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
						    // Retry restarts at the version check, so a newly published version is
						    // picked up too.
						    PreUseTerm.this.getTermToVerify();
	                    }
	                });
					// 3. Get the AlertDialog from create()
					AlertDialog dialog = builder.create();
					
					dialog.show();

					System.err.println(e);
				}
			}
		});
	}

	//
	// Seta buttons
	//
	public void setButtons() {

		bt_aceite = (Button) findViewById(R.id.bt_aceite);
		bt_negado = (Button) findViewById(R.id.bt_negado);

		// Both start disabled so accept cannot save versao before a version has been fetched.
		bt_aceite.setEnabled(false);
		bt_negado.setEnabled(false);

		// seta uppercase off
		bt_negado.setTransformationMethod(null);

		// func aceite
		bt_aceite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// salva versão
				salvaVersaoTermo(versao);

				presentLogin();
			}
		});

		// func e negado
		bt_negado.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(PreUseTerm.this);

				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setTitle(R.string.preuseterm_msg_negado_titulo);
				builder.setMessage(R.string.preuseterm_msg_negado);
				builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	// Only closes the dialog; the user stays on the terms screen.
                    	dialog.cancel();
                    }
                });

				// 3. Get the AlertDialog from create()
				AlertDialog dialog = builder.create();
				
				dialog.show();
			}
		});
	}

	//
	// Tela de Login
	//
	private void presentLogin() {

		System.out.printf("\n\nTermo %d Aceito.\n\n%n", recuperaVersaoTermo());

		startActivity(new Intent(PreUseTerm.this, PreLogin.class));
		// finish removes this screen from the back stack, so back from login does not return here.
		finish();
	}

	//0 valor inválido
	private void salvaVersaoTermo(int versao) {
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt("AcceptedUseTerm", versao);
		// commit writes synchronously, so the version is persisted before presentLogin starts the
		// next screen.
		editor.commit();
	}

	public static int recuperaVersaoTermo() {
		SharedPreferences shared = MyApplication.getAppContext().getSharedPreferences(SETTINGS, MyApplication.MODE_PRIVATE);
		// The default 0 means no terms version has been accepted yet.
		return shared.getInt("AcceptedUseTerm",0);
	}
}
