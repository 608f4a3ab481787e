// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services, not served by any registry).
// This is a stand-in: send() records the hit with the tracking id ("&tid") and the current screen name ("&cd").
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private volatile String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>();
		if (params != null) {
			hit.putAll(params);
		}
		hit.put("&tid", trackingId);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		GoogleAnalytics.record(hit);
	}
}
