package com.fenrolia.me.logic.items.googlelocation;

/**
 * The geometry of a geocoding result.
 */
public class Geometry {

	private Location location;

	public Location getLocation() {
		return location;
	}
}
