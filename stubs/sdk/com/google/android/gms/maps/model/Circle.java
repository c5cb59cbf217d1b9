// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Circle): a circle on the
// stand-in GoogleMap (radius in metres).
package com.google.android.gms.maps.model;

public final class Circle {
	private double radius;

	public Circle(CircleOptions options) {
		this.radius = options.radius;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
