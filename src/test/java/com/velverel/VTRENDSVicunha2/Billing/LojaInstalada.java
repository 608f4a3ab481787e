package com.velverel.VTRENDSVicunha2.Billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.StandInBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The phone's part for the stores: the installer package that SplashActivity reads and, for Google
 * Play, the store app's billing service, bound when the app asks for it.
 */
public final class LojaInstalada {

	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

	private LojaInstalada() {
	}

	/** Installed from Google Play, whose billing service answers the app. */
	public static void google() {
		// SplashActivity reads this installer name to choose the store.
		instalador("com.android.vending");
		Application app = RuntimeEnvironment.getApplication();
		ComponentName servico = new ComponentName("com.android.vending", StandInBillingService.class.getName());
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// Declaring the service with the BIND filter lets the app's lookup of the billing intent
		// find it.
		pm.addServiceIfNotPresent(servico);
		pm.addIntentFilterForService(servico, new IntentFilter(BIND));
		Intent intent = new Intent(BIND).setPackage("com.android.vending").setComponent(servico);
		// The binder from the service's onBind is what the app receives when it binds this intent.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, servico,
				Robolectric.buildService(StandInBillingService.class, intent).create().get().onBind(intent));
	}

	/** Installed from Google Play on a phone whose store app has no billing service. */
	public static void googleSemBilling() {
		// No service is registered, so the app's attempt to bind billing finds nothing.
		instalador("com.android.vending");
	}

	/** Installed from the Amazon store (its PurchasingManager stand-in answers in process). */
	public static void amazon() {
		instalador("com.amazon.venezia");
	}

	private static void instalador(String pacote) {
		Application app = RuntimeEnvironment.getApplication();
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), pacote);
	}
}
