/*
 * Holds one geocoding result: the point through geometry, the formatted address, the typed address
 * components and the place id. Field names follow the reply's snake_case keys; getPlaceId returns
 * place_id.
 */
package com.fenrolia.me.logic.items.googlelocation;

import java.util.List;

/**
 * One geocoding result.
 */
public class Result {

	private Geometry geometry;

	private String formatted_address;

	private List<AddressComponent> address_components;

	private String place_id;

	public Geometry getGeometry() {
		return geometry;
	}

	public String getFormatted_address() {
		return formatted_address;
	}

	public List<AddressComponent> getAddress_components() {
		return address_components;
	}

	public String getPlaceId() {
		return place_id;
	}
}
