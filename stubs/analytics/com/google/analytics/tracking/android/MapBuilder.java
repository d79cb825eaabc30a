/*
 * Stand-in for Google Analytics' MapBuilder: the hits it builds are empty, and the EasyTracker
 * stand-in drops them.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	/**
	 * The category, action, label and value are ignored, whereas the real builder keeps them as
	 * fields of the hit.
	 */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder();
	}

	public static MapBuilder createException(String description, Boolean fatal) {
		return new MapBuilder();
	}

	public Map<String, String> build() {
		return new HashMap<String, String>();
	}
}
