/*
 * Tests delivery of LogTab errors to the collector's "logs" queue when the statistics alarm fires.
 * setUp sends a connectivity broadcast, which must start EstatisticasAlarm. tique then fires the
 * next scheduled alarm's PendingIntent by hand instead of waiting for real time. The tests check
 * routing to logs and not estatisticas, delivery after a server outage without duplicates, and
 * that a tick with no network stops the alarm and sends nothing.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.standin.Coletores;
import com.velverel.standin.StandInServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class EstatisticasTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	private Application app;
	private ShadowAlarmManager alarmes;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarmes = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Coletores.limpar();
		// a conexao liga o alarme das estatisticas
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.rodar(200);
		// Every test relies on an alarm already being scheduled, since tique fires it directly.
		assertTrue(EstatisticasAlarm.isAlarmRunning());
	}

	private void tique() throws Exception {
		// Requires a scheduled alarm; with none, peekNextScheduledAlarm returns null and the call
		// fails.
		alarmes.peekNextScheduledAlarm().operation.send();
		Host.rodar(100);
	}

	private long recebidas(String fila, String texto) {
		return Coletores.mensagens(fila).stream().filter(m -> m.contains(texto)).count();
	}

	@Test
	public void erroForaDoModoDevChegaAFilaDeLogs() throws Exception {
		LogTab.e("teste", "Falha de teste", new IllegalStateException("causa do erro"));
		tique();
		assertTrue(Host.rodar(15000, () -> recebidas("logs", "Falha de teste") == 1));
		assertTrue(Coletores.mensagens("logs").toString().contains("causa do erro"));
		// The error must go only to the logs queue, never to the statistics queue.
		assertEquals(0, recebidas("estatisticas", "Falha de teste"));
	}

	@Test
	public void aFilaEsperaOServidorEAConexao() throws Exception {
		LogTab.e("teste", "Enviar depois");
		StandInServer.stop();
		try {
			// A tick while the server is down must not lose the message; it has to stay queued for
			// the next tick.
			tique();
			Host.rodar(3000);
		} finally {
			StandInServer.start();
		}
		tique();
		assertTrue(Host.rodar(15000, () -> recebidas("logs", "Enviar depois") == 1));
		// A further tick after delivery must not resend, so the count stays at one.
		tique();
		Host.rodar(1000);
		assertEquals(1, recebidas("logs", "Enviar depois"));

		// sem conexao o tique para o alarme e nada sai
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LogTab.e("teste", "Sem rede");
		tique();
		// A tick without a connection must cancel the alarm, and the message logged just before is
		// not sent.
		assertFalse(EstatisticasAlarm.isAlarmRunning());
		Host.rodar(1000);
		assertEquals(0, recebidas("logs", "Sem rede"));
	}
}
