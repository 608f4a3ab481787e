// Stand-in for com.snowplowanalytics.snowplow.tracker.Tracker (Snowplow Android tracker, see events/ScreenView).
// This is a stand-in: track() turns a ScreenView into a self-describing ("ue") event in a payload_data body and
// hands it to the Emitter, which sends it to the collector off the caller's thread.
package com.snowplowanalytics.snowplow.tracker;

import java.util.UUID;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.snowplowanalytics.snowplow.tracker.events.ScreenView;

public class Tracker {

	static final String TRACKER_VERSION = "standin-1.0";
	static final String PAYLOAD_SCHEMA = "iglu:com.snowplowanalytics.snowplow/payload_data/jsonschema/1-0-4";
	static final String UNSTRUCT_SCHEMA = "iglu:com.snowplowanalytics.snowplow/unstruct_event/jsonschema/1-0-0";
	static final String SCREEN_VIEW_SCHEMA = "iglu:com.snowplowanalytics.snowplow/screen_view/jsonschema/1-0-0";

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private final Emitter emitter;
	private final String namespace;
	private final String appId;
	private final Subject subject = new Subject();

	/**
	 * The builder's context is dropped, and events carry no platform ("p") field, which the
	 * Snowplow tracker always sets.
	 */
	private Tracker(TrackerBuilder builder) {
		this.emitter = builder.emitter;
		this.namespace = builder.namespace;
		this.appId = builder.appId;
	}

	public Subject getSubject() {
		return subject;
	}

	public void track(ScreenView screenView) {
		JsonObject screen = new JsonObject();
		screen.addProperty("name", screenView.getName());
		screen.addProperty("id", screenView.getId());
		JsonObject inner = new JsonObject();
		inner.addProperty("schema", SCREEN_VIEW_SCHEMA);
		inner.add("data", screen);
		JsonObject unstruct = new JsonObject();
		unstruct.addProperty("schema", UNSTRUCT_SCHEMA);
		unstruct.add("data", inner);

		JsonObject event = new JsonObject();
		event.addProperty("e", "ue");
		event.addProperty("tv", TRACKER_VERSION);
		event.addProperty("tna", namespace);
		event.addProperty("aid", appId);
		String userId = subject.getUserId();
		if (userId != null) {
			event.addProperty("uid", userId);
		}
		event.addProperty("ue_pr", GSON.toJson(unstruct));
		event.addProperty("eid", UUID.randomUUID().toString());
		event.addProperty("dtm", Long.toString(System.currentTimeMillis()));

		JsonArray data = new JsonArray();
		data.add(event);
		JsonObject payload = new JsonObject();
		payload.addProperty("schema", PAYLOAD_SCHEMA);
		payload.add("data", data);
		emitter.send(GSON.toJson(payload));
	}

	public static class TrackerBuilder {
		private final Emitter emitter;
		private final String namespace;
		private final String appId;

		public TrackerBuilder(Emitter emitter, String namespace, String appId, Context context) {
			this.emitter = emitter;
			this.namespace = namespace;
			this.appId = appId;
		}

		public Tracker build() {
			return new Tracker(this);
		}
	}
}
