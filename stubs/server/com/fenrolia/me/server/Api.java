// Stand-in: part of the backend replacement for the app's REST server (and for Google Places/Geocoding,
// Facebook Graph page fan count, Foursquare venue details). The app's own API under /api/: every
// reply is HTTP 200 with the envelope {serverResponseResult:{code, message, time}, serverResponseObject},
// computed from the stored state and the request.
package com.fenrolia.me.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.*;

import static com.fenrolia.me.server.Store.*;

class Api {
	static class Fail extends RuntimeException {
		final String code; final Object payload;
		Fail(String code, String msg) { this(code, msg, null); }
		Fail(String code, String msg, Object payload) { super(msg); this.code = code; this.payload = payload; }
	}

	private final Store st;
	private final long ttl;

	Api(Store st, long ttl) { this.st = st; this.ttl = ttl; }

	static String phoneKey(int cc, String number) { return cc + ":" + (number == null ? "" : number.replaceAll("\\D", "").replaceFirst("^0+", "")); }

	FenroliaServer.Reply handle(FenroliaServer.Req r) {
		long t0 = System.currentTimeMillis();
		Map<String, String> headers = new LinkedHashMap<>();
		String code = "SUCCESS", msg = "OK"; Object payload;
		st.base = r.base;
		try {
			FenroliaServer.Reply image = photo(r);
			if (image != null) return image;
			Object[] res = route(r, headers);
			if (res.length == 3) { code = (String) res[0]; msg = (String) res[1]; payload = res[2]; } else payload = res[0];
		} catch (Fail f) {
			code = f.code; msg = f.getMessage(); payload = f.payload;
		}
		JsonObject env = o("serverResponseResult", o("serverResponseResultCode", code, "serverResponseResultMessage", msg,
				"serverResponseResultExecutionTime", (int) (System.currentTimeMillis() - t0)));
		put(env, "serverResponseObject", payload);
		FenroliaServer.Reply reply = FenroliaServer.Reply.json(200, env);
		reply.headers.putAll(headers);
		return reply;
	}

	private static Object[] ok(Object payload) { return new Object[]{payload}; }

	private static Object[] res(String code, String msg, Object payload) { return new Object[]{code, msg, payload}; }

	// ---- tokens

	private String issue(Integer user) {
		Tok t = new Tok(); t.token = (user == null ? "anon-" : "user-") + UUID.randomUUID(); t.user = user; t.time = System.currentTimeMillis();
		st.tokens.put(t.token, t);
		return t.token;
	}

	/** The signed-in user of the request's token; an error reply otherwise. */
	private U me(FenroliaServer.Req r) {
		if (r.token == null || r.token.isEmpty()) throw new Fail("TOKEN_NOT_EXIST", "No Fenrolia-Token was sent");
		Tok t = st.tokens.get(r.token);
		if (t == null) throw new Fail("BAD_TOKEN", "Unknown token");
		if (t.user == null) throw new Fail("BAD_TOKEN", "An anonymous token cannot do this; register first");
		if (System.currentTimeMillis() - t.time > ttl) throw new Fail("TOKEN_EXPIRED", "The token has expired");
		return st.users.get(t.user);
	}

	/** Like me() for requests that anyone may make: null without a user token. */
	private U viewer(FenroliaServer.Req r) {
		Tok t = r.token == null ? null : st.tokens.get(r.token);
		return t == null || t.user == null ? null : me(r);
	}

	private static JsonObject body(FenroliaServer.Req r) { JsonElement e = r.json(); return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }

	private static JsonArray bodyArray(FenroliaServer.Req r) {
		JsonElement e = r.json();
		if (e != null && e.isJsonArray()) return e.getAsJsonArray();
		JsonArray a = new JsonArray(); if (e != null && e.isJsonObject()) a.add(e);
		return a;
	}

	private static <T> List<T> page(List<T> l, int from, int size) {
		if (from < 0) from = 0;
		if (from >= l.size()) return new ArrayList<>();
		return new ArrayList<>(l.subList(from, size <= 0 ? l.size() : Math.min(l.size(), from + size)));
	}

	private U user(int id) {
		U u = st.users.get(id);
		if (u == null || !u.authorized) throw new Fail("USER_DOESNT_EXIST", "No user " + id);
		return u;
	}

	private Biz biz(int id) {
		Biz b = st.biz.get(id);
		if (b == null) throw new Fail("FAILED", "No business " + id);
		return b;
	}

	private Ask ask(int id) {
		Ask a = st.asks.get(id);
		if (a == null) throw new Fail("FAILED", "No ask " + id);
		return a;
	}

	private void visible(U me, U u) {
		if (u.priv && me.id != u.id && !st.follows(me.id, u.id)) throw new Fail("FAILED", u.first + "'s profile is private");
	}

	private List<JsonObject> users(Collection<U> l, U me) { List<JsonObject> o = new ArrayList<>(); for (U u : l) o.add(st.user(u, me, false)); return o; }

	// ---- photos (served as images, not as envelopes)

	private FenroliaServer.Reply photo(FenroliaServer.Req r) {
		boolean small = "Small".equalsIgnoreCase(r.q("photoType"));
		switch (r.path) {
			case "userPhotos/redirectToUserPhoto": {
				U u = st.users.get(r.qi("userId", 0));
				return FenroliaServer.Reply.image(u != null && u.avatar != null ? u.avatar : FenroliaServer.placeholder(small ? 64 : 320, small ? 64 : 320, 0x8FA3BF));
			}
			case "serviceProviderPhotos/redirectToServiceProviderPhoto": {
				Photo latest = null;
				for (Photo p : st.photos.values()) if (p.biz != null && p.biz == r.qi("serviceProviderId", 0)) latest = p;
				if (latest != null) latest.views++;
				return FenroliaServer.Reply.image(latest != null ? latest.bytes : FenroliaServer.placeholder(small ? 64 : 480, small ? 64 : 320, 0xFF9F80));
			}
			case "photo/redirectToPhoto": {
				Photo p = st.photos.get(r.qi("photoId", 0));
				if (p != null) p.views++;
				return FenroliaServer.Reply.image(p != null ? p.bytes : FenroliaServer.placeholder(small ? 64 : 480, small ? 64 : 320, 0x9CCC9C));
			}
			default: return null;
		}
	}

	// ---- the API

