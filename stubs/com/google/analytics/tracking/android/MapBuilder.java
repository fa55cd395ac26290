/*
 * Stand-in for the Google Analytics v3 MapBuilder, which no package registry serves: it builds the
 * map of an event hit for the EasyTracker stand-in.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private Map<String, String> _map = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder._map.put("&t", "event");
		builder._map.put("&ec", category);
		builder._map.put("&ea", action);
		builder._map.put("&el", label);
		builder._map.put("&ev", value == null ? null : value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(_map);
	}
}
