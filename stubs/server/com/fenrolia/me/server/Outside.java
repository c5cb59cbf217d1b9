// Stand-in: part of the backend replacement for the app's REST server (and for Google Places/Geocoding,
// Facebook Graph page fan count, Foursquare venue details). Answers the outside services in their own
// JSON shapes (no Fenrolia envelope), computed from the seeded places and businesses and the stored state.
package com.fenrolia.me.server;

import static com.fenrolia.me.server.Store.integer;
import static com.fenrolia.me.server.Store.json;
import static com.fenrolia.me.server.Store.number;
import static com.fenrolia.me.server.Store.object;
import static com.fenrolia.me.server.Store.put;
import static com.fenrolia.me.server.Store.string;

import com.fenrolia.me.server.Store.Business;
import com.fenrolia.me.server.Store.City;
import com.fenrolia.me.server.Store.Photo;
import com.fenrolia.me.server.Store.Shoutout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Outside {
	private final Store store;

	Outside(Store store) {
		this.store = store;
	}

	// ---- Google: place/autocomplete/json?input=&location=lat,lng and geocode/json?place_id=

	FenroliaServer.Reply google(FenroliaServer.Request request) {
		// Any key parameter is ignored here, while the real Places service answers REQUEST_DENIED
		// without a valid key.
		if (request.path.equals("place/autocomplete/json")) {
			String input = request.parameter("input");
			if (input == null || input.isBlank()) {
				return FenroliaServer.Reply.json(200, json("predictions", List.of(), "status", "INVALID_REQUEST"));
			}
			double[] origin = latitudeAndLongitude(request.parameter("location"));
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject place : store.places) {
				if (wordsStartWith(string(place, "desc"), input)) {
					found.add(place);
				}
			}
			if (origin != null) {
				// Matches are sorted strictly by distance from location; the real service uses
				// location only to bias its ranking.
				found.sort(Comparator.comparingDouble(place -> Store.distance(origin[0], origin[1], number(place, "lat", 0), number(place, "lng", 0))));
			}
			List<JsonObject> predictions = new ArrayList<>();
			for (JsonObject place : found.subList(0, Math.min(5, found.size()))) {
				// Each prediction carries only description and place_id, without the
				// matched_substrings, terms and structured_formatting that Google adds.
				predictions.add(json("description", string(place, "desc"), "place_id", string(place, "id")));
			}
			return FenroliaServer.Reply.json(200, json("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK"));
		}
		if (request.path.equals("geocode/json")) {
			String id = request.parameter("place_id");
			if (id == null) {
				return FenroliaServer.Reply.json(200, json("results", List.of(), "status", "INVALID_REQUEST"));
			}
			JsonObject place = store.place(id);
			if (place == null) {
				return FenroliaServer.Reply.json(200, json("results", List.of(), "status", "ZERO_RESULTS"));
			}
			City city = store.cities.get(string(place, "city"));
			List<JsonObject> components = new ArrayList<>();
			if (!string(place, "name").equals(city.name)) {
				// Components here carry only types, with none of the long_name and short_name that
				// real Geocoding results always include.
				components.add(json("types", place.get("types")));
			}
			components.add(json("types", List.of("locality", "political")));
			components.add(json("types", List.of("administrative_area_level_1", "political")));
			components.add(json("types", List.of("country", "political")));
			JsonObject result = json("address_components", components, "formatted_address", string(place, "desc"), "place_id", id, "types", place.get("types"),
					"geometry", json("location", json("lat", number(place, "lat", 0), "lng", number(place, "lng", 0))));
			return FenroliaServer.Reply.json(200, json("results", List.of(result), "status", "OK"));
		}
		return FenroliaServer.Reply.json(404, json("status", "NOT_FOUND", "error_message", "Unknown Maps API path " + request.path));
	}

	// ---- Facebook Graph: {pageId}?fields=fan_count,...

	FenroliaServer.Reply facebook(FenroliaServer.Request request) {
		// No access_token is checked, while the Graph API rejects a request that has none.
		String id = request.path.substring(request.path.lastIndexOf('/') + 1);
		Business page = null;
		for (Business business : store.businesses.values()) {
			if (id.equals(string(business.seed, "fb"))) {
				page = business;
			}
		}
		if (page == null) {
			return FenroliaServer.Reply.json(400, json("error", json("message", "Unsupported get request. Object with ID '" + id + "' does not exist",
					"type", "GraphMethodException", "code", 100)));
		}
		JsonObject node = json("id", id);
		String fields = request.parameter("fields") == null ? "" : request.parameter("fields");
		for (String field : fields.split(",")) {
			// Only fan_count is filled in, and any other requested field is left out, unlike the
			// Graph API, which returns it; the count also adds the app's favorites to the seeded
			// number.
			if (field.trim().equals("fan_count")) {
				put(node, "fan_count", integer(page.seed, "fans", 0) + store.favoriteCount(page.id));
			}
		}
		return FenroliaServer.Reply.json(200, node);
	}

	// ---- Foursquare v2: venues/{id} and the photo files photos/{id}/{W}x{H}

	FenroliaServer.Reply foursquare(FenroliaServer.Request request) {
		String baseUrl = request.apiUrl.replace("/api/", "/foursquare/");
		// No client credentials or OAuth token are required here, unlike Foursquare v2.
		if (request.path.startsWith("photos/")) {
			String[] segments = request.path.split("/");
			Photo photo = null;
			try {
				photo = store.photos.get(Integer.parseInt(segments[1]));
			} catch (NumberFormatException exception) {
				photo = null;
			}
			if (photo != null) {
				photo.views++;
				return FenroliaServer.Reply.image(photo.bytes);
			}
			String[] size = segments.length > 2 ? segments[2].split("x") : new String[]{"480", "320"};
			int width = 480;
			int height = 320;
			try {
				// A size name such as "original", which Foursquare accepts, fails to parse here
				// and falls back to 480x320; sizes are also capped at 1000.
				width = Math.min(1000, Integer.parseInt(size[0]));
				height = Math.min(1000, Integer.parseInt(size[1]));
			} catch (RuntimeException exception) {
				width = 480;
				height = 320;
			}
			return FenroliaServer.Reply.image(FenroliaServer.placeholder(width, height, 0xB39DDB));
		}
		if (request.path.startsWith("venues/")) {
			String id = request.path.substring(7);
			for (Business business : store.businesses.values()) {
				if (id.equals(string(business.seed, "fs"))) {
					return FenroliaServer.Reply.json(200, json("meta", json("code", 200), "response", json("venue", venue(business, baseUrl))));
				}
			}
			return error(400, "param_error", "Value " + id + " is invalid for venue id");
		}
		return error(404, "endpoint_error", "Foursquare API endpoint not found: " + request.path);
	}

	private JsonObject venue(Business business, String baseUrl) {
		JsonObject seed = business.seed;
		int shoutouts = 0;
		for (Shoutout shoutout : store.shoutouts.values()) {
			if (shoutout.business == business.id) {
				shoutouts++;
			}
		}
		JsonObject venue = json("id", string(seed, "fs"), "name", string(seed, "name"), "stats", json("checkinsCount", integer(seed, "checkins", 0) + shoutouts));
		List<JsonObject> photos = new ArrayList<>();
		for (Photo photo : store.photos.values()) {
			if (photo.business != null && photo.business == business.id) {
				photos.add(0, photoView("" + photo.id, photo.time, baseUrl));
			}
		}
		photos.add(photoView("venue-" + business.id, store.startTime, baseUrl));
		put(venue, "photos", json("count", photos.size(), "groups", List.of(json("type", "venue", "name", "Venue photos", "count", photos.size(), "items", photos))));
		put(venue, "bestPhoto", photos.get(0));
		if (seed.has("price")) {
			put(venue, "price", json("tier", integer(seed, "price", 1), "currency", "$"));
		}
		String website = string(seed, "web");
		if (website != null) {
			if (store.categoryPath(business.categories.get(0))[0] == store.firstLevelCategories.get(0).id) {
				put(venue, "menu", json("type", "Menu", "url", website + "/menu", "mobileUrl", website + "/menu"));
			}
			JsonObject information = object(seed, "info");
			if (information != null && "Yes".equals(string(information, "Delivery"))) {
				put(venue, "delivery", json("url", website + "/order"));
			}
		}
		return venue;
	}

	private static JsonObject photoView(String id, long time, String baseUrl) {
		// The suffix is empty, so prefix plus a size gives photos/{id}/{W}x{H}, while real
		// Foursquare suffixes name the image file.
		return json("id", id, "createdAt", time / 1000, "prefix", baseUrl + "photos/" + id + "/", "suffix", "", "width", 480, "height", 320, "visibility", "public");
	}

	private static FenroliaServer.Reply error(int code, String type, String detail) {
		return FenroliaServer.Reply.json(code, json("meta", json("code", code, "errorType", type, "errorDetail", detail), "response", json()));
	}

	private static double[] latitudeAndLongitude(String text) {
		try {
			String[] parts = text.split(",");
			return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		} catch (RuntimeException exception) {
			return null;
		}
	}

	private static boolean wordsStartWith(String text, String input) {
		String typed = input.trim().toLowerCase();
		String lowered = text.toLowerCase();
		if (lowered.startsWith(typed)) {
			return true;
		}
		for (String word : lowered.split("[\\s,]+")) {
			if (word.startsWith(typed)) {
				return true;
			}
		}
		return false;
	}

}