	private Object[] route(FenroliaServer.Req r, Map<String, String> headers) {
		long now = System.currentTimeMillis();
		String method = r.method;
		switch (r.path) {
			// A. accounts
			case "users/anonymousToken":
				headers.put("Fenrolia-Token", issue(null));
				return res("ANONYMOUS_TOKEN_SUCCESSFULLY_GENERATED", "Anonymous token generated", null);
			case "users/register": return register(r);
			case "users/authorize": return authorize(r, headers);
			case "users/resendPinCode": {
				JsonObject b = body(r); JsonObject ph = obj(b, "userPhoneNumber");
				U u = byPhone(i(ph, "phoneNumberCountryCode", 1), s(ph, "phoneNumberNumber"));
				if (u == null) return res("USER_DOESNT_EXIST", "No account for this phone number; create one first", null);
				return res("NEW_PIN_CODE_SENT", sendPin(u), null);
			}
			case "users/refreshToken": {
				Tok t = r.token == null ? null : st.tokens.get(r.token);
				if (t == null) throw new Fail("BAD_TOKEN", "Unknown token");
				st.tokens.remove(t.token);
				headers.put("Fenrolia-Token", issue(t.user));
				return res(t.user != null && System.currentTimeMillis() - t.time > ttl ? "SUCCESS" : "TOKEN_STILL_VALID", "Token refreshed", null);
			}
			case "userPhotos/upload": {
				U me = me(r); byte[] p = r.parts.get("photo");
				if (p == null || p.length == 0) return res("UPLOAD_FILE_FAILED", "No photo was sent", null);
				me.avatar = p;
				return res("UPLOAD_FILE_SUCCESSFULL", "Profile photo saved", null);
			}
			case "devices/register": {
				U me = me(r); JsonObject b = body(r);
				if (s(b, "deviceToken") == null || s(b, "deviceToken").isEmpty()) throw new Fail("FAILED", "No device token");
				me.devices.removeIf(d -> Objects.equals(s(d, "deviceUdid"), s(b, "deviceUdid")));
				me.devices.add(o("deviceToken", s(b, "deviceToken"), "deviceUdid", s(b, "deviceUdid"), "deviceType", s(b, "deviceType") == null ? "Android" : s(b, "deviceType")));
				return ok(me.devices);
			}
			case "users/referralCode": return ok(o("userRefferalCodeId", me(r).code));
			case "userContacts/sync": {
				U me = me(r); JsonElement e = r.json();
				if (e == null || !e.isJsonArray()) return res("FAILED_TO_UPDATE_CONTACTS", "Send the address book as a list of contacts", null);
				List<JsonObject> l = new ArrayList<>();
				for (JsonElement c : e.getAsJsonArray()) {
					JsonObject x = c.getAsJsonObject().deepCopy();
					put(x, "userContactId", ++st.seq); put(x, "userId", me.id); put(x, "userContactCreatedAt", now); put(x, "userContactUpdatedAt", now);
					l.add(x);
				}
				st.contacts.put(me.id, l);
				// The businesses found in the address book become the user's favourites, private until shared.
				for (Biz b : st.biz.values()) if (st.contact(me, s(b.d, "phone")) != null && st.fav(me.id, b.id) == null) {
					Fav f = new Fav(); f.user = me.id; f.biz = b.id; f.time = now; f.disc = false; st.favs.add(f);
				}
				return res("SUCCESSFULLY_UPDATED_CONTACTS", l.size() + " contacts saved", l);
			}

			// B. users and following
			case "users/me": { U me = me(r); return ok(st.user(me, me, false)); }
			case "users/get": { U me = me(r); return ok(st.user(user(r.qi("userId", 0)), me, false)); }
			case "users/friends": {
				U me = me(r); List<U> l = new ArrayList<>();
				for (U u : st.following(me.id)) if (st.follows(u.id, me.id)) l.add(u);
				return ok(users(l, me));
			}
			case "users/followers": case "users/following": {
				U me = me(r); U who = r.q("userId") == null ? me : user(r.qi("userId", 0));
				visible(me, who);
				return ok(users(r.path.endsWith("followers") ? st.followers(who.id) : st.following(who.id), me));
			}
			case "serviceProviders/userFriends": {
				U me = me(r); Biz b = biz(r.qi("serviceProviderId", 0));
				return ok(users(page(st.friendsWhoFav(me, b.id), r.qi("from", 0), r.qi("size", 20)), me));
			}
			case "userFriends/follow": case "userFriends/unfollow": case "userFriends/respond": case "userFriends/notificationSettings":
				return friends(r, now);

			// C. activity
			case "userActivity/me": case "userActivity/friend": {
				U me = me(r); JsonObject b = body(r);
				U who = r.path.endsWith("friend") ? user(i(obj(b, "userActivityEventFriend"), "userId", 0)) : me;
				visible(me, who);
				List<Object[]> l = new ArrayList<>();
				for (Fav f : st.favs) if (f.user == who.id && (f.disc || who == me)) { Biz bz = st.biz.get(f.biz);
					l.add(new Object[]{f.time, "ServiceProvidersAddedFromSearch", st.biz(bz, me), d(bz.d, "lat", 0), d(bz.d, "lng", 0)}); }
				for (Follow f : st.follows) if (f.to == who.id && Boolean.TRUE.equals(f.approved)) { U u = st.users.get(f.from);
					l.add(new Object[]{f.time, "FollowerAdded", st.user(u, me, false), u.lat, u.lng}); }
				for (JsonObject c : st.contacts.getOrDefault(who.id, List.of())) {
					long t = (long) d(c, "userContactUpdatedAt", 0);
					for (U u : st.users.values()) if (u.authorized && u != who && st.contact(who, u.phone) == c) l.add(new Object[]{t, "UserContactsAdded", st.user(u, me, false), u.lat, u.lng});
					for (Biz bz : st.biz.values()) if (st.contact(who, s(bz.d, "phone")) == c)
						l.add(new Object[]{t, "ServiceProvidersAddedFromAddressBook", st.biz(bz, me), d(bz.d, "lat", 0), d(bz.d, "lng", 0)});
				}
				l.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
				List<JsonObject> out = new ArrayList<>();
				for (Object[] x : page(l, i(b, "userActivityEventFrom", 0), i(b, "userActivityEventSize", 20)))
					out.add(o("userActivityEventAnalyticsEventAction", x[1], "userActivityEventObject", x[2], "userActivityEventCreatedAt", x[0],
							"userActivityEventSimpleUserAgent", "Fenrolia", "userActivityEventLatitude", x[3], "userActivityEventLongitude", x[4],
							"userActivityEventApproximateLocation", false));
				return ok(out);
			}
			case "activity/recent": case "activity/mine": case "activity/followingRecent": case "activity/following": {
				U me = me(r); JsonObject b = body(r);
				int uid = i(b, "activityEventUserId", 0);
				U who = uid == 0 ? me : user(uid);
				visible(me, who);
				Set<String> types = new HashSet<>(); for (JsonElement e : arr(b, "activityEventTypes")) types.add(e.getAsString());
				Set<Integer> followed = new HashSet<>(); for (U u : st.following(me.id)) followed.add(u.id);
				List<Ev> l = new ArrayList<>();
				for (Ev e : st.events) {
					boolean in = r.path.equals("activity/recent") ? e.owner == who.id && (who == me || e.actor == who.id)
							: r.path.equals("activity/mine") ? e.owner == me.id && e.actor == me.id
							: e.owner == e.actor && followed.contains(e.actor);
					if (in && (types.isEmpty() || types.contains(e.type))) l.add(e);
				}
				l.sort((x, y) -> Long.compare(y.time, x.time));
				List<JsonObject> out = new ArrayList<>();
				for (Ev e : page(l, i(b, "activityEventFrom", 0), i(b, "activityEventSize", 20))) out.add(st.event(e, me));
				return ok(out);
			}
			case "activity/srs": {
				U me = me(r); List<JsonObject> out = new ArrayList<>();
				for (Ask a : st.asks.values()) {
					if (st.repliesOf(a.id).isEmpty()) continue;
					JsonObject asker = st.user(st.users.get(a.user), me, true);
					put(asker, "broadcast", st.ask(a, me, true));
					out.add(o("analyticsEventId", "srs" + a.id, "activityEventType", "UserSentBroadcast", "analyticsEventCreatedAt", a.time,
							"analyticsEventObject", o("activityUserGamification", asker)));
				}
				return ok(out);
			}

			// D. categories
			case "categories/firstLevel": { List<JsonObject> l = new ArrayList<>(); for (Cat c : st.firstLevel) l.add(st.firstView(c)); return ok(l); }
			case "categories/secondLevel": {
				Cat f = st.cats.get(r.qi("categoryFirstLevelId", 0));
				if (f == null || f.level != 1) throw new Fail("FAILED", "No first-level category " + r.q("categoryFirstLevelId"));
				List<Cat> subs = new ArrayList<>(f.subs);
				subs.sort((x, y) -> countIn(y.id) - countIn(x.id));
				List<JsonObject> l = new ArrayList<>();
				for (int k = 0; k < subs.size(); k++) l.add(st.secondView(subs.get(k), k < 2 && countIn(subs.get(k).id) > 0 ? 1 : 3));
				return ok(l);
			}
			case "categories/thirdLevel": {
				Cat c = st.cats.get(r.qi("categorySecondLevelId", 0));
				if (c == null || c.level != 2 || c.parent.id != r.qi("categoryFirstLevelId", c.parent.id)) throw new Fail("FAILED", "No such second-level category");
				List<JsonObject> l = new ArrayList<>(); for (Cat t : c.subs) l.add(st.thirdView(t));
				return ok(l);
			}
			case "categories/trending": {
				Map<Integer, Integer> score = new HashMap<>();
				for (Ask a : st.asks.values()) if (a.cat != null) score.merge(a.cat, 10, Integer::sum);
				for (Fav f : st.favs) for (int c : st.biz.get(f.biz).cats) score.merge(c, 1, Integer::sum);
				List<Integer> ids = new ArrayList<>(score.keySet());
				ids.sort((x, y) -> score.get(y) - score.get(x));
				List<JsonObject> l = new ArrayList<>();
				for (int id : page(ids, 0, 8)) { JsonObject h = st.heading(id); put(h, "categoryHeadingsRelevancy", score.get(id)); l.add(h); }
				return ok(l);
			}

			// E. businesses and search
			case "search/serviceProviders": case "search/serviceProvidersByTerm": case "search/nearby": case "search/recommended":
			case "search/nearbyRestaurants": case "favorites/search":
				return search(r, now);
			case "userLocations/static": {
				U me = me(r); JsonObject b = body(r);
				me.sLat = d(b, "searchQueryLatitude", me.lat); me.sLng = d(b, "searchQueryLongitude", me.lng);
				return ok(null);
			}
			case "search/autocomplete": {
				U me = viewer(r); Q q = query(body(r));
				String term = q.term == null ? "" : q.term.trim().toLowerCase();
				if (term.isEmpty()) return ok(new ArrayList<>());
				List<JsonObject> l = new ArrayList<>();
				for (Cat c : st.cats.values()) if (c.name.toLowerCase().contains(term)) {
					if (c.level == 1) l.add(sr("CategoryFirstLevel", st.firstView(c), c.name, null));
					else l.add(sr("CategoryHeading", st.heading(c.id), c.name, null));
				}
				List<Biz> found = new ArrayList<>();
				for (Biz b : st.biz.values()) if (s(b.d, "name").toLowerCase().contains(term) && near(q, b)) found.add(b);
				sortByDistance(found, q);
				for (Biz b : page(found, 0, 10)) l.add(sr("ServiceProvider", st.biz(b, me), s(b.d, "name"), null));
				return ok(l);
			}
			case "search/askAutocomplete": {
				U me = me(r); Q q = query(body(r));
				String term = q.term == null ? "" : q.term.trim().toLowerCase();
				List<JsonObject> l = new ArrayList<>();
				if (term.isEmpty()) return ok(l);
				for (Ask a : st.asks.values())
					if (a.user == me.id && a.note != null && a.note.toLowerCase().contains(term) && l.size() < 3) {
						JsonObject av = st.ask(a, me, false);
						for (String k : new String[]{"broadcastId", "broadcastCreatedAt", "broadcastUpdatedAt", "recommendationsCount", "broadcastUsers"}) av.remove(k);
						l.add(sr("Broadcast", av, a.note, null));
					}
				for (Cat c : st.cats.values()) if (c.level > 1 && c.name.toLowerCase().contains(term)) l.add(sr("CategoryHeading", st.heading(c.id), c.name, null));
				return ok(l);
			}
			case "search/recent": return recent(me(r));
			case "serviceProviders/get": { U me = viewer(r); return ok(st.biz(biz(r.qi("serviceProviderId", 0)), me)); }
			case "serviceProviders/openingHours": {
				Biz b = biz(r.qi("serviceProviderId", 0)); List<JsonObject> l = new ArrayList<>();
				for (long[] h : st.hours(b)) l.add(o("serviceProviderId", b.id, "serviceProviderOpeningHoursDay", h[0],
						"serviceProviderOpeningHoursOpen", h[1], "serviceProviderOpeningHoursClose", h[2], "serviceProviderOpeningHoursCreatedAt", st.start));
				return ok(l);
			}
			case "serviceProviders/additionalInfo": {
				Biz b = biz(r.qi("serviceProviderId", 0)); List<JsonObject> l = new ArrayList<>(); int n = 0;
				JsonObject info = obj(b.d, "info");
				if (info != null) for (Map.Entry<String, JsonElement> e : info.entrySet()) {
					int id = b.id * 100 + ++n;
					l.add(o("additionalInfoNameId", id, "additionalInfoNameName", e.getKey(), "additionalInfoNameCreatedAt", st.start,
							"additionalInfos", List.of(o("additionalInfoId", id, "additionalInfoNameId", id, "additionalInfoNameValue", e.getValue().getAsString(), "additionalInfoCreatedAt", st.start))));
				}
				return ok(l);
			}
			case "serviceProviders/externalReferences": {
				Biz b = biz(r.qi("serviceProviderId", 0)); List<JsonObject> l = new ArrayList<>();
				String[][] refs = {{"fb", "Facebook"}, {"fs", "Foursquare"}, {"web", "Website"}, {"mail", "Email"}, {"ot", "Opentable"}};
				for (int k = 0; k < refs.length; k++) if (s(b.d, refs[k][0]) != null)
					l.add(o("externalReferenceId", b.id * 10 + k, "externalReferenceSourceId", k + 1, "externalReferenceExternalId", s(b.d, refs[k][0]),
							"externalReferenceExternalReferenceSource", o("externalReferenceSourceId", k + 1, "externalReferenceSourceName", refs[k][1])));
				return ok(l);
			}
			case "serviceProviders/directions": {
				Biz b = biz(r.qi("serviceProviderId", 0)); double lat = r.qd("latitude", 0), lng = r.qd("longitude", 0);
				if (lat == 0 && lng == 0) throw new Fail("FAILED", "No location");
				double km = Store.dist(lat, lng, d(b.d, "lat", 0), d(b.d, "lng", 0)) * 1.3;
				List<JsonObject> l = new ArrayList<>();
				Object[][] modes = {{"Walking", 5.0, 0}, {"Bicycling", 15.0, 0}, {"Driving", 25.0, 3}, {"Transit", 20.0, 6}};
				for (Object[] m : modes) {
					long min = Math.max(1, Math.round(km / (Double) m[1] * 60) + (Integer) m[2]);
					l.add(o("estimatedTimeArrivalType", m[0], "estimatedTimeArrivalDistanceInMeter", (int) Math.round(km * 1000),
							"estimatedTimeArrivalTimestampReadable", min < 60 ? min + (min == 1 ? " min" : " mins") : min / 60 + (min / 60 == 1 ? " hour " : " hours ") + min % 60 + " mins"));
				}
				return ok(o("directionsEstimatedTimeArrivals", l));
			}
			case "serviceProviders/share": {
				U me = me(r);
				for (JsonElement e : bodyArray(r)) {
					JsonObject sh = e.getAsJsonObject(); String net = s(obj(sh, "serviceProviderUserExternalReferencesExternalReferenceSource"), "externalReferenceSourceName");
					biz(i(sh, "serviceProviderId", 0));
					if (me.refs.stream().noneMatch(x -> x.source.equalsIgnoreCase(net))) throw new Fail("FAILED", "No " + net + " account is connected");
				}
				return ok(null);
			}
			case "favorites": {
				U me = me(r); U who = r.q("userId") == null ? me : user(r.qi("userId", 0));
				visible(me, who);
				List<Fav> l = new ArrayList<>(); for (Fav f : st.favs) if (f.user == who.id && (who == me || f.disc)) l.add(f);
				l.sort((x, y) -> Long.compare(y.time, x.time));
				List<JsonObject> out = new ArrayList<>(); for (Fav f : l) out.add(st.biz(st.biz.get(f.biz), me));
				return ok(out);
			}
			case "favorites/add": case "favorites/remove": case "favorites/discover": case "favorites/undiscover": {
				U me = me(r);
				for (JsonElement e : bodyArray(r)) {
					int id = e.isJsonObject() ? i(e.getAsJsonObject(), "serviceProviderId", 0) : e.getAsInt();
					Biz b = biz(id); Fav f = st.fav(me.id, b.id);
					if (r.path.endsWith("/add") && f == null) {
						f = new Fav(); f.user = me.id; f.biz = b.id; f.time = now; st.favs.add(f);
						st.event("UserFavoriteServiceProvider", me.id, me.id, now, r.agent).biz = b.id;
					} else if (r.path.endsWith("/remove")) st.favs.remove(f);
					else if (f != null && !r.path.endsWith("/add")) f.disc = r.path.endsWith("/discover");
				}
				List<JsonObject> out = new ArrayList<>();
				for (Fav f : st.favs) if (f.user == me.id) out.add(st.biz(st.biz.get(f.biz), me));
				return ok(out);
			}
			case "ads/forSearch": case "ads/forBroadcast": {
				U me = viewer(r); JsonObject b = body(r); List<int[]> cats = new ArrayList<>(); double lat, lng; String term = null;
				if (r.path.endsWith("forSearch")) { Q q = query(b); cats = q.cats; lat = q.lat; lng = q.lng; term = q.term; }
				else {
					Ask a = st.asks.get(i(b, "broadcastId", 0));
					JsonObject h = obj(b, "broadcastCategoryHeading"); int[] t = h == null ? null : triplet(h);
					if (t == null && a != null && a.cat != null) t = st.path(a.cat);
					if (t != null) cats.add(t);
					lat = a != null ? a.lat : d(b, "broadcastLatitude", 0); lng = a != null ? a.lng : d(b, "broadcastLongitude", 0);
				}
				for (Ad ad : st.ads.values()) {
					boolean cat = false;
					for (int c : ad.cats) for (int[] t : cats) { int[] p = st.path(c); if ((t[0] == 0 || t[0] == p[0]) && (t[1] == 0 || t[1] == p[1]) && (t[2] == 0 || t[2] == p[2])) cat = true; }
					if (cats.isEmpty() && term != null) for (int c : ad.cats) if (term.toLowerCase().contains(st.cats.get(c).name.toLowerCase())) cat = true;
					if (cat && ((lat == 0 && lng == 0) || Store.dist(lat, lng, ad.lat, ad.lng) <= ad.radius)) return ok(st.ad(ad, me, r.base));
				}
				throw new Fail("FAILED", "No advertisement for this search");
			}
			case "ads/click": case "ads/sponsoredReplyClicked": {
				Ad ad = st.ads.get(r.qi("advertisementId", i(body(r), "advertisementId", 0)));
				if (ad == null) throw new Fail("FAILED", "No advertisement " + r.q("advertisementId"));
				return ok(null);
			}

			// F. comments, photos, shoutouts
			case "comments": {
				U me = viewer(r); Biz b = biz(r.qi("serviceProviderId", 0)); List<Cmt> l = new ArrayList<>();
				for (Cmt c : st.comments) if (c.biz == b.id) l.add(c);
				l.sort((x, y) -> Long.compare(y.time, x.time));
				List<JsonObject> out = new ArrayList<>(); for (Cmt c : page(l, r.qi("from", 0), r.qi("size", 20))) out.add(st.comment(c, me));
				return ok(out);
			}
			case "comments/add": {
				U me = me(r); JsonObject b = body(r); Biz bz = biz(i(b, "serviceProviderId", 0)); String text = s(b, "commentText");
				if (text == null || text.isBlank()) throw new Fail("FAILED", "The comment is empty");
				if (!st.isFav(me, bz.id)) throw new Fail("COMMENT_PROVIDER_NOT_FAVORITE", "Add the business to your favorites before commenting");
				for (Cmt c : st.comments) if (c.user == me.id && c.biz == bz.id) throw new Fail("COMMENT_ALREADY_EXIST", "You already commented on this business");
				Cmt c = new Cmt(); c.id = ++st.seq; c.user = me.id; c.biz = bz.id; c.text = text.trim(); c.time = now; st.comments.add(c);
				Ev e = st.event("UserCommentOnServiceProvider", me.id, me.id, now, r.agent); e.biz = bz.id; e.cmt = c.id;
				return ok(st.comment(c, me));
			}
			case "comments/remove": {
				U me = me(r); int id = i(body(r), "commentId", 0);
				for (Cmt c : st.comments) if (c.id == id) {
					if (c.user != me.id) throw new Fail("FAILED", "Only the writer can remove a comment", false);
					st.comments.remove(c); st.events.removeIf(e -> e.cmt != null && e.cmt == id);
					return ok(true);
				}
				throw new Fail("FAILED", "No comment " + id, false);
			}
			case "serviceProviderPhotos": {
				Biz b = biz(r.qi("serviceProviderId", 0)); List<Photo> l = new ArrayList<>();
				for (Photo p : st.photos.values()) if (p.biz != null && p.biz == b.id) l.add(p);
				l.sort((x, y) -> Long.compare(y.time, x.time));
				List<JsonObject> out = new ArrayList<>();
				for (Photo p : page(l, r.qi("from", 0), r.qi("size", 20))) out.add(o("photoId", p.id, "photoViewsCount", o("viewsCount", p.views)));
				return ok(out);
			}
			case "shoutouts/post": {
				U me = me(r);
				String part = r.parts.containsKey("shoutout") ? new String(r.parts.get("shoutout"), java.nio.charset.StandardCharsets.UTF_8) : null;
				JsonObject sb = null;
				try { if (part != null) sb = com.google.gson.JsonParser.parseString(part).getAsJsonObject(); } catch (RuntimeException e) { sb = null; }
				Biz b = biz(r.qi("serviceProviderId", i(sb, "serviceProviderId", 0)));
				int recent = 0; for (Shout s : st.shouts.values()) if (s.user == me.id && now - s.time < DAY) recent++;
				if (recent >= st.rule("shoutoutsPerDay")) throw new Fail("FAILED_SHOUTOUT_LIMIT", "You can post " + (int) st.rule("shoutoutsPerDay") + " photos a day");
				Shout s = new Shout(); s.id = ++st.seq; s.user = me.id; s.biz = b.id; s.time = now;
				s.text = sb != null ? (sb.has("commentText") ? s(sb, "commentText") : s(obj(sb, "comment"), "commentText")) : part == null || part.isBlank() ? null : part;
				s.lat = r.qd("latitude", d(b.d, "lat", 0)); s.lng = r.qd("longitude", d(b.d, "lng", 0));
				byte[] bytes = r.parts.get("photo");
				if (bytes != null && bytes.length > 0) { Photo p = new Photo(); p.id = ++st.seq; p.user = me.id; p.biz = b.id; p.bytes = bytes; p.time = now; st.photos.put(p.id, p); s.photo = p.id; }
				st.shouts.put(s.id, s);
				return ok(st.shout(s, me));
			}
			case "shoutouts": {
				U me = me(r); Shout s = st.shouts.get(r.qi("shoutoutId", 0));
				if (s == null) throw new Fail("FAILED", "No shoutout " + r.q("shoutoutId"));
				if (s.user != me.id) throw new Fail("FAILED", "Only the poster can remove a shoutout");
				JsonObject view = st.shout(s, me);
				st.shouts.remove(s.id); if (s.photo != null) st.photos.remove(s.photo);
				st.events.removeIf(e -> e.shout != null && e.shout == s.id);
				return ok(view);
			}
			case "shoutouts/like": {
				U me = me(r); Shout s = st.shouts.get(r.qi("shoutoutId", 0));
				if (s == null) throw new Fail("FAILED", "No shoutout " + r.q("shoutoutId"));
				if ("false".equalsIgnoreCase(r.q("like"))) { s.likes.remove(me.id); st.events.removeIf(e -> e.shout != null && e.shout == s.id && e.actor == me.id); }
				else if (s.likes.add(me.id) && s.user != me.id) st.event("ShoutoutLike", s.user, me.id, now, r.agent).shout = s.id;
				return ok(null);
			}

			// G. asks (broadcasts) and the live feed
			case "broadcasts/prepare": {
				U me = me(r); JsonObject b = body(r);
				Integer cat = catOf(b); String q = s(b, "broadcastQuestion"), term = s(b, "broadcastTerm");
				if (cat == null) cat = catByText(term != null ? term : q);
				double lat = d(b, "broadcastLatitude", me.lat), lng = d(b, "broadcastLongitude", me.lng), radius = d(b, "broadcastRadius", 20);
				Set<Integer> to = new LinkedHashSet<>();
				for (U f : st.followers(me.id)) to.add(f.id);
				for (U u : st.users.values()) if (u.authorized && Store.dist(lat, lng, st.ulat(u), st.ulng(u)) <= radius * MILE) to.add(u.id);
				to.remove(me.id);
				List<JsonObject> us = new ArrayList<>(); for (int id : to) us.add(st.user(st.users.get(id), me, true));
				int[] p = cat == null ? new int[3] : st.path(cat);
				return ok(o("userId", me.id, "broadcastUser", st.user(me, me, true), "broadcastCategoryHeading", cat == null ? null : st.heading(cat),
						"categoryFirstLevelId", p[0], "categorySecondLevelId", p[1], "categoryThirdLevelId", p[2], "broadcastLatitude", lat,
						"broadcastLongitude", lng, "broadcastRadius", radius, "broadcastQuestion", q, "broadcastTerm", term, "broadcastType", "Public",
						"broadcastLocation", st.location(lat, lng), "broadcastUsers", us, "broadcastEnabled", true));
			}
			case "broadcasts/add": {
				U me = me(r); JsonObject b = body(r);
				Integer cat = catOf(b); String note = s(b, "broadcastNote");
				if (cat == null) cat = catByText(note);
				if (cat == null && (note == null || note.isBlank())) throw new Fail("FAILED", "Say what you are looking for");
				double lat = d(b, "broadcastLatitude", 0), lng = d(b, "broadcastLongitude", 0);
				JsonObject pl = s(b, "placeId") == null ? null : st.place(s(b, "placeId"));
				if (pl != null && lat == 0 && lng == 0) { lat = d(pl, "lat", 0); lng = d(pl, "lng", 0); }
				if (lat == 0 && lng == 0) { lat = st.ulat(me); lng = st.ulng(me); }
				List<Integer> to = new ArrayList<>();
				for (JsonElement e : arr(b, "broadcastUsers")) { int id = i(e.getAsJsonObject(), "userId", 0); if (st.users.containsKey(id)) to.add(id); }
				Ask a = st.newAsk(me.id, cat, note, lat, lng, d(b, "broadcastRadius", 20), s(b, "broadcastType"), to, now, s(b, "broadcastScope"), r.agent);
				a.placeId = s(b, "placeId"); a.question = s(b, "broadcastQuestion"); a.term = s(b, "broadcastTerm");
				return ok(List.of(st.ask(a, me, false)));
			}
			case "broadcasts/respond": {
				U me = me(r); JsonObject b = body(r); Ask a = ask(i(b, "broadcastId", 0)); Biz bz = biz(i(b, "serviceProviderIdChosen", 0));
				if (!a.enabled) throw new Fail("FAILED", "This ask is finished");
				if (a.user == me.id) throw new Fail("FAILED", "You cannot answer your own ask");
				String msg = s(b, "userFriendBroadcastsMessage");
				st.newReply(a, me.id, bz.id, msg == null || msg.isBlank() ? null : msg.trim(), now, r.agent);
				return ok(o("broadcastId", a.id, "serviceProviderIdChosen", bz.id, "userId", me.id, "userFriendBroadcastsMessage", msg, "userFriendBroadcastsAnswered", true));
			}
			case "broadcasts/thumbs": {
				U me = me(r); JsonObject b = body(r); Ask a = ask(i(b, "broadcastId", 0)); int bz = i(b, "serviceProviderIdChosen", 0);
				String type = r.q("type") != null ? r.q("type") : s(b, "thumbsReason");
				boolean found = false; for (Reply x : st.repliesOf(a.id)) if (x.biz == bz) found = true;
				if (!found) throw new Fail("FAILED", "Nobody recommended this business on this ask");
				Thumb t = st.thumb(a.id, bz, me.id);
				if (t != null) st.thumbs.remove(t);
				st.events.removeIf(e -> e.type.equals("ThumbsRecommender") && e.actor == me.id && Objects.equals(e.ask, a.id) && Objects.equals(e.biz, bz));
				if (!"delete".equalsIgnoreCase(r.q("action"))) {
					t = new Thumb(); t.ask = a.id; t.biz = bz; t.user = me.id; t.up = !"down".equalsIgnoreCase(type); st.thumbs.add(t);
					for (Reply x : st.repliesOf(a.id)) if (x.biz == bz && x.user != me.id) {
						Ev e = st.event("ThumbsRecommender", x.user, me.id, now, r.agent); e.ask = a.id; e.biz = bz; e.reply = x.id; e.up = t.up;
					}
				}
				return ok(o("broadcastId", a.id, "serviceProviderIdChosen", bz, "userId", me.id, "thumbsReason", type, "userFriendBroadcastsAnswered", true));
			}
			case "broadcasts/get": { U me = me(r); return ok(st.ask(ask(r.qi("broadcastId", 0)), me, false)); }
			case "broadcasts/responses": {
				U me = me(r); JsonObject b = body(r); Ask a = ask(i(b, "broadcastId", 0));
				List<Reply> l = st.repliesOf(a.id); l.sort((x, y) -> Long.compare(y.time, x.time));
				List<JsonObject> out = new ArrayList<>();
				for (Reply x : page(l, i(b, "userFriendBroadcastsFrom", 0), i(b, "userFriendBroadcastsSize", 20))) out.add(st.reply(x, me, false));
				return ok(out);
			}
			case "broadcasts/active": {
				U me = me(r); List<JsonObject> out = new ArrayList<>();
				for (Ask a : st.asks.values()) if (a.user == me.id && a.enabled) out.add(st.ask(a, me, false));
				return ok(out);
			}
			case "broadcasts/disable": {
				U me = me(r); Ask a = ask(r.qi("broadcastId", i(body(r), "broadcastId", 0)));
				if (a.user != me.id) throw new Fail("FAILED", "Only the asker can finish an ask");
				a.enabled = false;
				return ok(List.of(st.ask(a, me, false)));
			}
			case "broadcasts": {
				U me = me(r); Ask a = ask(r.qi("broadcastId", 0));
				if (a.user != me.id) throw new Fail("FAILED", "Only the asker can remove an ask");
				JsonObject view = st.ask(a, me, false);
				st.asks.remove(a.id);
				st.replies.removeIf(x -> x.ask == a.id); st.askComments.removeIf(x -> x.ask == a.id);
				st.thumbs.removeIf(x -> x.ask == a.id); st.events.removeIf(e -> e.ask != null && e.ask == a.id);
				return ok(view);
			}
			case "broadcasts/suggestions": {
				U me = me(r); Ask a = ask(r.qi("broadcastId", 0));
				Set<Integer> done = new HashSet<>(); for (Reply x : st.repliesOf(a.id)) done.add(x.biz);
				List<Biz> l = new ArrayList<>();
				for (Biz b : st.biz.values()) if (!done.contains(b.id) && (a.cat == null || st.inCat(b, st.path(a.cat)))
						&& Store.dist(a.lat, a.lng, d(b.d, "lat", 0), d(b.d, "lng", 0)) <= a.radius * MILE) l.add(b);
				l.sort((x, y) -> st.favCount(y.id) - st.favCount(x.id));
				List<JsonObject> out = new ArrayList<>(); for (Biz b : page(l, 0, 10)) out.add(st.biz(b, me));
				return ok(out);
			}
			case "broadcasts/thanked": {
				U me = me(r); Set<Integer> ids = new HashSet<>();
				for (JsonElement e : bodyArray(r)) ids.add(i(e.getAsJsonObject(), "broadcastId", 0));
				List<JsonObject> out = new ArrayList<>();
				for (Thank t : st.thanks) if (t.from == me.id && ids.contains(t.ask)) out.add(thankView(t, me));
				return ok(out);
			}
			case "broadcasts/thank": {
				U me = me(r); JsonObject b = body(r); Ask a = ask(i(b, "broadcastId", 0));
				if (a.user != me.id) throw new Fail("FAILED", "Only the asker can thank");
				Reply rep = null;
				for (Reply x : st.repliesOf(a.id)) if (x.id == i(b, "userFriendBroadcastsId", 0)) rep = x;
				if (rep == null) for (Reply x : st.repliesOf(a.id)) if (x.biz == i(b, "serviceProviderId", 0) && x.user == i(b, "userId", 0)) rep = x;
				if (rep == null) for (AskCmt c : st.askComments) // a commenter on a recommended business is thanked too
					if (c.ask == a.id && c.biz == i(b, "serviceProviderId", 0) && c.user == i(b, "userId", 0)) { rep = new Reply(); rep.biz = c.biz; rep.user = c.user; }
				if (rep == null) throw new Fail("FAILED", "No such recommendation on this ask");
				if (st.thank(a.id, rep.biz, rep.user) != null) throw new Fail("FAILED", "You already thanked " + st.users.get(rep.user).first);
				Thank t = new Thank(); t.ask = a.id; t.biz = rep.biz; t.from = me.id; t.to = rep.user; t.reply = rep.id; t.time = now; st.thanks.add(t);
				Ev e = st.event("UserGamificationLottery", rep.user, me.id, now, r.agent); e.ask = a.id; e.reply = rep.id == 0 ? null : rep.id; e.amount = st.rule("thankPrize");
				return ok(thankView(t, me));
			}
			case "broadcasts/comment": {
				U me = me(r); JsonObject b = body(r); Ask a = ask(i(b, "broadcastId", 0)); int bz = i(b, "serviceProviderIdChosen", 0);
				String text = s(obj(b, "comment"), "commentText");
				if (text == null || text.isBlank()) throw new Fail("FAILED", "The comment is empty");
				Set<Integer> notify = new LinkedHashSet<>(); notify.add(a.user); Reply first = null;
				for (Reply x : st.repliesOf(a.id)) if (x.biz == bz) { notify.add(x.user); if (first == null) first = x; }
				if (first == null) throw new Fail("FAILED", "Nobody recommended this business on this ask");
				AskCmt c = new AskCmt(); c.id = ++st.seq; c.ask = a.id; c.biz = bz; c.user = me.id; c.text = text.trim(); c.time = now; st.askComments.add(c);
				notify.remove(me.id);
				for (int u : notify) { Ev e = st.event("UserFriendBroadcastComment", u, me.id, now, r.agent); e.ask = a.id; e.reply = first.id; e.cmt = c.id; }
				return ok(null);
			}
			case "live/feed": return feed(r);
			case "live/recommendations": {
				U me = me(r); List<JsonObject> out = new ArrayList<>();
				for (JsonElement e : bodyArray(r)) {
					Ask a = st.asks.get(i(e.getAsJsonObject(), "broadcastId", 0));
					if (a != null) out.add(st.ask(a, me, true));
				}
				return ok(out);
			}
			case "live/broadcastStatus": {
				U me = me(r); Ask a = ask(r.qi("broadcastId", 0)); Reply last = null;
				for (Reply x : st.repliesOf(a.id)) if (x.id > r.qi("lastResponseId", 0)) last = x;
				if (last == null) throw new Fail("FAILED", "No new recommendations");
				return ok(st.reply(last, me, false));
			}
			case "live/clusteredResponses": {
				U me = me(r); Ask a = ask(r.qi("broadcastId", 0));
				Map<Integer, List<Reply>> byBiz = new LinkedHashMap<>();
				for (Reply x : st.repliesOf(a.id)) byBiz.computeIfAbsent(x.biz, k -> new ArrayList<>()).add(x);
				List<JsonObject> out = new ArrayList<>();
				for (List<Reply> l : byBiz.values()) {
					JsonObject v = st.reply(l.get(0), me, false);
					List<JsonObject> us = new ArrayList<>(); for (Reply x : l) us.add(st.user(st.users.get(x.user), me, true));
					put(v, "userFriendBroadcastsUsers", us);
					out.add(v);
				}
				out.sort((x, y) -> i(y, "recommendationsCount", 0) * 100 + i(y, "thumbsUpCount", 0) - i(x, "recommendationsCount", 0) * 100 - i(x, "thumbsUpCount", 0));
				return ok(out);
			}
			case "live/clusteredComments": {
				U me = me(r); List<JsonObject> out = new ArrayList<>();
				for (JsonElement e : bodyArray(r)) {
					JsonObject el = e.getAsJsonObject();
					Ask a = ask(i(el, "broadcastId", r.qi("broadcastId", 0))); int bz = i(el, "serviceProviderIdChosen", 0);
					int size = i(el, "userFriendBroadcastsSize", 0), from = size == 0 ? r.qi("from", 0) : i(el, "userFriendBroadcastsFrom", 0);
					if (size == 0) size = r.qi("size", 15);
					List<Object[]> l = new ArrayList<>();
					for (Reply x : st.repliesOf(a.id)) if (x.biz == bz && x.msg != null) l.add(new Object[]{x.time, x.id, x.user, x.msg});
					for (AskCmt c : st.askComments) if (c.ask == a.id && c.biz == bz) l.add(new Object[]{c.time, c.id, c.user, c.text});
					l.sort((x, y) -> Long.compare((Long) x[0], (Long) y[0]));
					List<JsonObject> cs = new ArrayList<>();
					for (Object[] x : page(l, from, size)) {
						JsonObject u = st.user(st.users.get((Integer) x[2]), me, true);
						cs.add(o("userFriendBroadcastsId", x[1], "broadcastId", a.id, "serviceProviderIdChosen", bz, "userFriendBroadcastsUser", u, "user", u,
								"userFriendBroadcastsMessage", x[3], "userFriendBroadcastsCreatedAt", x[0], "serviceProviderChosen", st.biz(biz(bz), me)));
					}
					out.add(o("broadcastId", a.id, "serviceProviderIdChosen", bz, "userFriendBroadcastsUserFriendBroadcastses", cs));
				}
				return ok(out);
			}
			case "live/serviceProviderFriends": {
				U me = me(r); Biz b = biz(r.qi("serviceProviderId", 0)); List<JsonObject> out = new ArrayList<>();
				if (r.qi("broadcastId", 0) != 0) {
					for (Reply x : st.repliesOf(ask(r.qi("broadcastId", 0)).id)) if (x.biz == b.id) {
						JsonObject u = st.user(st.users.get(x.user), me, false);
						out.add(o("user", u, "userFriendBroadcastsUser", u, "userFriendBroadcastsId", x.id, "broadcastId", x.ask, "serviceProviderIdChosen", b.id));
					}
				} else for (U u : st.friendsWhoFav(me, b.id)) out.add(o("user", st.user(u, me, false), "serviceProviderIdChosen", b.id));
				return ok(out);
			}

			// H. notifications
			case "notifications/incoming": {
				U me = me(r); JsonObject b = body(r); List<Ask> l = new ArrayList<>();
				for (Ask a : st.asks.values()) if (a.to.contains(me.id)) l.add(a);
				l.sort((x, y) -> Long.compare(y.time, x.time));
				List<JsonObject> out = new ArrayList<>();
				for (Ask a : page(l, i(b, "notificationFrom", 0), i(b, "notificationSize", 20))) {
					U asker = st.users.get(a.user); boolean answered = false;
					for (Reply x : st.repliesOf(a.id)) if (x.user == me.id) answered = true;
					String what = a.note != null ? a.note : a.cat != null ? st.cats.get(a.cat).name : "a recommendation";
					out.add(o("notificationId", a.id, "notificationType", "Broadcast", "notificationCreatedAt", a.time,
							"notificationMessage", asker.first + " asks: " + what, "notificationReverseMessage", "You asked: " + what,
							"notificationPersonalTitle", asker.first + " " + asker.last, "notificationUser", st.user(asker, me, true), "notificationUserId", asker.id,
							"broadcastId", a.id, "userId", asker.id, "user", st.user(asker, me, true), "broadcast", st.ask(a, me, false), "userFriendBroadcastsAnswered", answered));
				}
				return ok(out);
			}
			case "notifications/outgoing": {
				U me = me(r); JsonObject b = body(r); List<Ask> l = new ArrayList<>();
				for (Ask a : st.asks.values()) if (a.user == me.id) l.add(a);
				l.sort((x, y) -> Long.compare(y.time, x.time));
				List<JsonObject> out = new ArrayList<>();
				for (Ask a : page(l, i(b, "notificationFrom", 0), i(b, "notificationSize", 20))) out.add(st.ask(a, me, true));
				return ok(out);
			}

			// I. gamification, cash, external references
			case "gamification/ranks": {
				List<JsonObject> out = new ArrayList<>();
				for (JsonObject k : st.ranks) if (r.qi("level", -1) < 0 || r.qi("level", -1) == i(k, "level", 0))
					out.add(o("gamificationRankLevel", i(k, "level", 0), "gamificationRankName", s(k, "name"), "gamificationRankPoints", d(k, "points", 0),
							"gamificationRankBadge", r.base + "photo/redirectToPhoto?photoId=rank-" + s(k, "level") + "&photoType=Small"));
				if (out.isEmpty()) throw new Fail("FAILED", "No rank " + r.q("level"));
				return ok(out);
			}
			case "gamification/leaderboard": {
				U me = me(r); List<U> l = new ArrayList<>();
				for (U u : st.users.values()) if (u.authorized) l.add(u);
				l.sort((x, y) -> Double.compare(st.points(y), st.points(x)));
				List<JsonObject> out = new ArrayList<>(); int from = r.qi("from", 0), k = from;
				for (U u : page(l, from, r.qi("size", 20))) {
					JsonObject v = st.user(u, me, false); put(v.getAsJsonObject("userGamification"), "leaderboardRank", k++); out.add(v);
				}
				return ok(out);
			}
			case "externalReferences/user": {
				U me = me(r); List<JsonObject> out = new ArrayList<>();
				for (Ref x : me.refs) out.add(o("userId", me.id, "externalReferenceId", x.id, "externalReference", st.extRef(x)));
				return ok(out);
			}
			case "externalReferences/add": {
				U me = me(r); JsonObject b = body(r);
				String source = s(obj(b, "externalReferenceExternalReferenceSource"), "externalReferenceSourceName"), id = s(b, "externalReferenceExternalId");
				if (source == null || id == null || id.isBlank() || "null".equals(id)) throw new Fail("FAILED", "The account reference is incomplete");
				st.addRef(me, source, id, s(obj(b, "externalReferenceUserExternalReferences"), "userExternalReferencesToken"), now);
				return res("SUCCESS", source + " account connected", null);
			}
			case "payments/withdraw": {
				U me = me(r); double amount = d(body(r), "userPaymentsAmount", 0), balance = st.balance(me);
				double min = d(st.config, "applicationConfigMinimumWithdrawAmount", 0);
				Ref paypal = null; for (Ref x : me.refs) if (x.source.equalsIgnoreCase("paypal")) paypal = x;
				if (paypal == null) throw new Fail("FAILED", "Connect a PayPal account first");
				if (amount < min || amount <= 0) throw new Fail("FAILED", "The minimum withdrawal is $" + (int) min);
				if (amount > balance + 0.001) throw new Fail("FAILED", "Your balance is $" + balance);
				Pay p = new Pay(); p.user = me.id; p.amount = amount; p.time = now; st.payments.add(p);
				st.event("UserPayments", me.id, me.id, now, r.agent).amount = amount;
				return res("SUCCESS", "$" + amount + " sent to " + paypal.extId, null);
			}

			// J. polls
			case "polls/get": {
				U me = me(r); List<JsonObject> out = new ArrayList<>();
				for (JsonElement e : bodyArray(r)) { Poll p = st.polls.get(s(e.getAsJsonObject(), "pollId")); if (p != null) out.add(st.poll(p, me)); }
				return ok(out);
			}
			case "polls/answer": {
				U me = me(r); JsonObject b = body(r); Poll p = st.polls.get(s(b, "pollId"));
				int answer = i(obj(b, "userPollAnswer"), "answerId", 0);
				if (p == null) throw new Fail("FAILED", "No poll " + s(b, "pollId"));
				if (p.end < now) throw new Fail("FAILED", "This poll is closed");
				if (answer < 1 || answer > p.answers.size()) throw new Fail("FAILED", "No answer " + answer);
				if (p.votes.containsKey(me.id)) throw new Fail("FAILED", "You already answered");
				p.votes.put(me.id, answer);
				return ok(null);
			}

			// K. configuration
			case "applicationConfig": case "applicationConfig/location": {
				JsonObject c = o();
				for (Map.Entry<String, JsonElement> e : st.config.entrySet()) if (e.getKey().startsWith("applicationConfig")) c.add(e.getKey(), e.getValue());
				List<JsonObject> refs = new ArrayList<>();
				for (String[] t : new String[][]{{"Facebook", "facebookToken"}, {"Foursquare", "foursquareToken"}})
					refs.add(o("serviceProviderExternalReferencesToken", s(st.config, t[1]), "serviceProviderExternalReferencesExternalReference",
							o("externalReferenceExternalReferenceSource", o("externalReferenceSourceName", t[0]))));
				put(c, "applicationConfigServiceProviderExternalReferences", refs);
				put(c, "applicationConfigEndpoint", r.base);
				if (r.path.endsWith("location")) {
					double lat = r.qd("latitude", 0), lng = r.qd("longitude", 0);
					JsonObject city = st.nearestPlace(lat, lng, true);
					if (city == null || Store.dist(lat, lng, d(city, "lat", 0), d(city, "lng", 0)) > 60) throw new Fail("FAILED", "Fenrolia is not in this area yet");
					JsonObject loc = st.location(lat, lng);
					put(c, "applicationConfigLocation", loc);
					put(c, "applicationConfigPhotos", List.of(o("photoFileUrl", r.base + "photo/redirectToPhoto?photoId=city-" + s(city, "id") + "&photoType=Original")));
				}
				return ok(c);
			}
			default:
				throw new Fail("FAILED", "Unknown request " + method + " " + r.path);
		}
	}

