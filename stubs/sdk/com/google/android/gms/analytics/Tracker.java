// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker): there is no analytics server,
// so nothing is sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
