package com.fenrolia.me.logic.items.googlelocation;

/**
 * A point of a geocoding result's geometry.
 */
public class Location {

	private double lat;

	private double lng;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
