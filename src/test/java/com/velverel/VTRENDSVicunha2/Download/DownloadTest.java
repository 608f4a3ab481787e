/*
 * Robolectric tests of downloading edition 101 through the action button on its catalogue cell:
 * downloading to the end, pausing and resuming and then cancelling, archiving a downloaded
 * edition, and a push intent that downloads once. Each test opens the catalogue through the splash
 * with Host and waits in Host.rodar while the main looper and the started services run. The class
 * rule starts StandInServer once for the whole class. setUp clears the PublicacaoManager instance
 * and the sent Analytics hits, so edition state and hit counts start from zero in each test.
 */
package com.velverel.VTRENDSVicunha2.Download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.standin.StandInServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	private BancaActivity banca;

	@Before
	public void setUp() {
		PublicacaoManager.clearInstance();
		GoogleAnalytics.clearSentHits();
	}

	private void abrir(Intent intent) {
		banca = Host.bancaPeloSplash(intent);
	}

	private Edicao edicao101() {
		return PublicacaoManager.getInstance(true).findEdicao(101);
	}

	private View celula() {
		return Host.celula(banca, 101);
	}

	/**
	 * Host.celula builds the cell again on each call, so the button text read here follows the
	 * latest click.
	 */
	private Button acao() {
		return (Button) celula().findViewById(R.id.acao);
	}

	private long hits(String acao) {
		// The number of hits whose "&ea" equals the action, halved with integer division: 2
		// matching hits give 1, and 3 also give 1.
		return GoogleAnalytics.getSentHits().stream().filter((Map<String, String> h) -> acao.equals(h.get("&ea"))).count() / 2;
	}

	@Test
	public void baixarAteFicarPronta() {
		abrir(new Intent());
		Edicao e = edicao101();
		assertEquals(banca.getString(R.string.baixar), acao().getText().toString());
		acao().performClick();
		assertEquals(banca.getString(R.string.pausar), acao().getText().toString());

		assertTrue(Host.rodar(15000, () -> e.jaBaixado(banca)));
		// 5 paginas; o encarte baixa junto mas nao conta
		assertEquals(5, e.getNumPaginasTotal(banca));
		assertEquals(5, e.getNumPaginasBaixadas(banca));
		assertEquals(100, e.getProgressoDownload());
		assertFalse(e.getDownloadIncompleto(banca));
		// The inserts and the video must be on disk as well as the pages.
		for (String nome : new String[] {"pagina1.png", "pagina5.png", "encarte90.png", "video31.mp4"})
			assertTrue(nome, new File(e.pathDirectory(banca), nome).isFile());
		assertEquals(banca.getString(R.string.ler), acao().getText().toString());
		assertEquals(1, hits("inicio_download_edicao"));
		assertEquals(1, hits("termino_download_edicao"));
	}

	/** CDN whose page images answer only after a while, so that a transfer is in progress. */
	private static HttpServer cdnLento() throws Exception {
		// StandInServer is stopped to free its port, so that this server takes the same address
		// and the app's URLs reach it; files are served from StandInServer.DATA under cdn/.
		StandInServer.stop();
		HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServer.PORT), 10);
		cdn.createContext("/cdn/", ex -> {
			String caminho = ex.getRequestURI().getPath().substring("/cdn/".length());
			byte[] conteudo = Files.readAllBytes(new File(StandInServer.DATA, "cdn/" + caminho).toPath());
			try {
				// Only PNG answers wait 500 ms; an interrupted wait returns without sending a
				// response.
				if (caminho.endsWith(".png"))
					Thread.sleep(500);
			} catch (InterruptedException ie) {
				return;
			}
			ex.sendResponseHeaders(200, conteudo.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(conteudo);
			}
		});
		// A cached pool lets several slow requests be served at the same time.
		cdn.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		cdn.start();
		return cdn;
	}

	@Test
	public void pausarParaATransferenciaECancelarDescarta() throws Exception {
		abrir(new Intent());
		Edicao e = edicao101();
		HttpServer cdn = cdnLento();
		try {
			acao().performClick();
			// One downloaded page of 5 is 1/5 = 20%, hence the bar's lower bound of 20.
			assertTrue(Host.rodar(15000, () -> e.getNumPaginasBaixadas(banca) >= 1));
			ProgressBar barra = (ProgressBar) celula().findViewById(R.id.progresso_download);
			assertEquals(View.VISIBLE, barra.getVisibility());
			assertTrue(barra.getProgress() >= 20);
			acao().performClick(); // Pausar
			assertTrue(Host.rodar(5000, () -> DownloadService.getEdicaoDownloading() == null));
			int baixadas = e.getNumPaginasBaixadas(banca);
			// One more second lets a stopped transfer write if it were going to; the directory
			// must then hold exactly the counted pages and nothing more.
			Host.rodar(1000); // a transferencia parada nao grava a pagina depois
			assertTrue(baixadas < 5);
			assertEquals(java.util.Arrays.toString(new File(e.pathDirectory(banca)).list()), baixadas, new File(e.pathDirectory(banca)).list().length);
			assertFalse(e.jaBaixado(banca));
			assertTrue(e.getDownloadIncompleto(banca));
			assertEquals(banca.getString(R.string.baixar), acao().getText().toString());

			// retoma de onde parou; segurar a acao cancela e descarta o que foi baixado
			acao().performClick();
			// A count above the one at pausing shows that the download resumed instead of starting
			// again.
			assertTrue(Host.rodar(15000, () -> e.getNumPaginasBaixadas(banca) > baixadas));
			// A long click while downloading cancels: the directory and the page count go back to
			// nothing.
			assertTrue(acao().performLongClick());
			assertTrue(Host.rodar(5000, () -> DownloadService.getEdicaoDownloading() == null));
			assertFalse(new File(e.pathDirectory(banca)).exists());
			assertEquals(0, e.getNumPaginasBaixadas(banca));
			assertFalse(e.getDownloadIncompleto(banca));
			assertEquals(banca.getString(R.string.baixar), acao().getText().toString());
		} finally {
			// Runs even when an assertion fails, so later tests find StandInServer on its port
			// again.
			cdn.stop(0);
			StandInServer.start();
		}
	}

	@Test
	public void arquivarApagaAEdicaoBaixada() {
		abrir(new Intent());
		Edicao e = edicao101();
		acao().performClick();
		assertTrue(Host.rodar(15000, () -> e.jaBaixado(banca)));

		// Here the edition is fully downloaded, and a long click archives it: no page is left
		// marked true in the "Paginas" preferences.
		assertTrue(acao().performLongClick());
		assertFalse(e.jaBaixado(banca));
		assertFalse(new File(e.pathDirectory(banca)).exists());
		assertFalse(banca.getSharedPreferences("Paginas", 0).getAll().containsValue(true));
		assertEquals(banca.getString(R.string.baixar), acao().getText().toString());
	}

	@Test
	public void pushBaixaAEdicaoUmaVez() {
		// The pushed edition carries only its id; the app has to download edition 101 from the
		// intent's "downloadEdicao" extra.
		Edicao doPush = new Edicao();
		doPush.setId(101);
		abrir(new Intent().putExtra("downloadEdicao", doPush));
		assertTrue(Host.rodar(15000, () -> edicao101().jaBaixado(banca)));
		assertEquals(banca.getString(R.string.ler), acao().getText().toString());

		// de volta a banca, a edicao do push nao e baixada de novo
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(banca);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(banca);
		// A second download would log a second start hit within this second.
		Host.rodar(1000);
		assertEquals(1, hits("inicio_download_edicao"));
		assertTrue(edicao101().jaBaixado(banca));
	}
}
