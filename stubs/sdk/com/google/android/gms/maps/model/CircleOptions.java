// Stand-in for Google Play services maps (com.google.android.gms.maps.model.CircleOptions): the stand-in
// map draws nothing, so only the radius is kept.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	double radius;

	public CircleOptions center(LatLng center) {
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public CircleOptions strokeColor(int color) {
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}
}
