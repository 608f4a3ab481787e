// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services, not served by any registry).
// This is a stand-in: Play services count as available when the package "com.google.android.gms" is installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {

	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		if (context == null) {
			return ConnectionResult.SERVICE_MISSING;
		}
		try {
			// Only the package's presence is checked, so this never returns
			// SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_DISABLED, unlike Play services, which
			// also checks version and enabled state.
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String message;
		switch (errorCode) {
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			message = "This app needs a newer version of Google Play services.";
			break;
		case ConnectionResult.SERVICE_DISABLED:
			message = "Google Play services are disabled on this device.";
			break;
		default:
			message = "Google Play services are missing on this device.";
			break;
		}
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
