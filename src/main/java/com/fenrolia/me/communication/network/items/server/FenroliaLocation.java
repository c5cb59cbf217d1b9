/*
 * Holds a place's display name and its neighbourhood, suburb, town, city and state. With no
 * setters, each part keeps its loaded value, and any part the source left out stays null.
 */
package com.fenrolia.me.communication.network.items.server;

import java.io.Serializable;

/**
 * A reverse-geocoded place attached to broadcasts, polls, ads, search queries and the config.
 */
public class FenroliaLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String displayName;

	private String neighbourhood;

	private String suburb;

	private String town;

	private String city;

	private String state;

	public String getDisplayName() {
		return displayName;
	}

	public String getNeighbourhood() {
		return neighbourhood;
	}

	public String getSuburb() {
		return suburb;
	}

	public String getTown() {
		return town;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}
}
