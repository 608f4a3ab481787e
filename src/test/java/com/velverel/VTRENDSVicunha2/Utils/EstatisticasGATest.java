/*
 * Opening the splash must send a "Splash" screenview to each of two trackers, with custom
 * dimension 4 set to the title id 42. It must also send a "root" event labelled false and a
 * Snowplow event naming the screen. A direct ad-read call must then report edition 101 and ad 7.
 * Sent hits and collectors are cleared first so only this test's traffic is counted.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.velverel.standin.Coletores;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EstatisticasGATest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	@Test
	public void telaChegaAosDoisColetores() {
		GoogleAnalytics.clearSentHits();
		Coletores.limpar();
		Host.abrir(SplashActivity.class, new Intent());

		Set<String> trackers = new HashSet<>();
		boolean root = false;
		for (Map<String, String> hit : GoogleAnalytics.getSentHits()) {
			if ("screenview".equals(hit.get("&t")) && "Splash".equals(hit.get("&cd"))) {
				trackers.add(hit.get("&tid"));
				assertEquals("42", hit.get("&cd4"));
			}
			// The flag accumulates with |=, so one matching hit anywhere in the list is enough.
			root |= "root".equals(hit.get("&ea")) && "false".equals(hit.get("&el"));
		}
		// Set equality requires exactly these two trackers; repeated hits to one tracker collapse.
		assertEquals(Set.of("UA-LOCAL-1", "UA-LOCAL-2"), trackers);
		assertTrue(root);

		assertTrue(Host.rodar(10000, () -> Coletores.eventosSnowplow().toString().contains("vtrends-local/Splash")));

		// o anuncio lido leva o id do anuncio, nao o do aparelho
		EstatisticasGA.anunciolidoGA(42, 101, 7, 3, "Anuncio", "VTRENDS", "id-do-aparelho");
		// The Snowplow event must carry the edition 101 and ad 7 path.
		assertTrue(Host.rodar(10000, () -> Coletores.eventosSnowplow().toString().contains("/101/ad_7")));
	}
}
