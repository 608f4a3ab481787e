// Stand-in for com.snowplowanalytics.snowplow.tracker.Emitter (Snowplow Android tracker, see events/ScreenView).
// This is a stand-in: it POSTs each payload to the collector's tp2 path on one background thread; failures are
// logged and dropped. An endpoint without a scheme gets "http://"; the tp2 path is appended unless present.
package com.snowplowanalytics.snowplow.tracker;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.util.Log;

public class Emitter {

	private static final String TAG = "SnowplowEmitter";
	private static final String TP2_PATH = "/com.snowplowanalytics.snowplow/tp2";

	private final String uri;
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "snowplow-emitter");
		t.setDaemon(true);
		return t;
	});

	private Emitter(EmitterBuilder builder) {
		this.uri = collectorUri(builder.endpoint);
	}

	static String collectorUri(String endpoint) {
		if (endpoint == null || endpoint.trim().isEmpty()) {
			return null;
		}
		String base = endpoint.trim();
		if (!base.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
			base = "http://" + base;
		}
		if (base.endsWith(TP2_PATH)) {
			return base;
		}
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + TP2_PATH;
	}

	void send(final String body) {
		if (uri == null) {
			Log.w(TAG, "No collector endpoint; event dropped");
			return;
		}
		// Each body is posted once on this one thread and dropped if that post fails, whereas the
		// Snowplow emitter keeps events in a store on the device and retries the ones that fail.
		executor.execute(() -> post(body));
	}

	private void post(String body) {
		HttpURLConnection conn = null;
		try {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(bytes);
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				in.close();
			}
			if (code < 200 || code >= 300) {
				Log.w(TAG, "Collector answered HTTP " + code + "; event dropped");
			}
		} catch (Exception e) {
			Log.w(TAG, "Sending to " + uri + " failed; event dropped", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static class EmitterBuilder {
		private final String endpoint;

		public EmitterBuilder(String endpoint, Context context) {
			// The context is ignored here, whereas the Snowplow emitter uses it to open that event
			// store.
			this.endpoint = endpoint;
		}

		public Emitter build() {
			return new Emitter(this);
		}
	}
}
