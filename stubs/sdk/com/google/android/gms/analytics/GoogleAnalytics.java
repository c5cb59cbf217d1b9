// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): trackers send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Logger logger = level -> {
	};

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * The tracking id is ignored, and the returned Tracker sends nothing, unlike the real one,
	 * which sends hits to that property.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
