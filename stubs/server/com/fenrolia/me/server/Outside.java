// Stand-in: part of the backend replacement for the app's REST server (and for Google Places/Geocoding,
// Facebook Graph page fan count, Foursquare venue details). Answers the outside services in their own
// JSON shapes (no Fenrolia envelope), computed from the seeded places and businesses and the stored state.
package com.fenrolia.me.server;

import com.google.gson.JsonObject;

import java.util.*;

import static com.fenrolia.me.server.Store.*;

class Outside {
	private final Store st;

	Outside(Store st) { this.st = st; }

	// ---- Google: place/autocomplete/json?input=&location=lat,lng and geocode/json?place_id=

	FenroliaServer.Reply google(FenroliaServer.Req r) {
		if (r.path.equals("place/autocomplete/json")) {
			String input = r.q("input");
			if (input == null || input.isBlank()) return FenroliaServer.Reply.json(200, o("predictions", List.of(), "status", "INVALID_REQUEST"));
			double[] at = latLng(r.q("location"));
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject p : st.places) if (wordsStartWith(s(p, "desc"), input)) found.add(p);
			if (at != null) found.sort(Comparator.comparingDouble(p -> Store.dist(at[0], at[1], d(p, "lat", 0), d(p, "lng", 0))));
			List<JsonObject> predictions = new ArrayList<>();
			for (JsonObject p : found.subList(0, Math.min(5, found.size()))) predictions.add(o("description", s(p, "desc"), "place_id", s(p, "id")));
			return FenroliaServer.Reply.json(200, o("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK"));
		}
		if (r.path.equals("geocode/json")) {
			String id = r.q("place_id");
			if (id == null) return FenroliaServer.Reply.json(200, o("results", List.of(), "status", "INVALID_REQUEST"));
			JsonObject p = st.place(id);
			if (p == null) return FenroliaServer.Reply.json(200, o("results", List.of(), "status", "ZERO_RESULTS"));
			City c = st.cities.get(s(p, "city"));
			List<JsonObject> comps = new ArrayList<>();
			if (!s(p, "name").equals(c.name)) comps.add(o("types", p.get("types")));
			comps.add(o("types", List.of("locality", "political")));
			comps.add(o("types", List.of("administrative_area_level_1", "political")));
			comps.add(o("types", List.of("country", "political")));
			JsonObject result = o("address_components", comps, "formatted_address", s(p, "desc"), "place_id", id, "types", p.get("types"),
					"geometry", o("location", o("lat", d(p, "lat", 0), "lng", d(p, "lng", 0))));
			return FenroliaServer.Reply.json(200, o("results", List.of(result), "status", "OK"));
		}
		return FenroliaServer.Reply.json(404, o("status", "NOT_FOUND", "error_message", "Unknown Maps API path " + r.path));
	}

	// ---- Facebook Graph: {pageId}?fields=fan_count,...

	FenroliaServer.Reply facebook(FenroliaServer.Req r) {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1);
		Biz page = null;
		for (Biz b : st.biz.values()) if (id.equals(s(b.d, "fb"))) page = b;
		if (page == null) return FenroliaServer.Reply.json(400, o("error", o("message", "Unsupported get request. Object with ID '" + id + "' does not exist",
				"type", "GraphMethodException", "code", 100)));
		JsonObject o = o("id", id);
		String fields = r.q("fields") == null ? "" : r.q("fields");
		for (String f : fields.split(",")) if (f.trim().equals("fan_count")) put(o, "fan_count", i(page.d, "fans", 0) + st.favCount(page.id));
		return FenroliaServer.Reply.json(200, o);
	}

	// ---- Foursquare v2: venues/{id} and the photo files photos/{id}/{W}x{H}

	FenroliaServer.Reply foursquare(FenroliaServer.Req r) {
		String base = r.base.replace("/api/", "/foursquare/");
		if (r.path.startsWith("photos/")) {
			String[] p = r.path.split("/");
			Photo ph = null;
			try { ph = st.photos.get(Integer.parseInt(p[1])); } catch (NumberFormatException e) { ph = null; }
			if (ph != null) { ph.views++; return FenroliaServer.Reply.image(ph.bytes); }
			String[] wh = p.length > 2 ? p[2].split("x") : new String[]{"480", "320"};
			int w = 480, h = 320;
			try { w = Math.min(1000, Integer.parseInt(wh[0])); h = Math.min(1000, Integer.parseInt(wh[1])); } catch (RuntimeException e) { w = 480; h = 320; }
			return FenroliaServer.Reply.image(FenroliaServer.placeholder(w, h, 0xB39DDB));
		}
		if (r.path.startsWith("venues/")) {
			String id = r.path.substring(7);
			for (Biz b : st.biz.values()) if (id.equals(s(b.d, "fs"))) return FenroliaServer.Reply.json(200, o("meta", o("code", 200), "response", o("venue", venue(b, base))));
			return error(400, "param_error", "Value " + id + " is invalid for venue id");
		}
		return error(404, "endpoint_error", "Foursquare API endpoint not found: " + r.path);
	}

	private JsonObject venue(Biz b, String base) {
		JsonObject d = b.d;
		int shoutouts = 0; for (Shout s : st.shouts.values()) if (s.biz == b.id) shoutouts++;
		JsonObject v = o("id", s(d, "fs"), "name", s(d, "name"), "stats", o("checkinsCount", i(d, "checkins", 0) + shoutouts));
		List<JsonObject> photos = new ArrayList<>();
		for (Photo p : st.photos.values()) if (p.biz != null && p.biz == b.id) photos.add(0, photo("" + p.id, p.time, base));
		photos.add(photo("venue-" + b.id, st.start, base));
		put(v, "photos", o("count", photos.size(), "groups", List.of(o("type", "venue", "name", "Venue photos", "count", photos.size(), "items", photos))));
		put(v, "bestPhoto", photos.get(0));
		if (d.has("price")) put(v, "price", o("tier", i(d, "price", 1), "currency", "$"));
		String web = s(d, "web");
		if (web != null) {
			if (path(b)[0] == st.firstLevel.get(0).id) put(v, "menu", o("type", "Menu", "url", web + "/menu", "mobileUrl", web + "/menu"));
			JsonObject info = obj(d, "info");
			if (info != null && "Yes".equals(s(info, "Delivery"))) put(v, "delivery", o("url", web + "/order"));
		}
		return v;
	}

	private int[] path(Biz b) { return st.path(b.cats.get(0)); }

	private static JsonObject photo(String id, long time, String base) {
		return o("id", id, "createdAt", time / 1000, "prefix", base + "photos/" + id + "/", "suffix", "", "width", 480, "height", 320, "visibility", "public");
	}

	private static FenroliaServer.Reply error(int code, String type, String detail) {
		return FenroliaServer.Reply.json(code, o("meta", o("code", code, "errorType", type, "errorDetail", detail), "response", o()));
	}

	private static double[] latLng(String s) {
		try { String[] p = s.split(","); return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())}; }
		catch (RuntimeException e) { return null; }
	}

	private static boolean wordsStartWith(String text, String input) {
		String in = input.trim().toLowerCase();
		String t = text.toLowerCase();
		if (t.startsWith(in)) return true;
		for (String w : t.split("[\\s,]+")) if (w.startsWith(in)) return true;
		return false;
	}

}
