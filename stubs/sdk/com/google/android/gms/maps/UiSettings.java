// Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings): the plain map view
// has no gestures, so the settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
