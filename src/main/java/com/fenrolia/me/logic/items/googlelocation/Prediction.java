package com.fenrolia.me.logic.items.googlelocation;

/**
 * One autocomplete prediction: its text and Google place id.
 */
public class Prediction {

	private String description;

	private String place_id;

	public String getDescription() {
		return description;
	}

	public String getPlace_id() {
		return place_id;
	}
}
