// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi):
// the fused provider is the platform android.location.LocationManager here. The last location is the
// newest last-known fix of the enabled providers; updates are asked of every provider (the passive one
// aside; the platform delivers while a provider is enabled) on the calling thread's looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

	FusedLocationProviderApi() {
	}

	private static LocationManager platform(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = platform(client);
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		return last;
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		LocationManager manager = platform(client);
		android.location.LocationListener platformListener = listener::onLocationChanged;
		listeners.put(listener, platformListener);
		for (String provider : manager.getAllProviders()) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				manager.requestLocationUpdates(provider, request.interval, 0, platformListener, Looper.myLooper());
			}
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null) {
			platform(client).removeUpdates(platformListener);
		}
	}
}
