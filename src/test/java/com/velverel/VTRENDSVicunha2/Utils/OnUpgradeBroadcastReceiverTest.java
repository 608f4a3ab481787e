/*
 * Robolectric test that replacing the app's package makes the upgrade receiver register with
 * GoogleCloudMessaging again and report the token. It fakes an installed Play services package,
 * selects the "google" store, and seeds an old "registration_id" with appVersion 0. It then sends
 * ACTION_MY_PACKAGE_REPLACED, waits until the last registered id equals the saved one, and checks
 * that Estatisticas holds the same token.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnUpgradeBroadcastReceiverTest {

	@After
	public void tearDown() {
		// setStore is static, so the store is set back to empty after the test.
		Constants.setStore("");
	}

	@Test
	public void aposAtualizarRegistraDeNovoERelataOToken() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		Constants.setStore("google");
		GoogleCloudMessaging.reset();
		// id guardado por uma versao anterior; notificacoes ainda nao perguntadas
		app.getSharedPreferences("SplashActivity", 0).edit().putString("registration_id", "regid-antigo")
				.putInt("appVersion", 0).commit();

		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		assertTrue(Host.rodar(10000, () -> GoogleCloudMessaging.getLastRegistrationId() != null
				&& GoogleCloudMessaging.getLastRegistrationId().equals(
						app.getSharedPreferences("SplashActivity", 0).getString("registration_id", ""))));
		assertEquals(GoogleCloudMessaging.getLastRegistrationId(), Estatisticas.getTokenStored());
	}
}
