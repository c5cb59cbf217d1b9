// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate): the stand-in map
// draws nothing, so the camera move holds nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
	CameraUpdate() {
	}
}
