/*
 * Each screen is given 1.5 s to settle before its texts and image are captured. The test then
 * polls every 100 ms for the next activity the app started, for up to 8 s from the capture. A
 * dialog that appears in that time while no activity opens is captured once, under the previous
 * screen's name. ApiService is set up for binding before the splash opens, so a bind from the app
 * finds its binder.
 */
package com.velverel.VTRENDSVicunha2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velverel.VTRENDSVicunha2.Services.ApiService;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.velverel.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

/**
 * Starts the app as the phone would (mvn -q test -Pstart): the stand-in server, then the launcher
 * activity, following each screen the app opens. Prints every screen's texts and writes a PNG of
 * it under target/screens/; stops when no new screen opens for a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static final long SEM_NOVA_TELA_MS = 8000;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Host.ligarServico(ApiService.class);
		int n = 0;
		Activity tela = Host.abrir(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		Dialog dialogo = null;
		while (tela != null) {
			Host.rodar(1500);
			mostrar(++n, tela.getClass().getSimpleName(), tela.getWindow().getDecorView());
			Activity anterior = tela;
			tela = null;
			long limite = System.currentTimeMillis() + SEM_NOVA_TELA_MS;
			while (tela == null && System.currentTimeMillis() < limite) {
				Host.rodar(100);
				tela = Host.seguinte();
				Dialog ultimo = ShadowDialog.getLatestDialog();
				// ultimo != dialogo stops the same dialog from being captured again on every poll.
				if (tela == null && ultimo != null && ultimo != dialogo && ultimo.isShowing()) {
					dialogo = ultimo;
					mostrar(++n, anterior.getClass().getSimpleName() + " (dialogo)", ultimo.getWindow().getDecorView());
				}
			}
		}
		StandInServer.stop();
	}

	private static void mostrar(int n, String nome, View raiz) throws Exception {
		System.out.println("== Tela " + n + ": " + nome);
		for (String texto : Host.textos(raiz))
			System.out.println("   " + texto);
		// Bitmap.createBitmap rejects a width or height of 0, so a view not yet laid out is drawn
		// on 1 by 1.
		int largura = Math.max(raiz.getWidth(), 1), altura = Math.max(raiz.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(bitmap));
		File pasta = new File("target/screens");
		pasta.mkdirs();
		// Each run of characters other than letters and digits becomes "_": screen 3 named
		// "BancaActivity (dialogo)" is written as 03-BancaActivity_dialogo_.png.
		File png = new File(pasta, String.format("%02d-%s.png", n, nome.replaceAll("[^A-Za-z0-9]+", "_")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		Files.write(png.toPath(), out.toByteArray());
		System.out.println("   [" + png + "]");
	}
}
