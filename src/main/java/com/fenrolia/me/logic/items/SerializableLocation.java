package com.fenrolia.me.logic.items;

import android.location.Location;

import java.io.Serializable;

/**
 * The latitude, longitude and accuracy of a location, in a form the files manager can save.
 */
public class SerializableLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private double latitude;

	private double longitude;

	private float accuracy;

	public SerializableLocation(Location location) {
		this(location.getLatitude(), location.getLongitude(), location.getAccuracy());
	}

	public SerializableLocation(double latitude, double longitude, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}
}
