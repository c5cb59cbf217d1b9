package com.fenrolia.me.logic.items.googlelocation;

import java.util.List;

/**
 * A Google Places autocomplete reply: {predictions: [...]}. The popular places assets share it.
 */
public class GoogleLocationAutocomplete {

	private List<Prediction> predictions;

	public List<Prediction> getPredictions() {
		return predictions;
	}
}
