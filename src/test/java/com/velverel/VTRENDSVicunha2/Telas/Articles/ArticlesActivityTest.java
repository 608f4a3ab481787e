/*
 * Drives the articles screen under Robolectric against a local HTTP server that StandInServerRule
 * provides to the whole class. Before each test, setUp clears the PublicacaoManager singleton and
 * the recorded analytics hits. Most tests reach ArticlesActivity through the splash, with the
 * views configuration narrowed to articles only, and tearDown puts back the two-view
 * configuration. The helpers first poll until the grid adapter holds an expected number of cells,
 * then click a cell so the grid is swapped for the WebView. Tests then assert on what the WebView
 * was asked to load, on recycled cells, on a non-JSON error path and on the support email intent.
 */
package com.velverel.VTRENDSVicunha2.Telas.Articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Artigo;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.velverel.standin.ArtigosApi;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ArticlesActivityTest {

	/**
	 * A static class rule, so a single instance wraps the whole test class instead of being built
	 * for each test.
	 */
	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	/**
	 * Clearing the singleton stops data loaded by an earlier test from satisfying this test's
	 * loads, and clearing hits lets the analytics assertion see only this test's events.
	 */
	@Before
	public void setUp() {
		PublicacaoManager.clearInstance();
		GoogleAnalytics.clearSentHits();
	}

	@After
	public void tearDown() throws Exception {
		// Constants holds static state that outlives a test in the same JVM, so the default views
		// are written back even after a failure.
		Constants.setViews(new JSONArray("[\"Edicoes\", \"Artigos\"]"));
	}

	/**
	 * With "Artigos" as the only view, the splash opens the articles screen first, and
	 * Host.abrirArtigos returns that started activity.
	 */
	private static ArticlesActivity abrirPeloSplashComArtigosPrimeiro() throws Exception {
		Constants.setViews(new JSONArray("[\"Artigos\"]"));
		Host.abrir(SplashActivity.class, new Intent());
		return Host.abrirArtigos();
	}

	/**
	 * The shadow WebView never loads pages by itself, so its success callbacks are fired by hand
	 * before the click. The helper then waits up to 15 s for the WebView to show and checks that
	 * the grid was hidden in exchange.
	 */
	private static void abrirArtigo(GridView grid, WebView webView, int posicao) {
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		grid.performItemClick(null, posicao, grid.getAdapter().getItemId(posicao));
		assertTrue(Host.rodar(15000, () -> webView.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, grid.getVisibility());
	}

	/**
	 * Polls up to 15 s until an adapter exists and its count is exactly itens; a count that
	 * differs keeps polling until the timeout, and the assertion then fails.
	 */
	private static GridView gradeCarregada(ArticlesActivity artigos, int itens) {
		GridView grid = (GridView) artigos.findViewById(R.id.gridview);
		assertTrue(Host.rodar(15000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == itens));
		return grid;
	}

	@Test
	public void bancaAbreOsArtigosDoMaisNovoAoMaisAntigo() {
		BancaActivity banca = Host.bancaPeloSplash(new Intent());
		assertTrue(Host.tocarNoMenu(banca, R.string.articles));
		GridView grid = gradeCarregada(Host.abrirArtigos(), 3);

		// The first text of a cell is its publication date; the optional dot after the month
		// accepts locales that abbreviate with or without it, and the time ends in an upper-case
		// H.
		List<String> primeiro = Host.textos(grid.getAdapter().getView(0, null, grid));
		assertTrue(primeiro.get(0), primeiro.get(0).matches("JUN\\.? \\d\\d, 2026\\. \\d\\d:\\d\\dH"));
		assertEquals(List.of("Jeans sustentável", "Menos água e mais reaproveitamento na lavanderia."), primeiro.subList(1, 3));
		assertEquals("Tendências de inverno", Host.textos(grid.getAdapter().getView(1, null, grid)).get(1));
		assertEquals("Cores do verão", Host.textos(grid.getAdapter().getView(2, null, grid)).get(1));
		// The casts require the preview to be a BitmapDrawable, so a placeholder of another
		// drawable type fails with ClassCastException rather than with the assertion.
		assertNotNull(((BitmapDrawable) ((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.preview)).getDrawable()).getBitmap());
	}

	@Test
	public void splashComArtigosPrimeiroAbreUmArtigoComOTemplateEVolta() throws Exception {
		ArticlesActivity artigos = abrirPeloSplashComArtigosPrimeiro();
		GridView grid = gradeCarregada(artigos, 3);
		WebView webView = (WebView) artigos.findViewById(R.id.webview);
		abrirArtigo(grid, webView, 1);

		ShadowWebView.LoadDataWithBaseURL pagina = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertTrue(pagina.data, pagina.data.contains("<h1>Tendências de inverno</h1>"));
		// Only the first href in the page is checked, so the stylesheet link must come before any
		// other href.
		Matcher css = Pattern.compile("href=\"([^\"]+)\"").matcher(pagina.data);
		assertTrue(pagina.data, css.find());
		assertTrue(css.group(1), css.group(1).startsWith("/") && css.group(1).endsWith("/base/estilo.css"));
		assertTrue(new File(css.group(1)).isFile());
		// a imagem e relativa a base da pagina, a pasta do artigo
		assertTrue(pagina.baseUrl, new File(pagina.baseUrl.substring("file://".length()), "foto.png").isFile());

		// Back reverses the swap, and reading the article must have sent an event whose action is
		// "article_read" and whose custom dimension 9 is set.
		artigos.findViewById(R.id.back).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, webView.getVisibility());
		assertTrue(GoogleAnalytics.getSentHits().stream().anyMatch(h -> "article_read".equals(h.get("&ea")) && h.get("&cd9") != null));
	}

	@Test
	public void atualizarMostraOArtigoNovoESemIndexMostraOErro() throws Exception {
		ArticlesActivity artigos = abrirPeloSplashComArtigosPrimeiro();
		gradeCarregada(artigos, 3);
		// Adds article 9 with the newest publication date, so it sorts to position 0. Its index,
		// which is also its only file, is fetched from a URL that the final assertion expects to
		// fail with a 404.
		ArtigosApi.adicionar("{\"resource_uri\": \"/api/artigosv1/artigo/9/\", \"nome\": \"Sem index\","
				+ " \"publicado_em\": \"2026-07-01T09:00:00Z\", \"template\": \"/api/artigosv1/templateartigo/1/\","
				+ " \"index\": " + INDEX_AUSENTE + ", \"arquivos\": [" + INDEX_AUSENTE + "], \"zip\": [],"
				+ " \"preview\": [{\"resource_uri\": \"/api/artigosv1/previewartigo/9/\", \"nome_original\": \"preview.png\","
				+ " \"caminho\": \"http://127.0.0.1:18480/cdn/artigos/3/preview.png\", \"versao\": 1}]}");
		// The finally block resets the API so that article 9 does not show up in the counts of
		// other tests.
		try {
			assertTrue(Host.tocarNoMenu(artigos, R.string.refresh));
			GridView grid = gradeCarregada(artigos, 4);
			assertEquals("Sem index", Host.textos(grid.getAdapter().getView(0, null, grid)).get(1));
			// sem descricao, a celula reciclada nao mostra a do outro artigo
			List<String> reciclada = Host.textos(grid.getAdapter().getView(0, grid.getAdapter().getView(1, null, grid), grid));
			assertEquals(List.of("Sem index"), reciclada.subList(1, reciclada.size()));

			WebView webView = (WebView) artigos.findViewById(R.id.webview);
			abrirArtigo(grid, webView, 0);
			// When the index cannot be fetched, the page is replaced by a plain loadData call
			// carrying the text "404 error".
			assertEquals("404 error", shadowOf(webView).getLastLoadData().data);
		} finally {
			ArtigosApi.reset();
		}
	}

	@Test
	public void respostaQueNaoEJsonChegaComOErro() {
		// Points the API base at a path that answers with something other than JSON, waits up to
		// 10 s for fetchList to hand its callback an exception, and restores the base URL in
		// finally.
		String api = Constants.getAppApiURL();
		Constants.setAppApiURL("http://127.0.0.1:18480/cdn");
		AtomicReference<Exception> erro = new AtomicReference<>();
		try {
			Artigo.fetchList((e, lista) -> erro.set(e));
			assertTrue(Host.rodar(10000, () -> erro.get() != null));
		} finally {
			Constants.setAppApiURL(api);
		}
	}

	@Test
	public void menuAbreOSuporte() throws Exception {
		ArticlesActivity artigos = abrirPeloSplashComArtigosPrimeiro();
		gradeCarregada(artigos, 3);

		assertTrue(Host.tocarNoMenu(artigos, R.string.suporte));
		// The support item starts a chooser, so the actual send intent, with its recipient and
		// subject, is read from EXTRA_INTENT.
		Intent email = shadowOf(artigos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("support@publisher.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("[Suporte para App VTRENDS Vicunha]", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * File entry used as both the "index" and the only "arquivos" item of article 9.
	 */
	private static final String INDEX_AUSENTE = "{\"resource_uri\": \"/api/artigosv1/artigoarquivo/90/\", \"nome_original\": \"index.html\","
			+ " \"caminho\": \"http://127.0.0.1:18480/cdn/artigos/9/index.html\", \"versao\": 1}";
}
