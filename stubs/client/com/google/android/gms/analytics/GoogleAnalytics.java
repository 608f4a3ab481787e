// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services, not served by any registry).
// This is a stand-in: trackers record their hits in a list in this process instead of sending them to Google.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private static final List<Map<String, String>> sentHits =
			Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	static void record(Map<String, String> hit) {
		sentHits.add(Collections.unmodifiableMap(hit));
	}

	/** For tests: a copy of every hit sent by any tracker, oldest first. */
	public static List<Map<String, String>> getSentHits() {
		synchronized (sentHits) {
			return new ArrayList<Map<String, String>>(sentHits);
		}
	}

	/** For tests: forgets the hits sent so far. */
	public static void clearSentHits() {
		sentHits.clear();
	}
}
