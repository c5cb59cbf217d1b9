// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): draws nothing and has no
// camera; it keeps the markers, info window adapter and listeners it is given. The getters at the end are
// not part of the real API.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		return new Circle(options);
	}

	/** Removes the markers. */
	public void clear() {
		markers.clear();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void animateCamera(CameraUpdate update) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	/** No indoor maps here, so it never becomes enabled. */
	public boolean setIndoorEnabled(boolean enabled) {
		return false;
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** DiscoverJobsTest.resultsOnAMapOpenTheBusinessOfAPin finds the pin to tap here. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Marker.showInfoWindow asks it for the window, as the real map does. */
	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	/** DiscoverJobsTest.resultsOnAMapOpenTheBusinessOfAPin taps the pin's info window through it. */
	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClickListener;
	}

	/** BusinessProfileJobsTest.callBookRideNavigateAndOpenTheWebsite taps the map through it. */
	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}
}
