// Stand-in for com.snowplowanalytics.snowplow.tracker.Subject (Snowplow Android tracker, see events/ScreenView).
// This is a stand-in: only the user id that is sent as "uid" with later events.
package com.snowplowanalytics.snowplow.tracker;

public class Subject {

	private volatile String userId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	String getUserId() {
		return userId;
	}
}
