// Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest): the
// platform is asked for updates at the interval; the fastest interval and priority are not kept.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	long interval;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}
}
