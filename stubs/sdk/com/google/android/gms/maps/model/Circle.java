// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Circle): a circle on the
// stand-in GoogleMap (center and radius in metres).
package com.google.android.gms.maps.model;

public final class Circle {
	private final LatLng center;
	private double radius;

	public Circle(CircleOptions options) {
		this.center = options.center;
		this.radius = options.radius;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
