// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor): a marker
// icon; the stand-in map draws nothing, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
