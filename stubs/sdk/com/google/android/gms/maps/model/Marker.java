// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker on the
// stand-in GoogleMap. showInfoWindow asks the map's info window adapter for the window, as the real
// map does before drawing it.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final String snippet;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null && adapter.getInfoWindow(this) == null) {
			adapter.getInfoContents(this);
		}
	}
}