	// ---- accounts

	private U byPhone(int cc, String number) {
		String key = phoneKey(cc, number);
		for (U u : st.users.values()) if (phoneKey(u.cc, u.phone).equals(key)) return u;
		return null;
	}

	private String sendPin(U u) {
		Pin p = new Pin(); p.pin = String.format("%04d", new Random().nextInt(10000)); p.time = System.currentTimeMillis();
		st.pins.put(phoneKey(u.cc, u.phone), p);
		System.out.println("[Fenrolia stand-in server] PIN code for +" + u.cc + " " + u.phone + ": " + p.pin);
		return "A PIN code was sent to +" + u.cc + " " + u.phone;
	}

	private Object[] register(FenroliaServer.Req r) {
		if (r.token == null || !st.tokens.containsKey(r.token)) return res("USER_REGISTRATION_FAILED", "Get an anonymous token first", null);
		JsonObject b = body(r); JsonObject ph = obj(b, "userPhoneNumber");
		int cc = i(ph, "phoneNumberCountryCode", 0); String number = s(ph, "phoneNumberNumber") == null ? "" : s(ph, "phoneNumberNumber").replaceAll("\\D", "");
		if (cc <= 0 || number.length() < 6) return res("USER_REGISTRATION_FAILED", "Invalid phone number", null);
		U u = byPhone(cc, number);
		boolean added = u == null;
		if (added) {
			String first = s(b, "userFirstName"), last = s(b, "userLastName");
			if (first == null || first.isBlank()) return res("USER_REGISTRATION_FAILED", "Enter your first name", null);
			String code = s(obj(obj(b, "userUserRefferalCode"), "userRefferalCode"), "userRefferalCodeId");
			U ref = null;
			if (code != null && !code.isBlank()) {
				for (U x : st.users.values()) if (x.code.equalsIgnoreCase(code.trim())) ref = x;
				if (ref == null) return res("USER_REGISTRATION_FAILED", "Unknown invitation code " + code, null);
			}
			u = new U(); u.id = ++st.userSeq; u.cc = cc; u.phone = number; u.first = first.trim(); u.last = last == null ? "" : last.trim();
			u.joined = System.currentTimeMillis(); u.referredBy = ref == null ? null : ref.id; u.code = st.code(u);
			City c = st.cities.values().iterator().next(); // the first city, until the user shares a location
			u.city = c.name; u.lat = c.lat; u.lng = c.lng;
			st.users.put(u.id, u);
		}
		for (JsonElement e : arr(b, "userExternalReferences")) {
			JsonObject x = e.getAsJsonObject();
			String source = s(obj(x, "externalReferenceExternalReferenceSource"), "externalReferenceSourceName");
			if (source != null && s(x, "externalReferenceExternalId") != null)
				st.addRef(u, source, s(x, "externalReferenceExternalId"), s(obj(x, "externalReferenceUserExternalReferences"), "userExternalReferencesToken"), System.currentTimeMillis());
		}
		return res(added ? "USER_ADDED" : "NEW_PIN_CODE_SENT", sendPin(u), null);
	}

