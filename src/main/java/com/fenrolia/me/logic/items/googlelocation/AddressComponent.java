package com.fenrolia.me.logic.items.googlelocation;

import java.util.List;

/**
 * One address component of a geocoding result, e.g. types ["locality", "political"].
 */
public class AddressComponent {

	private List<String> types;

	public List<String> getTypes() {
		return types;
	}
}
