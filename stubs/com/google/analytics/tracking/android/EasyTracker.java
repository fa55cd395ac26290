/*
 * Stand-in for the Google Analytics v3 EasyTracker, which no package registry serves. It sends
 * nothing anywhere: each hit is written to the Android log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
	private static EasyTracker _instance;

	public static EasyTracker getInstance(Context context) {
		if (_instance == null) {
			_instance = new EasyTracker();
		}
		return _instance;
	}

	public void send(Map<String, String> hit) {
		Log.i("EasyTracker", "send " + hit);
	}

	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "activityStart " + activity.getLocalClassName());
	}

	public void activityStop(Activity activity) {
		Log.i("EasyTracker", "activityStop " + activity.getLocalClassName());
	}
}
