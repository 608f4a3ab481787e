// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services, not served by any registry).
// This is a stand-in: register() issues its own registration id when Play services are present on the device.
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static GoogleCloudMessaging instance;
	private static final Map<String, String> registrations = new HashMap<String, String>();
	private static volatile String lastRegistrationId;

	private volatile Context context;

	private GoogleCloudMessaging() {
	}

	/** One instance per process; it follows the latest application context (a new one per Robolectric test). */
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		if (context != null) {
			Context app = context.getApplicationContext();
			instance.context = app != null ? app : context;
		}
		return instance;
	}

	public String getMessageType(Intent intent) {
		if (intent == null) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	public String register(String... senderIds) throws IOException {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS
				|| senderIds == null || senderIds.length == 0) {
			throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
		}
		StringBuilder key = new StringBuilder();
		for (String id : senderIds) {
			if (id == null || id.isEmpty()) {
				throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
			}
			key.append(id).append(',');
		}
		synchronized (registrations) {
			String regId = registrations.get(key.toString());
			if (regId == null) {
				// The id is made here with no network call; Play services get it from Google's
				// servers, so this is never a real registration token.
				regId = "regid-" + UUID.randomUUID();
				registrations.put(key.toString(), regId);
			}
			lastRegistrationId = regId;
			return regId;
		}
	}

	/** For tests: the last registration id handed out, or null. */
	public static String getLastRegistrationId() {
		return lastRegistrationId;
	}

	/** For tests: forgets every registration id issued so far. */
	public static void reset() {
		synchronized (registrations) {
			registrations.clear();
			lastRegistrationId = null;
		}
	}
}
