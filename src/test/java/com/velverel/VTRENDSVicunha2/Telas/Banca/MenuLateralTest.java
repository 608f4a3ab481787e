/*
 * Exercises the catalogue screen's side menu under Robolectric against the StandInServer started
 * by the class rule. Each test begins with a reset server and a cleared PublicacaoManager
 * singleton. The refresh test edits the served title JSON to add edition 105. It then expects the
 * grid to grow from three to four cells, and an offline refresh to keep four cells with no new
 * dialog. The support test reads the email from the chooser intent, and the articles test moves
 * between BancaActivity and ArticlesActivity.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.widget.GridView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The catalogue's side menu: Atualizar, Suporte, Artigos (and the articles screen's Edições). */
@RunWith(RobolectricTestRunner.class)
public class MenuLateralTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	@Before
	public void setUp() {
		// Both resets are needed because the server content and the publication singleton are
		// process-wide, so edits such as the injected edition would otherwise carry into the next
		// test.
		StandInServer.reset();
		PublicacaoManager.clearInstance();
	}

	@Test
	public void atualizarRecarregaOTituloEReconstroiAGrade() throws Exception {
		BancaActivity banca = Host.abrir(BancaActivity.class, new Intent());
		CatalogGridView grid = (CatalogGridView) banca.findViewById(R.id.grid);
		assertEquals(3, grid.getAdapter().getCount());
		// Serves edition 104's cover bytes as the cover of the new edition 105, so the new cell's
		// cover request finds an image.
		StandInServer.put("1/42/105/capa.png", Files.readAllBytes(new File(StandInServer.DATA, "cdn/1/42/104/capa.png").toPath()));
		// The replace puts the new edition at the head of the "edicoes" array, and the
		// getItemId(0) check below expects it in the first cell.
		StandInServer.put("1/42/titulo.json", StandInServer.read("1/42/titulo.json").replace("\"edicoes\": [",
				"\"edicoes\": [{\"id\": 105, \"titulo\": \"Edição 5\", \"descricao_titulo\": \"Primavera\", \"descricao\": \"Cores\","
						+ " \"600w_cover\": \"capa.png\", \"descricao_capa\": \"capa_desc.png\", \"ordem\": 5, \"valor\": \"\"},"));

		assertTrue(Host.tocarNoMenu(banca, R.string.refresh));
		Dialog carregando = ShadowDialog.getLatestDialog();
		// The refresh must show a ProgressDialog at once, while the reload is still running.
		assertTrue(carregando instanceof ProgressDialog && carregando.isShowing());
		// Both conditions must hold together: three original cells plus edition 105, and the
		// loading dialog closed.
		assertTrue(Host.rodar(15000, () -> grid.getAdapter().getCount() == 4 && !carregando.isShowing()));
		assertEquals(105, grid.getAdapter().getItemId(0));
		// a capa da edicao nova vem sem abrir o app de novo
		assertTrue(Host.rodar(10000, () -> Host.larguraDaCapa(grid.getAdapter().getView(0, null, grid)) == 120));

		// sem servidor: a grade volta do cache, sem aviso de erro
		StandInServer.stop();
		try {
			assertTrue(Host.tocarNoMenu(banca, R.string.refresh));
			Dialog deNovo = ShadowDialog.getLatestDialog();
			assertTrue(Host.rodar(15000, () -> !deNovo.isShowing()));
			// The earlier dialog still being the latest one shows that the failed refresh opened
			// no error dialog.
			assertEquals(deNovo, ShadowDialog.getLatestDialog());
			assertEquals(4, grid.getAdapter().getCount());
		} finally {
			// Restarting in finally keeps the class-wide server up for later tests even when an
			// assertion above fails.
			StandInServer.start();
		}
	}

	@Test
	public void suporteAbreOEmailComTituloVersaoEAparelho() {
		BancaActivity banca = Host.abrir(BancaActivity.class, new Intent());
		assertTrue(Host.tocarNoMenu(banca, R.string.suporte));

		Intent seletor = shadowOf(banca).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, seletor.getAction());
		Intent email = seletor.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("[Suporte para App VTRENDS Vicunha]", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String texto = email.getStringExtra(Intent.EXTRA_TEXT);
		// The body must name the title with its id 42, the app version and the Android release
		// followed by the device maker.
		assertTrue(texto, texto.contains("VTRENDS Vicunha (id 42)"));
		assertTrue(texto, texto.contains("1.0"));
		assertTrue(texto, texto.contains("Android " + Build.VERSION.RELEASE + " [" + Build.MANUFACTURER));
	}

	/**
	 * True only once the articles grid has an adapter holding exactly three items, polled for up
	 * to 15000.
	 */
	private static boolean listaOsArtigos(ArticlesActivity artigos) {
		GridView grade = (GridView) artigos.findViewById(R.id.gridview);
		return Host.rodar(15000, () -> grade.getAdapter() != null && grade.getAdapter().getCount() == 3);
	}

	@Test
	public void artigosAbreOsArtigosEEdicoesVoltaParaABanca() throws Exception {
		BancaActivity banca = Host.abrir(BancaActivity.class, new Intent());
		assertTrue(Host.tocarNoMenu(banca, R.string.articles));
		ArticlesActivity artigos = Host.abrirArtigos();
		assertTrue(listaOsArtigos(artigos));

		// Edicoes abre a banca; Artigos de novo traz a tela de artigos que ha, com a lista, e a banca de cima fecha
		assertTrue(Host.tocarNoMenu(artigos, R.string.issues));
		BancaActivity outra = Host.esperar(BancaActivity.class, 5000);
		assertNotNull(outra);
		assertTrue(Host.tocarNoMenu(outra, R.string.articles));
		// Artigos from the second catalogue must bring back the articles screen with its list, and
		// the catalogue on top must be finishing.
		assertTrue(listaOsArtigos(Host.abrirArtigos()));
		assertTrue(outra.isFinishing());

		// com uma so View, a banca nao oferece Artigos
		String[] views = Constants.getViews();
		Constants.setViews(new JSONArray("[\"Edicoes\"]"));
		try {
			// With the single "Edicoes" view, tocarNoMenu returning false means the menu has no
			// Artigos entry.
			assertFalse(Host.tocarNoMenu(Host.abrir(BancaActivity.class, new Intent()), R.string.articles));
		} finally {
			Constants.setViews(new JSONArray(Arrays.asList(views)));
		}
	}
}
