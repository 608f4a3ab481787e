package com.velverel.VTRENDSVicunha2.Telas.Banca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.widget.ListView;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Articles.ArticlesActivity;
import com.velverel.standin.StandInServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The catalogue's side menu: Atualizar, Suporte, Artigos (and the articles screen's Edições). */
@RunWith(RobolectricTestRunner.class)
public class MenuLateralTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	@Before
	public void setUp() {
		StandInServer.reset();
		PublicacaoManager.clearInstance();
	}

	/** Taps the side-menu row with this text; false when the menu has no such row. */
	static boolean tocar(Activity tela, int texto) {
		ListView lista = (ListView) tela.findViewById(R.id.left_drawer);
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (((NavDrawerItem) lista.getAdapter().getItem(i)).getTitle().equals(tela.getString(texto))) {
				lista.performItemClick(null, i, i);
				return true;
			}
		return false;
	}

	@Test
	public void atualizarRecarregaOTituloEReconstroiAGrade() throws Exception {
		BancaActivity banca = Host.abrir(BancaActivity.class, new Intent());
		CatalogGridView grid = (CatalogGridView) banca.findViewById(R.id.grid);
		assertEquals(3, grid.getAdapter().getCount());
		StandInServer.put("1/42/titulo.json", StandInServer.read("1/42/titulo.json").replace("\"edicoes\": [",
				"\"edicoes\": [{\"id\": 105, \"titulo\": \"Edição 5\", \"descricao_titulo\": \"Primavera\", \"descricao\": \"Cores\","
						+ " \"600w_cover\": \"capa.png\", \"descricao_capa\": \"capa_desc.png\", \"ordem\": 5, \"valor\": \"\"},"));

		assertTrue(tocar(banca, R.string.refresh));
		Dialog carregando = ShadowDialog.getLatestDialog();
		assertTrue(carregando instanceof ProgressDialog && carregando.isShowing());
		assertTrue(Host.rodar(15000, () -> grid.getAdapter().getCount() == 4 && !carregando.isShowing()));
		assertEquals(105, grid.getAdapter().getItemId(0));

		// sem servidor: a grade volta do cache, sem aviso de erro
		StandInServer.stop();
		try {
			assertTrue(tocar(banca, R.string.refresh));
			Dialog deNovo = ShadowDialog.getLatestDialog();
			assertTrue(Host.rodar(15000, () -> !deNovo.isShowing()));
			assertEquals(deNovo, ShadowDialog.getLatestDialog());
			assertEquals(4, grid.getAdapter().getCount());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void suporteAbreOEmailComTituloVersaoEAparelho() {
		BancaActivity banca = Host.abrir(BancaActivity.class, new Intent());
		assertTrue(tocar(banca, R.string.suporte));

		Intent seletor = shadowOf(banca).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, seletor.getAction());
		Intent email = seletor.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("[Suporte para App VTRENDS Vicunha]", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String texto = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(texto, texto.contains("VTRENDS Vicunha (id 42)"));
		assertTrue(texto, texto.contains("1.0"));
		assertTrue(texto, texto.contains("Android " + Build.VERSION.RELEASE + " [" + Build.MANUFACTURER));
	}

	@Test
	public void artigosAbreOsArtigosEEdicoesVoltaParaABanca() throws Exception {
		BancaActivity banca = Host.abrir(BancaActivity.class, new Intent());
		assertTrue(tocar(banca, R.string.articles));
		assertEquals(ArticlesActivity.class.getName(), shadowOf(banca).getNextStartedActivity().getComponent().getClassName());

		// so o onCreate dos artigos: o menu, sem a API de artigos
		ActivityController<ArticlesActivity> controller = Robolectric.buildActivity(ArticlesActivity.class).create();
		ArticlesActivity artigos = controller.get();
		assertTrue(tocar(artigos, R.string.issues));
		Intent volta = shadowOf(artigos).getNextStartedActivity();
		assertNotNull(volta);
		assertEquals(BancaActivity.class.getName(), volta.getComponent().getClassName());
		controller.destroy();

		// com uma so View, a banca nao oferece Artigos
		String[] views = Constants.getViews();
		Constants.setViews(new JSONArray("[\"Edicoes\"]"));
		try {
			assertFalse(tocar(Host.abrir(BancaActivity.class, new Intent()), R.string.articles));
		} finally {
			Constants.setViews(new JSONArray(Arrays.asList(views)));
		}
	}
}
