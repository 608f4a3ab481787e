/*
 * Tests how the app handles push broadcasts: each test sends a C2DM RECEIVE intent and reads what
 * the ShadowNotificationManager shows. The permission answer is written to the "Edicoes"
 * preferences first, as if the user had already been asked. push waits until the notification with
 * the given id shows the expected message, either as its text or as its big text, since the two
 * are joined before the comparison.
 */
package com.velverel.VTRENDSVicunha2.Push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	private static final int EDICAO = 42; // notificacoes de edicao usam o TitleID

	private Application app;
	private ShadowNotificationManager notificacoes;

	@Before
	public void setUp() {
		PublicacaoManager.clearInstance();
		app = RuntimeEnvironment.getApplication();
		notificacoes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * commit writes at once, so the setting is there before the broadcast is sent.
	 */
	private void responderNotificacoes(boolean permitidas) {
		app.getSharedPreferences("Edicoes", 0).edit().putBoolean("ja_perguntei_notificacoes", true)
				.putBoolean("notificacoes_permitidas", permitidas).commit();
	}

	private Notification push(int id, String mensagem, String edicao) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", mensagem);
		if (edicao != null)
			intent.putExtra("magazine_id", edicao);
		app.sendBroadcast(intent);
		// If the message never shows within 15 s, the call still returns what is posted under the
		// id, possibly null, and the caller's assertNotNull fails.
		Host.rodar(15000, () -> notificacoes.getNotification(id) != null
				&& mensagem.equals(notificacoes.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT, "").toString()
						+ notificacoes.getNotification(id).extras.getCharSequence(Notification.EXTRA_BIG_TEXT, "")));
		return notificacoes.getNotification(id);
	}

	@Test
	public void cadaTipoDePushMostraSuaNotificacao() {
		responderNotificacoes(true);

		Notification simples = push(0, "Novidades da semana", null);
		assertNotNull(simples);
		assertEquals(BancaActivity.class.getName(), shadowOf(simples.contentIntent).getSavedIntent().getComponent().getClassName());

		// Both edition pushes use the same id, so the second replaces the first: edition 101 gets
		// one Download action, while 102 gets none and carries its message as big text.
		Notification gratis = push(EDICAO, "Edição 1 chegou", "101");
		assertNotNull(gratis);
		assertEquals(1, gratis.actions.length);
		assertEquals("Download", gratis.actions[0].title.toString());

		Notification paga = push(EDICAO, "Edição 2 à venda", "102");
		assertNotNull(paga);
		assertNull(paga.actions);
		assertEquals("Edição 2 à venda", paga.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}

	@Test
	public void semPermissaoNenhumaNotificacao() {
		responderNotificacoes(false);
		// Without magazine_id this is a plain message, the kind that does show when notifications
		// are allowed.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Oi"));
		Host.rodar(3000);
		assertEquals(0, notificacoes.size());
	}

	@Test
	public void acaoDownloadLevaAoDownloadDaEdicao() throws Exception {
		responderNotificacoes(true);
		Notification gratis = push(EDICAO, "Edição 1 chegou", "101");
		PublicacaoManager.clearInstance();

		gratis.actions[0].actionIntent.send();
		assertTrue(Host.seguinte() instanceof SplashActivity);
		assertEquals(101, SplashActivity.getTodownload().getId());
		assertNotNull(Host.esperar(BancaActivity.class, 15000));
		assertTrue(SplashActivity.getTodownload().isBaixando());
		// um Splash aberto sem a edicao esquece o download (estado estatico do processo)
		Host.abrir(SplashActivity.class, new Intent().putExtras(new Bundle()));
	}
}
