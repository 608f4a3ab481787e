/*
 * Tests the use-term screen shown before point-of-sale login. With the "Pre-cadastro" resource,
 * the splash must open PreUseTerm, which loads the newest term into the WebView and enables
 * accept. Accepting stores version 2 and opens PreLogin, and a later open goes straight to login.
 * A connection error shows an "Erro de conexão." dialog whose negative button retries, and
 * refusing only shows a dialog. tearDown empties the static resource list so the next test starts
 * without it.
 */
package com.velverel.VTRENDSVicunha2.Telas.Precadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.velverel.standin.StandInServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PreUseTermTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	@Before
	public void setUp() {
		PublicacaoManager.clearInstance();
	}

	@After
	public void tearDown() {
		Constants.setRecursos(new JSONArray());
	}

	private static ShadowWebView web(PreUseTerm termo) {
		// Robolectric's shadow records the last HTML passed to loadDataWithBaseURL, which is how
		// the tests see what was shown.
		return shadowOf((WebView) termo.findViewById(R.id.webView));
	}

	private static boolean mostrou(PreUseTerm termo) {
		// True only when HTML has been loaded and the accept button is enabled, so a half-finished
		// load does not count.
		return web(termo).getLastLoadDataWithBaseURL() != null && termo.findViewById(R.id.bt_aceite).isEnabled();
	}

	@Test
	public void splashMostraOTermoMaisNovoEOAceiteAbreOLogin() throws Exception {
		Constants.setRecursos(new JSONArray("[\"Pre-cadastro\"]"));
		Host.abrir(SplashActivity.class, new Intent());
		PreUseTerm termo = Host.esperar(PreUseTerm.class, 15000);
		assertNotNull(termo);
		assertTrue(Host.rodar(10000, () -> mostrou(termo)));
		// The loaded HTML must be the version 2 text, the newest one served.
		assertTrue(web(termo).getLastLoadDataWithBaseURL().data.contains("Versão 2."));

		termo.findViewById(R.id.bt_aceite).performClick();
		// Accepting must persist version 2 as the accepted term.
		assertEquals(2, PreUseTerm.recuperaVersaoTermo());
		assertNotNull(Host.esperar(PreLogin.class, 1000));

		// versao ja aceita: direto ao login, sem mostrar o termo
		PreUseTerm outra = Host.abrir(PreUseTerm.class, new Intent());
		assertNotNull(Host.esperar(PreLogin.class, 10000));
		// No HTML on the second instance proves the term was never loaded once version 2 was
		// already accepted.
		assertNull(web(outra).getLastLoadDataWithBaseURL());
	}

	@Test
	public void erroDeConexaoOfereceTentarDeNovoERecusaSoAvisa() throws Exception {
		// The server is down only while the screen opens, which forces the error dialog; the
		// finally block brings it back before the retry.
		StandInServer.stop();
		PreUseTerm termo;
		try {
			termo = Host.abrir(PreUseTerm.class, new Intent());
			assertTrue(Host.rodar(10000, () -> ShadowDialog.getLatestDialog() != null));
		} finally {
			StandInServer.start();
		}
		AlertDialog erro = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Erro de conexão.", shadowOf(erro).getTitle().toString());
		// The negative button triggers the retry, which must now load the term from the restarted
		// server.
		erro.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.rodar(10000, () -> mostrou(termo)));

		termo.findViewById(R.id.bt_negado).performClick();
		AlertDialog negado = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(termo.getString(R.string.preuseterm_msg_negado_titulo), shadowOf(negado).getTitle().toString());
		assertFalse(termo.isFinishing());
		// Refusal records no version, so the stored value stays 0.
		assertEquals(0, PreUseTerm.recuperaVersaoTermo());
	}

	@Test
	public void termoSemConteudoOfereceTentarDeNovo() {
		PreUseTerm termo = Host.abrir(PreUseTerm.class, new Intent());
		assertTrue(Host.rodar(10000, () -> mostrou(termo)));
		// Requests a term path the test expects to come back without content, which must produce
		// the same connection-error dialog.
		termo.getTermToShow("/api/pdvv1/termoaceitepdv/9/");
		assertTrue(Host.rodar(10000, () -> ShadowDialog.getLatestDialog() != null));
		assertEquals("Erro de conexão.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}
}
