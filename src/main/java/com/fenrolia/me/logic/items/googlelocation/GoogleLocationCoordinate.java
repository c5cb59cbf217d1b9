package com.fenrolia.me.logic.items.googlelocation;

import java.util.List;

/**
 * A Google geocoding reply for a place id: {results: [...]}.
 */
public class GoogleLocationCoordinate {

	private List<Result> results;

	public List<Result> getResults() {
		return results;
	}
}
