/*
 * Stand-in for Google Analytics' MapBuilder: builds the hit parameters that the EasyTracker
 * stand-in then drops.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder set(String key, Object value) {
		if (value != null)
			map.put(key, String.valueOf(value));
		return this;
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("category", category).set("action", action).set("label", label).set("value", value);
	}

	public static MapBuilder createException(String description, Boolean fatal) {
		return new MapBuilder().set("description", description).set("fatal", fatal);
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
