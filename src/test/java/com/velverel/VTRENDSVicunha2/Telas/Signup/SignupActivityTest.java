/*
 * Tests the signup screen. It downloads cadastro.zip, unpacks it to cadastro/index.html under
 * RootPath.dir() and shows that file in a WebView. The page talks back through "velverel:" links
 * that the WebViewClient intercepts: getEnv answers with a setEnv JavaScript call, closeSignup and
 * setDontShowFormAnymore finish into BancaActivity, and setUser logs the user in from Base64 JSON.
 * Links count only while the loaded page is in the signup folder. Every test starts with no
 * session and no local copy, so the form is downloaded again.
 */
package com.velverel.VTRENDSVicunha2.Telas.Signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;
import com.velverel.VTRENDSVicunha2.Utils.RootPath;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	/**
	 * Where the unpacked form is expected, and what mostrou compares against.
	 */
	private final File index = new File(RootPath.dir(), "cadastro/index.html");

	@Before
	public void setUp() {
		PublicacaoManager.clearInstance();
		// sem sessao: o cadastro so aparece para quem nao tem uma
		Host.encerrarSessao();
		// a copia de um teste anterior fica na pasta do app
		index.delete();
		// A directory is deleted only when empty, so the index file goes first; any other leftover
		// file keeps the folder in place.
		index.getParentFile().delete();
	}

	@After
	public void tearDown() {
		Constants.setRecursos(new JSONArray());
		Host.encerrarSessao();
	}

	private boolean mostrou(SignupActivity signup) {
		// Shown means the WebView's last loaded URL is exactly the file URL of the local index.
		return ("file://" + index.getPath()).equals(shadowOf((WebView) signup.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	private SignupActivity abrirCadastro() {
		// Points the form URL at cadastro.zip on the local server before the activity starts, so
		// the download has a source.
		Constants.setHTMLSignupURL("http://127.0.0.1:18480/cdn/1/42/cadastro.zip");
		SignupActivity signup = Host.abrir(SignupActivity.class, new Intent());
		assertTrue(Host.rodar(10000, () -> mostrou(signup)));
		return signup;
	}

	private static boolean abriuABanca(SignupActivity signup) {
		Intent intent = shadowOf(signup).getNextStartedActivity();
		// getNextStartedActivity removes the intent from Robolectric's queue, so a second call on
		// the same activity would not see it again.
		return signup.isFinishing() && intent != null && intent.getComponent().getClassName().equals(BancaActivity.class.getName());
	}

	@Test
	public void splashMostraOFormularioBaixadoDoTitulo() throws Exception {
		Constants.setRecursos(new JSONArray("[\"Cadastro\"]"));
		Host.abrir(SplashActivity.class, new Intent());
		SignupActivity signup = Host.esperar(SignupActivity.class, 15000);
		assertNotNull(signup);
		assertTrue(Host.rodar(10000, () -> mostrou(signup)));
		// The downloaded page must contain the closeSignup call, which shows the unpacked file is
		// the real form.
		assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("velverel.ir('closeSignup')"));
		// a pagina local nao le outros arquivos nem outras origens
		assertFalse(((WebView) signup.findViewById(R.id.webView)).getSettings().getAllowUniversalAccessFromFileURLs());
	}

	@Test
	public void linksDaPaginaPedemAmbienteELogamOUsuario() throws Exception {
		SignupActivity signup = abrirCadastro();
		WebView web = (WebView) signup.findViewById(R.id.webView);
		WebViewClient cliente = shadowOf(web).getWebViewClient();

		assertTrue(cliente.shouldOverrideUrlLoading(web, "velverel:getEnv"));
		// The reply is a javascript: URL carrying the app key and an empty second argument.
		assertEquals("javascript:velverel.setEnv('standin-app-key','')", shadowOf(web).getLastLoadedUrl());

		// de uma pagina fora da pasta do cadastro o link nao vale
		web.loadUrl("http://127.0.0.1:18480/cdn/1/42/titulo.json");
		// With a page from outside the signup folder loaded, the link is consumed (true) but has
		// no effect, so the activity stays open.
		assertTrue(cliente.shouldOverrideUrlLoading(web, "velverel:closeSignup"));
		assertFalse(signup.isFinishing());

		// Loading the local index again makes later links valid.
		web.loadUrl("file://" + index.getPath());
		String json = "{\"user\":{\"key\":\"cadastro-1\",\"name\":\"Ana\",\"restrict\":false,\"type\":[\"Cadastro\"]}}";
		String base64 = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		// The JSON is Base64-encoded without line breaks and then URL-encoded, since Base64 may
		// contain '+', '/' and '='; the email's '@' is sent as %40.
		assertTrue(cliente.shouldOverrideUrlLoading(web, "velverel:setUser?user=ana%40loja.example&json=" + URLEncoder.encode(base64, "UTF-8")));
		assertTrue(LoginManager.getInstance().logado());
		assertEquals("cadastro-1", LoginManager.getInstance().getUserSessionKey());
		assertTrue(abriuABanca(signup));
	}

	@Test
	public void fecharERecusarAbremABanca() {
		SignupActivity signup = abrirCadastro();
		WebView web = (WebView) signup.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "velverel:closeSignup"));
		assertTrue(abriuABanca(signup));
		// Closing alone must not set the don't-show-again flag.
		assertFalse(LoginManager.getInstance().getDontShowFormAnymore());

		signup = abrirCadastro();
		web = (WebView) signup.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "velverel:setDontShowFormAnymore"));
		assertTrue(abriuABanca(signup));
		assertTrue(LoginManager.getInstance().getDontShowFormAnymore());
	}

	@Test
	public void semURLESemCopiaVaiDiretoParaABanca() {
		// With no URL and the local copy deleted in setUp, there is nothing to show, so the
		// activity must finish straight into the catalogue.
		Constants.setHTMLSignupURL(null);
		assertTrue(abriuABanca(Host.abrir(SignupActivity.class, new Intent())));
	}
}
