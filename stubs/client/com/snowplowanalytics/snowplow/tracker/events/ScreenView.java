// Stand-in for com.snowplowanalytics.snowplow.tracker.events.ScreenView (Snowplow Android tracker; the served
// trackers require a UUID screen id, which this app does not send). This is a stand-in: a screen name and free id.
package com.snowplowanalytics.snowplow.tracker.events;

public class ScreenView {

	private final String name;
	private final String id;

	private ScreenView(Builder builder) {
		this.name = builder.name;
		this.id = builder.id;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public static class Builder {
		private String name;
		private String id;

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder id(String id) {
			this.id = id;
			return this;
		}

		public ScreenView build() {
			return new ScreenView(this);
		}
	}
}
