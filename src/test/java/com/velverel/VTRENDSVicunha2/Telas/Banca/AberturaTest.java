/*
 * Opens BancaActivity, directly or through the splash, and inspects the AlertDialogs it shows and
 * the preferences and intents that follow from tapping their buttons. Dialogs are looked up by
 * title among those Robolectric recorded, and the record is cleared before each opening so that a
 * second opening only sees its own dialogs. Static Constants and server files changed by a test
 * are restored in finally blocks. The rating case writes Appirater's counters directly so a single
 * launch crosses its limits.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Splash.Splash;
import com.velverel.VTRENDSVicunha2.Utils.Appirater;
import com.velverel.standin.StandInServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** What the catalogue asks or refuses as it opens: notifications, new app, back, rating. */
@RunWith(RobolectricTestRunner.class)
public class AberturaTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	/**
	 * Appirater's preference file; mode 0 is MODE_PRIVATE.
	 */
	private final SharedPreferences avaliacao = RuntimeEnvironment.getApplication().getSharedPreferences(Appirater.PREFS, 0);

	@Before
	public void setUp() {
		PublicacaoManager.clearInstance();
	}

	/**
	 * Resetting the shadow's dialog record first means dialogo cannot return a dialog left over
	 * from an earlier opening in the same test.
	 */
	private BancaActivity abrir() {
		ShadowDialog.reset();
		return Host.abrir(BancaActivity.class, new Intent());
	}

	/** The dialog on screen with this title, or null. */
	private static AlertDialog dialogo(int titulo) {
		// Returns the first match in show order, counting only AlertDialogs still showing whose
		// title equals the resource text.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && RuntimeEnvironment.getApplication().getString(titulo)
					.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	/**
	 * Runs the main looper for 100 ms after the click so work the button handler posted has taken
	 * effect before the assertions.
	 */
	private static void tocar(AlertDialog dialogo, int botao) {
		dialogo.getButton(botao).performClick();
		Host.rodar(100);
	}

	@Test
	public void notificacoesSaoPerguntadasUmaSoVez() {
		abrir();
		// Declining must store both flags; the default of true for notificacoes_permitidas makes
		// the check fail if the key was never written.
		tocar(dialogo(R.string.notificacoes_titulo_permitir), DialogInterface.BUTTON_NEGATIVE);
		SharedPreferences edicoes = RuntimeEnvironment.getApplication().getSharedPreferences("Edicoes", 0);
		assertTrue(edicoes.getBoolean("ja_perguntei_notificacoes", false));
		assertFalse(edicoes.getBoolean("notificacoes_permitidas", true));

		// The second opening finds the question already answered and shows no dialog.
		abrir();
		assertNull(dialogo(R.string.notificacoes_titulo_permitir));
	}

	@Test
	public void redirectLinkOfereceONovoAppNaLoja() {
		Constants.setRedirectLink("https://play.google.com/store/apps/details?id=com.exemplo.novo");
		try {
			BancaActivity banca = abrir();
			tocar(dialogo(R.string.app_novo), DialogInterface.BUTTON_POSITIVE);
			Intent loja = shadowOf(banca).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, loja.getAction());
			assertEquals("market://details?id=com.exemplo.novo", loja.getDataString());
		} finally {
			Constants.setRedirectLink(null);
		}
	}

	@Test
	public void splashSemVersaoNaURLAbreABanca() throws Exception {
		// Removes the version query from the splash image URL; the test passes if the banca still
		// opens from the splash, and the server files are reset afterwards.
		StandInServer.put("1/42/titulo.json", StandInServer.read("1/42/titulo.json").replace("splash.png?v=2", "splash.png"));
		try {
			Host.bancaPeloSplash(new Intent());
		} finally {
			StandInServer.reset();
		}
	}

	@Test
	public void voltarRecusadoComCadastroESaiSemEle() throws Exception {
		// Kept so the original resources can be written back in finally.
		String[] recursos = Constants.getRecursos();
		BancaActivity banca = Host.bancaPeloSplash(new Intent());
		try {
			// With either "Pre-cadastro" or "Cadastro" as the only resource, back is refused and
			// Host.voltar still returns the same banca.
			for (String recurso : new String[] { "Pre-cadastro", "Cadastro" }) {
				Constants.setRecursos(new JSONArray().put(recurso));
				assertEquals(recurso, banca, Host.voltar());
			}
			// sem eles, sai do app: o splash nao fica embaixo para abrir a banca de novo
			Constants.setRecursos(new JSONArray());
			assertNull(Host.voltar());
			assertTrue(banca.isFinishing());
			// Waits one second past the splash duration so that a splash left underneath would by
			// now have started another activity.
			Host.rodar(Splash.getDuracao() + 1000);
			assertNull(Host.seguinte());
		} finally {
			Constants.setRecursos(new JSONArray(Arrays.asList(recursos)));
		}
	}

	@Test
	public void avaliacaoPedidaAoAtingirOsLimites() {
		// 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms.
		long quatroDias = 4L * 24 * 60 * 60 * 1000;
		// One opening short of the threshold with the first opening four days back, so this
		// opening reaches the count, and the day limit is met if it is four days or less.
		avaliacao.edit().putLong("aberturas", Appirater.ABERTURAS_ATE_PERGUNTAR - 1)
				.putLong("primeira_abertura", System.currentTimeMillis() - quatroDias).commit();
		BancaActivity banca = abrir();
		tocar(dialogo(R.string.avaliar_titulo), DialogInterface.BUTTON_POSITIVE);
		Intent loja = shadowOf(banca).getNextStartedActivity();
		assertEquals("market://details?id=" + banca.getPackageName(), loja.getDataString());
		assertTrue(avaliacao.getBoolean("nao_perguntar", false));

		// "mais tarde" recomeca a contagem; "nunca" cala a pergunta
		avaliacao.edit().clear().putLong("aberturas", Appirater.ABERTURAS_ATE_PERGUNTAR - 1)
				.putLong("primeira_abertura", System.currentTimeMillis() - quatroDias).commit();
		Appirater.appLaunched(banca);
		// The neutral button resets the count to 0, so the next launch brings it to 1, below the
		// threshold, and shows no dialog.
		tocar(dialogo(R.string.avaliar_titulo), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, avaliacao.getLong("aberturas", -1));
		Appirater.appLaunched(banca);
		assertEquals(1, avaliacao.getLong("aberturas", -1));
		assertNull(dialogo(R.string.avaliar_titulo));
		avaliacao.edit().putLong("aberturas", Appirater.ABERTURAS_ATE_PERGUNTAR - 1)
				.putLong("primeira_abertura", System.currentTimeMillis() - quatroDias).commit();
		Appirater.appLaunched(banca);
		// The negative button stores nao_perguntar, so the next launch shows no dialog even though
		// the counters still meet the limits.
		tocar(dialogo(R.string.avaliar_titulo), DialogInterface.BUTTON_NEGATIVE);
		Appirater.appLaunched(banca);
		assertNull(dialogo(R.string.avaliar_titulo));
		assertTrue(avaliacao.getBoolean("nao_perguntar", false));
	}
}
