/*
 * Checks what the catalogue shows when the splash opens BancaActivity: the edition cells in the
 * grid adapter, the downloaded covers, the header and the drawer. Two tests stop the local server
 * to cover the cache and no-cache paths, and they restart it in finally so later tests in the
 * class still have it. PublicacaoManager is cleared before each test and again between the two
 * openings, so the second opening has to load the catalogue again.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.velverel.standin.StandInServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	@Before
	public void setUp() {
		PublicacaoManager.clearInstance();
	}

	@Test
	public void splashAbreABancaComAsEdicoesDoTitulo() {
		BancaActivity banca = Host.bancaPeloSplash(new Intent());

		// Adapter item ids are edition ids, so the order assertions compare ids directly.
		CatalogGridView grid = (CatalogGridView) banca.findViewById(R.id.grid);
		EdicoesAdapter adapter = (EdicoesAdapter) grid.getAdapter();
		// ordem decrescente; a restrita (103) fica de fora sem login
		assertEquals(3, adapter.getCount());
		assertEquals(104, adapter.getItemId(0));
		assertEquals(102, adapter.getItemId(1));
		assertEquals(101, adapter.getItemId(2));

		List<String> textos = Host.textos(adapter.getView(1, null, grid));
		assertTrue(textos.toString(), textos.contains("Edição 2"));
		// Without a store price the cell shows the title's price with a dot decimal, and a free
		// edition shows the gratis string instead.
		assertTrue(textos.toString(), textos.contains("R$ 9.90"));
		assertTrue(Host.textos(adapter.getView(2, null, grid)).contains(banca.getString(R.string.gratis)));

		// capas baixadas pelo GetCapas
		assertTrue(Host.rodar(10000, () -> Host.larguraDaCapa(adapter.getView(0, null, grid)) == 120));

		// cabecalho com a edicao mais nova
		assertTrue(Host.textos(banca.findViewById(R.id.header)).contains("Edição 4"));
		assertEquals("VTRENDS Vicunha", ((TextView) banca.findViewById(R.id.slug)).getText().toString());

		ListView drawer = (ListView) banca.findViewById(R.id.left_drawer);
		// The drawer has six entries, and the refresh entry sits at index 4.
		assertEquals(6, drawer.getAdapter().getCount());
		assertEquals(banca.getString(R.string.refresh), ((NavDrawerItem) drawer.getAdapter().getItem(4)).getTitle());
	}

	@Test
	public void semServidorABancaAbreDoCache() throws Exception {
		// The first opening fills the cache. Then the server is stopped, and clearing the
		// singleton forces the second opening to build the catalogue from that cache.
		Host.bancaPeloSplash(new Intent());
		StandInServer.stop();
		try {
			PublicacaoManager.clearInstance();
			BancaActivity banca = Host.bancaPeloSplash(new Intent());
			assertEquals(3, ((CatalogGridView) banca.findViewById(R.id.grid)).getAdapter().getCount());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void semServidorESemCacheMostraOAvisoEContinua() throws Exception {
		// With no server and nothing cached, the splash shows the download-failure dialog within
		// 15 s, and its negative button still leads to the banca within 5 s.
		StandInServer.stop();
		try {
			SplashActivity splash = Host.abrir(SplashActivity.class, new Intent());
			assertTrue(Host.rodar(15000, () -> ShadowDialog.getLatestDialog() != null));
			AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(splash.getString(R.string.nao_baixou_json_title),
					org.robolectric.Shadows.shadowOf(dialogo).getTitle().toString());
			dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertNotNull(Host.esperar(BancaActivity.class, 5000));
		} finally {
			StandInServer.start();
		}
	}
}
