/*
 * Calls BancaActivity.initGCM on the application and observes the two push paths through their
 * side effects. When the Play services package is installed, the registration id reaches the
 * statistics token and no pooling alarm is set. When it is absent, a pooling alarm is scheduled,
 * and sending its PendingIntent by hand drives the check for new editions. Alarms are found
 * through ShadowAlarmManager by the receiver class their intent targets.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.Pooling.PoolingUtils;
import com.velverel.VTRENDSVicunha2.Utils.Estatisticas;
import com.velverel.standin.StandInServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class InitGCMTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	private Application app;
	private ShadowAlarmManager alarmes;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarmes = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Marks notifications as already asked and allowed, so initGCM runs from the state where
		// notifications are enabled.
		app.getSharedPreferences("Edicoes", 0).edit().putBoolean("ja_perguntei_notificacoes", true)
				.putBoolean("notificacoes_permitidas", true).commit();
		GoogleCloudMessaging.reset();
	}

	/**
	 * Returns the first scheduled PendingIntent whose saved intent targets the receiver's class
	 * name, or null.
	 */
	private PendingIntent alarme(Class<?> receptor) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarmes.getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receptor.getName()))
				return a.operation;
		return null;
	}

	@Test
	public void registroRelataOTokenAFila() throws Exception {
		// Installing a package with this name makes Play services appear present, so registration
		// is used instead of pooling.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);

		BancaActivity.initGCM(app, false);
		assertTrue(Host.rodar(10000, () -> GoogleCloudMessaging.getLastRegistrationId() != null
				&& GoogleCloudMessaging.getLastRegistrationId().equals(Estatisticas.getTokenStored())));
		assertNull(alarme(PoolingUtils.class));
	}

	@Test
	public void semPlayServicesOPoolingAnunciaNovaEdicao() throws Exception {
		// Without that package, initGCM schedules the pooling alarm instead.
		BancaActivity.initGCM(app, false);
		PendingIntent pooling = alarme(PoolingUtils.class);
		assertNotNull(pooling);

		// a primeira leitura so registra a edicao mais nova
		pooling.send();
		// The stored latest edition becomes 104, and no notification is posted on this first read.
		assertTrue(Host.rodar(10000, () -> app.getSharedPreferences("Pooling", 0).getInt("ultima_edicao", 0) == 104));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());

		// Puts edition 105 at the head of the editions array, so the second send finds a newer
		// edition and posts a notification naming it; the server files are reset in finally.
		StandInServer.put("1/42/titulo.json", StandInServer.read("1/42/titulo.json").replace("\"edicoes\": [",
				"\"edicoes\": [{\"id\": 105, \"titulo\": \"Edição 5\"},"));
		try {
			pooling.send();
			assertTrue(Host.rodar(10000, () -> shadowOf(nm).getNotification(0) != null));
			assertEquals("Nova edição disponível: Edição 5", shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString());
		} finally {
			StandInServer.reset();
		}
	}
}