	private Object[] authorize(FenroliaServer.Req r, Map<String, String> headers) {
		if (r.token == null || !st.tokens.containsKey(r.token)) throw new Fail("BAD_TOKEN", "Get an anonymous token first");
		JsonObject b = body(r); JsonObject ph = obj(b, "userPhoneNumber");
		U u = byPhone(i(ph, "phoneNumberCountryCode", 0), s(ph, "phoneNumberNumber"));
		if (u == null) throw new Fail("USER_DOESNT_EXIST", "No account for this phone number");
		Pin p = st.pins.get(phoneKey(u.cc, u.phone));
		if (p == null || System.currentTimeMillis() - p.time > 30 * 60_000L) throw new Fail("NO_RECENT_PIN_CODE_EXIST", "Ask for a new code");
		String given = null;
		for (JsonElement e : arr(b, "userPinCodes")) given = s(e.getAsJsonObject(), "pinCodeNumber");
		if (given == null || !given.trim().equals(p.pin)) throw new Fail("BAD_PIN_CODE_FOR_USER", "Wrong code");
		st.pins.remove(phoneKey(u.cc, u.phone));
		long now = System.currentTimeMillis();
		if (!u.authorized) {
			u.authorized = true;
			if (u.referredBy != null) {
				st.event("UserRegisteredWithRefferalCode", u.id, u.id, now, r.agent).other = u.referredBy;
				st.event("UserRefferalCodeUsedOnRegistration", u.referredBy, u.id, now, r.agent).other = u.id;
			}
		}
		headers.put("Fenrolia-Token", issue(u.id));
		return res("USER_AUTHORIZED", "Welcome, " + u.first, st.user(u, u, false));
	}

