/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry here serves.
 * Each hit is logged under the tag "Tracker" and nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> logged = new HashMap<String, String>(hit);
		logged.put("screen", screenName);
		Log.i("Tracker", trackingId + " " + logged);
	}
}
