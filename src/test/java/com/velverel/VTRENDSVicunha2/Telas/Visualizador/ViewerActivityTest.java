/*
 * Tests the edition reader. ler opens the catalogue through the splash and taps edition 101's
 * action button to download it. It sets the last read page and taps again to open ViewerActivity,
 * storing banca and edicao for the other helpers. The first test covers the page counter, button
 * and swipe navigation, page-read analytics hits, double-tap zoom and the reader's colours. The
 * second covers the video player placed over a page box: its size, file, serialisation, thumbnail,
 * fullscreen intent and hit counting across restarts.
 */
package com.velverel.VTRENDSVicunha2.Telas.Visualizador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	private BancaActivity banca;
	/**
	 * Set by ler; acao and the assertions read these fields, so ler must run first in each test.
	 */
	private Edicao edicao;

	@Before
	public void setUp() {
		PublicacaoManager.clearInstance();
		GoogleAnalytics.clearSentHits();
	}

	private Button acao() {
		// The same button in edition 101's cell starts the download the first time and opens the
		// reader once the edition is downloaded.
		return (Button) Host.celula(banca, 101).findViewById(R.id.acao);
	}

	/** Downloads edition 101 from the catalogue and opens it with "Ler", last read at that page. */
	private ViewerActivity ler(int ultimaPaginaLida) {
		banca = Host.bancaPeloSplash(new Intent());
		edicao = PublicacaoManager.getInstance(true).findEdicao(101);
		acao().performClick();
		assertTrue(Host.rodar(15000, () -> edicao.jaBaixado(banca)));
		// Set between the two clicks so the reader opens at this page.
		edicao.setUltimaPaginaLida(banca, ultimaPaginaLida, ultimaPaginaLida);
		acao().performClick();
		ViewerActivity leitor = Host.esperar(ViewerActivity.class, 5000);
		assertNotNull(leitor);
		// Lets the reader run briefly before the test reads its views.
		Host.rodar(200);
		return leitor;
	}

	private static String pagina(ViewerActivity leitor) {
		return ((TextView) leitor.findViewById(R.id.thumbs)).getText().toString();
	}

	private static void arrastar(View v, float deX, float paraX) {
		long t = SystemClock.uptimeMillis();
		// A press, a move to the midpoint and a release 60 ms later; from 50 to 250 this is a
		// rightward swipe passing through 150.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, deX, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (deX + paraX) / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, paraX, 200, 0));
	}

	private static void tocarDuasVezes(View v) {
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart, each pressed for 10 ms at the same point, so they register as a
		// double tap.
		for (long toque : new long[] { t, t + 100 }) {
			v.dispatchTouchEvent(MotionEvent.obtain(toque, toque, MotionEvent.ACTION_DOWN, 200, 200, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(toque, toque + 10, MotionEvent.ACTION_UP, 200, 200, 0));
		}
	}

	@Test
	public void abreNaUltimaPaginaLidaEViraAsPaginas() {
		ViewerActivity leitor = ler(2);
		// 5 paginas e o encarte depois da segunda
		assertEquals("2 / 6", pagina(leitor));
		assertEquals("Edição 1", ((TextView) leitor.findViewById(R.id.title)).getText().toString());
		TouchImageView imagem = (TouchImageView) leitor.findViewById(R.id.pagina);
		assertNotNull(imagem.getDrawable());

		leitor.findViewById(R.id.botao_end).performClick();
		assertEquals("3 / 6", pagina(leitor));
		leitor.findViewById(R.id.botao_end).performClick();
		// Two forward clicks from page 2 reach page 4, which must be stored as the last page read.
		assertEquals(4, edicao.getUltimaPaginaLida(leitor, false));
		arrastar(imagem, 50, 250); // para a direita: a anterior
		assertEquals("3 / 6", pagina(leitor));
		leitor.findViewById(R.id.botao_start).performClick();
		leitor.findViewById(R.id.botao_start).performClick();
		assertEquals("1 / 6", pagina(leitor));
		leitor.findViewById(R.id.botao_start).performClick();
		assertEquals("1 / 6", pagina(leitor));

		// Keeps the last path segment of each pagina_lida label; distinct keeps the first
		// occurrence in order, so revisiting a page adds nothing to the string.
		String paginas = GoogleAnalytics.getSentHits().stream().filter(h -> "pagina_lida".equals(h.get("&ea")))
				.map(h -> h.get("&el").replaceAll(".*/", "")).distinct().reduce("", (a, b) -> a + b + ",");
		assertEquals("2,90,3,1,", paginas);

		// o toque duplo amplia; a pagina seguinte volta inteira
		tocarDuasVezes(imagem);
		assertTrue(imagem.getScaleX() > 1f);
		leitor.findViewById(R.id.botao_end).performClick();
		// Moving to the next page must reset the zoom to exactly 1.
		assertEquals(1f, imagem.getScaleX(), 0.001f);

		// tema do leitor
		assertEquals(0xCC222222, ((ColorDrawable) leitor.findViewById(R.id.navbar).getBackground()).getColor());
		assertEquals(0xCC222222, ((ColorDrawable) leitor.findViewById(R.id.thumbs).getBackground()).getColor());
	}

	@Test
	public void paginaComVideoMostraOPlayerSobreACaixa() throws Exception {
		ViewerActivity leitor = ler(4);
		assertEquals("4 / 6", pagina(leitor));
		RelativeLayout area = (RelativeLayout) leitor.findViewById(R.id.area_pagina);
		VideoPlayer video = (VideoPlayer) area.getChildAt(1);
		assertNotNull(video);

		// caixa {60,200,480,270} numa pagina de 600x800 mostrada inteira e centrada
		float escala = Math.min(area.getWidth() / 600f, area.getHeight() / 800f);
		assertTrue(escala > 0);
		RelativeLayout.LayoutParams caixa = (RelativeLayout.LayoutParams) video.getLayoutParams();
		assertEquals(Math.round(480 * escala), caixa.width);
		assertEquals(Math.round(270 * escala), caixa.height);
		assertEquals(Math.round((area.getWidth() - 600 * escala) / 2 + 60 * escala), caixa.leftMargin);
		File arquivo = new File(edicao.pathDirectory(leitor), "video31.mp4");
		assertTrue(arquivo.isFile());
		// The player must play the file stored in the edition's own directory.
		assertTrue(shadowOf(video.videoview).getVideoURIString().endsWith(arquivo.getPath()));
		// a interatividade, com sua pagina e caixa, se serializa
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(video.ix_video);

		// a miniatura toca o video do inicio
		video.thumbvideo.performClick();
		// Tapping the thumbnail must start the video from position 0.
		assertEquals(0, video.videoview.getCurrentPosition());

		// tela cheia abre o video em outro app; a volta dali nao conta a pagina de novo
		long lidas = hits();
		video.fullscreen.performClick();
		// Fullscreen hands the local file URI to another activity.
		assertEquals(Uri.fromFile(arquivo), shadowOf(leitor).getNextStartedActivity().getData());
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(leitor);
		// The first restart, returning from fullscreen, must send no page-read hit; the next
		// restart is expected to add two.
		assertEquals(lidas, hits());
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(leitor);
		assertEquals(lidas + 2, hits());

		leitor.findViewById(R.id.botao_end).performClick();
		// Leaving the page must remove the player, leaving only the page as the area's child.
		assertEquals(1, area.getChildCount());
	}

	private static long hits() {
		// Counts every pagina_lida hit, repeats included, unlike the distinct list above.
		return GoogleAnalytics.getSentHits().stream().filter(h -> "pagina_lida".equals(h.get("&ea"))).count();
	}
}