	private Object[] friends(FenroliaServer.Req r, long now) {
		U me = me(r); List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : bodyArray(r)) {
			JsonObject x = e.getAsJsonObject(); int a = i(x, "userId", 0), b = i(x, "userIdFriend", 0);
			switch (r.path) {
				case "userFriends/follow": {
					U to = user(b == 0 || b == me.id ? a : b);
					if (to.id == me.id) throw new Fail("FAILED", "You cannot follow yourself");
					Follow f = st.findFollow(me.id, to.id);
					if (f != null && (Boolean.TRUE.equals(f.approved) || (f.request && f.approved == null))) { out.add(st.user(to, me, false)); break; }
					if (f != null) st.follows.remove(f);
					f = st.follow(me.id, to.id); f.time = now;
					if (to.priv) {
						f.request = true;
						st.event("FollowingRequestSent", me.id, me.id, now, r.agent).follow = f;
						Ev ev = st.event("FollowingRequestReceived", to.id, me.id, now, r.agent); ev.follow = f; ev.other = me.id;
					} else {
						f.approved = true;
						st.event("NewFollowing", me.id, me.id, now, r.agent).follow = f;
						Ev ev = st.event("NewFollower", to.id, me.id, now, r.agent); ev.follow = f; ev.other = me.id;
					}
					out.add(st.user(to, me, false));
					break;
				}
				case "userFriends/unfollow": {
					U to = user(b == 0 || b == me.id ? a : b);
					Follow f = st.findFollow(me.id, to.id);
					if (f == null) throw new Fail("FAILED", "You do not follow " + to.first);
					if (f.approved == null) f.approved = false;
					st.follows.remove(f);
					out.add(st.user(to, me, false));
					break;
				}
				case "userFriends/respond": {
					// One meaning, as the follow record: userId is the requester, userIdFriend the one who answers.
					Follow f = b == me.id ? st.findFollow(a, me.id) : null;
					if (f == null || !f.request || f.approved != null) throw new Fail("FAILED", "No follow request to answer");
					f.approved = b(x, "userFriendsApprovedEnabled"); f.time = now;
					if (f.approved) {
						Ev ev = st.event("NewFollower", me.id, f.from, now, r.agent); ev.follow = f; ev.other = f.from;
						st.event("NewFollowing", f.from, f.from, now, r.agent).follow = f;
					} else st.follows.remove(f);
					out.add(st.user(st.users.get(f.from), me, false));
					break;
				}
				default: { // notificationSettings
					U to = user(b == 0 || b == me.id ? a : b);
					Follow f = st.findFollow(me.id, to.id);
					if (f == null || !Boolean.TRUE.equals(f.approved)) throw new Fail("FAILED", "You do not follow " + to.first);
					f.notify = b(x, "userNotificationSettingsNotificationEnabled");
					out.add(st.user(to, me, false));
				}
			}
		}
		return ok(out);
	}

	// ---- search

	static class Q { String term, city; int from, size; double lat, lng, radius; boolean byDist, openNow; List<int[]> cats = new ArrayList<>(); }

	private Q query(JsonObject b) {
		Q q = new Q();
		q.term = s(b, "searchQueryTerm"); q.city = s(b, "searchQuerySimpleLocation");
		q.from = i(b, "searchQueryFrom", 0); q.size = i(b, "searchQuerySize", 20); if (q.size <= 0) q.size = 20;
		q.lat = d(b, "searchQueryLatitude", 0); q.lng = d(b, "searchQueryLongitude", 0); q.radius = d(b, "searchQueryRadius", 0) * MILE; // the app counts miles (MapSortFragment)
		q.byDist = b(b, "searchQuerySortOnlyByLocation"); q.openNow = b(b, "openNow");
		int[] t = triplet(obj(b, "searchQueryCategoryHeading"));
		if (t != null) q.cats.add(t);
		for (JsonElement e : arr(b, "searchQueryCategoryHeadings")) if (e.isJsonObject() && (t = triplet(e.getAsJsonObject())) != null) q.cats.add(t);
		return q;
	}

	/** Category ids of a heading (level ids, level objects or the heading id); null for no filter. */
	private int[] triplet(JsonObject h) {
		if (h == null) return null;
		int[] t = {i(h, "categoryHeadingFirstLevelId", 0), i(h, "categoryHeadingSecondLevelId", 0), i(h, "categoryHeadingThirdLevelId", 0)};
		if (t[0] == 0) t[0] = i(obj(h, "categoryFirstLevel"), "categoryFirstLevelId", 0);
		if (t[1] == 0) t[1] = i(obj(h, "categorySecondLevel"), "categorySecondLevelId", 0);
		if (t[2] == 0) t[2] = i(obj(h, "categoryThirdLevel"), "categoryThirdLevelId", 0);
		if (t[0] == 0 && t[1] == 0 && t[2] == 0 && st.cats.containsKey(i(h, "categoryHeadingId", 0))) t = st.path(i(h, "categoryHeadingId", 0));
		return t[0] == 0 && t[1] == 0 && t[2] == 0 ? null : t;
	}

	private Integer catOf(JsonObject b) {
		int[] t = triplet(obj(b, "broadcastCategoryHeading"));
		if (t == null) t = new int[]{i(b, "categoryFirstLevelId", 0), i(b, "categorySecondLevelId", 0), i(b, "categoryThirdLevelId", 0)};
		for (int k = 2; k >= 0; k--) if (t[k] != 0 && st.cats.containsKey(t[k])) return t[k];
		return null;
	}

	private Integer catByText(String text) {
		if (text == null) return null;
		Integer best = null;
		for (Cat c : st.cats.values()) if (text.toLowerCase().contains(c.name.toLowerCase()) && (best == null || c.level > st.cats.get(best).level)) best = c.id;
		return best;
	}

	private int countIn(int catId) { int n = 0; int[] p = st.path(catId); for (Biz b : st.biz.values()) if (st.inCat(b, p)) n++; return n; }

	private boolean near(Q q, Biz b) {
		if ((q.lat == 0 && q.lng == 0) || q.radius <= 0) return true;
		return Store.dist(q.lat, q.lng, d(b.d, "lat", 0), d(b.d, "lng", 0)) <= q.radius;
	}

	private void sortByDistance(List<Biz> l, Q q) {
		if (q.lat == 0 && q.lng == 0) return;
		l.sort(Comparator.comparingDouble(b -> Store.dist(q.lat, q.lng, d(b.d, "lat", 0), d(b.d, "lng", 0))));
	}

	private static JsonObject sr(String type, JsonObject result, String term, Float score) {
		return o("searchResultType", type, "searchResultResult", result, "searchResultTerm", term, "searchResultScore", score);
	}

	private Object[] search(FenroliaServer.Req r, long now) {
		U me = r.path.startsWith("favorites") || r.path.equals("search/recommended") ? me(r) : viewer(r);
		Q q = query(body(r));
		boolean byTerm = r.path.equals("search/serviceProvidersByTerm") || (r.path.equals("favorites/search") && q.cats.isEmpty());
		if (r.path.equals("search/nearbyRestaurants")) q.cats.add(new int[]{st.firstLevel.get(0).id, 0, 0});
		boolean geo = !(q.lat == 0 && q.lng == 0) && q.radius > 0;
		List<Biz> l = new ArrayList<>();
		for (Biz b : st.biz.values()) {
			if (r.path.startsWith("favorites") && !st.isFav(me, b.id)) continue;
			boolean cat = q.cats.isEmpty(); for (int[] t : q.cats) cat |= st.inCat(b, t);
			if (!cat || (byTerm && !st.matches(b, q.term)) || (q.openNow && !st.openNow(b))) continue;
			if (geo ? !near(q, b) : q.city != null && !q.city.isBlank() && !q.city.equalsIgnoreCase(b.city.name)) continue;
			l.add(b);
		}
		Map<Integer, Double> score = new HashMap<>();
		for (Biz b : l) {
			double sc = st.favCount(b.id) + 3 * st.friendsWhoFav(me, b.id).size();
			for (Reply x : st.replies) if (x.biz == b.id) sc += me != null && st.follows(me.id, x.user) ? 4 : 1;
			score.put(b.id, sc);
		}
		boolean hasLoc = !(q.lat == 0 && q.lng == 0);
		Comparator<Biz> byDistance = Comparator.comparingDouble(b -> hasLoc ? Store.dist(q.lat, q.lng, d(b.d, "lat", 0), d(b.d, "lng", 0)) : b.id);
		boolean distanceOnly = q.byDist || r.path.equals("search/nearby") || r.path.equals("search/nearbyRestaurants");
		Comparator<Biz> byScore = Comparator.<Biz>comparingDouble(b -> -score.get(b.id)).thenComparing(byDistance);
		if (byTerm) byScore = Comparator.<Biz>comparingInt(b -> -st.matchCount(b, q.term)).thenComparing(byScore);
		l.sort(distanceOnly && hasLoc ? byDistance : byScore);
		if (me != null && q.from == 0 && (r.path.equals("search/serviceProviders") || r.path.equals("search/serviceProvidersByTerm"))) {
			Search s = new Search(); s.user = me.id; s.time = now;
			if (byTerm) s.term = q.term; else if (!q.cats.isEmpty()) { int[] t = q.cats.get(0); s.cat = t[2] != 0 ? t[2] : t[1] != 0 ? t[1] : t[0]; s.term = st.cats.get(s.cat).name; }
			if (s.term != null && !s.term.isBlank()) st.searches.add(s);
		}
		List<JsonObject> out = new ArrayList<>();
		for (Biz b : page(l, q.from, q.size)) out.add(sr("ServiceProvider", st.biz(b, me), s(b.d, "name"), (float) (double) score.get(b.id)));
		return ok(out);
	}

	private Object[] recent(U me) {
		List<JsonObject> out = new ArrayList<>(); Set<String> seen = new HashSet<>();
		for (int k = st.searches.size() - 1; k >= 0 && out.size() < 5; k--) {
			Search s = st.searches.get(k);
			if (s.user == me.id && seen.add(s.term.toLowerCase())) out.add(searchQuery(s.term, s.cat, false));
		}
		Map<String, Integer> count = new HashMap<>(); Map<String, Integer> catOf = new HashMap<>();
		for (Search s : st.searches) { count.merge(s.term.toLowerCase(), 1, Integer::sum); if (s.cat != null) catOf.put(s.term.toLowerCase(), s.cat); }
		for (Ask a : st.asks.values()) if (a.cat != null) { String t = st.cats.get(a.cat).name.toLowerCase(); count.merge(t, 2, Integer::sum); catOf.put(t, a.cat); }
		for (Fav f : st.favs) for (int c : st.biz.get(f.biz).cats) { String t = st.cats.get(c).name.toLowerCase(); count.merge(t, 1, Integer::sum); catOf.put(t, c); }
		List<String> terms = new ArrayList<>(count.keySet());
		terms.sort((x, y) -> count.get(y) - count.get(x));
		int n = 0;
		for (String t : terms) if (!seen.contains(t) && n++ < 5) out.add(searchQuery(catOf.containsKey(t) ? st.cats.get(catOf.get(t)).name : t, catOf.get(t), true));
		return ok(out);
	}

	private JsonObject searchQuery(String term, Integer cat, boolean trending) {
		return o("searchQueryTerm", term, "searchQueryCategoryHeading", cat == null ? null : st.heading(cat), "searchQueryIsTrending", trending);
	}

	private JsonObject thankView(Thank t, U me) {
		return o("broadcastId", t.ask, "serviceProviderId", t.biz, "userId", t.to, "userFriendBroadcastsId", t.reply, "notificationCreatedAt", t.time,
				"user", st.user(st.users.get(t.to), me, true), "serviceProvider", st.biz(st.biz.get(t.biz), me));
	}

	// ---- live feed: asks, friends' favourites, shoutouts and polls around a location, newest first

	private Object[] feed(FenroliaServer.Req r) {
		U me = me(r); Q q = query(body(r));
		List<Object[]> l = new ArrayList<>();
		for (Ask a : st.asks.values()) {
			boolean may = "Public".equals(a.type) || a.to.contains(me.id) || ("Friends".equals(a.type) && st.follows(me.id, a.user));
			if (a.enabled && a.user != me.id && may && near(q, a.lat, a.lng)) l.add(new Object[]{a.time, sr("Broadcast", st.ask(a, me, false), a.note, null)});
		}
		Map<Integer, Fav> latest = new LinkedHashMap<>();
		for (Fav f : st.favs) if (f.disc && st.follows(me.id, f.user) && (!latest.containsKey(f.biz) || latest.get(f.biz).time < f.time)) latest.put(f.biz, f);
		for (Fav f : latest.values()) {
			Biz b = st.biz.get(f.biz);
			if (!near(q, d(b.d, "lat", 0), d(b.d, "lng", 0))) continue;
			boolean photo = false; for (Photo p : st.photos.values()) if (p.biz != null && p.biz == b.id) photo = true;
			String type = photo ? "ServiceProviderCachedPicture" : s(b.d, "fs") != null ? "ServiceProviderFoursquareReference" : "ServiceProvider";
			U u = st.users.get(f.user);
			l.add(new Object[]{f.time, sr(type, st.biz(b, me), u.first + " " + u.last, null)});
		}
		for (Shout s : st.shouts.values()) if (near(q, s.lat, s.lng)) l.add(new Object[]{s.time, sr("Shoutout", st.shout(s, me), null, null)});
		for (Poll p : st.polls.values()) if (p.end > System.currentTimeMillis() && near(q, p.lat, p.lng)) l.add(new Object[]{p.time, sr("Poll", st.poll(p, me), p.q, null)});
		l.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
		List<JsonObject> out = new ArrayList<>();
		for (Object[] x : page(l, q.from, q.size)) out.add((JsonObject) x[1]);
		return ok(out);
	}

	private static boolean near(Q q, double lat, double lng) {
		return (q.lat == 0 && q.lng == 0) || q.radius <= 0 || Store.dist(q.lat, q.lng, lat, lng) <= q.radius;
	}
}
