// Stand-in: part of the backend replacement for the app's REST server (and for Google Places/Geocoding,
// Facebook Graph page fan count, Foursquare venue details). Holds the in-memory state, seeded
// from fenrolia-data.json, and builds the JSON views the app reads (keys = the app's Java field names).
package com.fenrolia.me.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.*;

class Store {
	static final long HOUR = 3600_000L, DAY = 24 * HOUR;
	static final double MILE = 1.609344; // km: the app counts radii in miles, the store km

	static class Cat { int id, level; String name; Cat parent; List<Cat> subs = new ArrayList<>(); }
	static class City { String name, state, country, tz; double lat, lng; int cc; }
	static class U { int id, cc; String first, last, phone, city, bio, code; double lat, lng, seedPoints, seedBalance;
		Double sLat, sLng; long joined; boolean priv, authorized; Integer referredBy; byte[] avatar;
		List<Ref> refs = new ArrayList<>(); List<JsonObject> devices = new ArrayList<>(); }
	static class Ref { int id; String source, extId, token; long time; }
	static class Biz { int id; JsonObject d; City city; List<Integer> cats = new ArrayList<>(); }
	static class Follow { int from, to; Boolean approved; boolean request, notify = true; long time; }
	static class Fav { int user, biz; boolean disc = true; long time; }
	static class Cmt { int id, user, biz; String text; long time; }
	static class Ask { int id, user; Integer cat; String term, note, question, type, scope, placeId; double lat, lng, radius; // radius in miles
		long time; boolean enabled = true; Set<Integer> to = new LinkedHashSet<>(); }
	static class Reply { int id, ask, user, biz; String msg; long time; }
	static class AskCmt { int id, ask, biz, user; String text; long time; }
	static class Thumb { int ask, biz, user; boolean up; }
	static class Thank { int ask, biz, from, to, reply; long time; }
	static class Photo { int id, user, views; Integer biz; byte[] bytes; long time; }
	static class Shout { int id, user, biz; Integer photo; String text; double lat, lng; long time; Set<Integer> likes = new LinkedHashSet<>(); }
	static class Poll { String id, q; List<String> answers = new ArrayList<>(); List<Integer> biz = new ArrayList<>(); Integer cat;
		double lat, lng; long time, end; Map<Integer, Integer> votes = new LinkedHashMap<>(); }
	static class Ad { int id, biz; String name, message; List<Integer> cats = new ArrayList<>(); double lat, lng, radius; long time; }
	static class Ev { int id, owner, actor; String type, agent; long time; Integer other, biz, ask, reply, cmt, shout; Follow follow; Double amount; boolean up; }
	static class Search { int user; String term; Integer cat; long time; }
	static class Pay { int user; double amount; long time; }
	static class Tok { String token; Integer user; long time; }
	static class Pin { String pin; long time; }

	final long start = System.currentTimeMillis();
	final JsonObject data, config, pointRules;
	final Map<Integer, Cat> cats = new LinkedHashMap<>();
	final List<Cat> firstLevel = new ArrayList<>();
	final Map<String, City> cities = new LinkedHashMap<>();
	final Map<Integer, U> users = new LinkedHashMap<>();
	final Map<Integer, Biz> biz = new LinkedHashMap<>();
	final List<JsonObject> places = new ArrayList<>();
	final List<JsonObject> ranks = new ArrayList<>();
	final Map<String, Poll> polls = new LinkedHashMap<>();
	final Map<Integer, Ad> ads = new LinkedHashMap<>();
	final List<Follow> follows = new ArrayList<>();
	final List<Fav> favs = new ArrayList<>();
	final List<Cmt> comments = new ArrayList<>();
	final Map<Integer, Ask> asks = new LinkedHashMap<>();
	final List<Reply> replies = new ArrayList<>();
	final List<AskCmt> askComments = new ArrayList<>();
	final List<Thumb> thumbs = new ArrayList<>();
	final List<Thank> thanks = new ArrayList<>();
	final Map<Integer, Photo> photos = new LinkedHashMap<>();
	final Map<Integer, Shout> shouts = new LinkedHashMap<>();
	final List<Ev> events = new ArrayList<>();
	final List<Search> searches = new ArrayList<>();
	final List<Pay> payments = new ArrayList<>();
	final Map<Integer, List<JsonObject>> contacts = new HashMap<>();
	final Map<String, Tok> tokens = new HashMap<>();
	final Map<String, Pin> pins = new HashMap<>();
	int seq = 1000, userSeq = 100;
	String base; // the API's URL as the current request reached it

	Store(String json) {
		data = JsonParser.parseString(json).getAsJsonObject();
		config = data.getAsJsonObject("config");
		pointRules = data.getAsJsonObject("points");
		for (JsonElement e : data.getAsJsonArray("cities")) {
			JsonObject o = e.getAsJsonObject(); City c = new City();
			c.name = s(o, "name"); c.state = s(o, "state"); c.country = s(o, "country"); c.tz = s(o, "tz");
			c.lat = d(o, "lat", 0); c.lng = d(o, "lng", 0); c.cc = i(o, "cc", 1);
			cities.put(c.name, c);
		}
		for (JsonElement e : data.getAsJsonArray("categories")) firstLevel.add(cat(e.getAsJsonObject(), null));
		for (JsonElement e : data.getAsJsonArray("businesses")) {
			Biz b = new Biz(); b.d = e.getAsJsonObject(); b.id = i(b.d, "id", 0); b.city = cities.get(s(b.d, "city"));
			for (JsonElement c : b.d.getAsJsonArray("cat")) b.cats.add(c.getAsInt());
			biz.put(b.id, b);
		}
		for (JsonElement e : data.getAsJsonArray("places")) places.add(e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("ranks")) ranks.add(e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject(); U u = new U();
			u.id = i(o, "id", 0); u.first = s(o, "first"); u.last = s(o, "last"); u.phone = s(o, "phone"); u.city = s(o, "city");
			u.cc = cities.get(u.city).cc; u.lat = d(o, "lat", 0); u.lng = d(o, "lng", 0); u.bio = s(o, "bio");
			u.seedPoints = d(o, "points", 0); u.seedBalance = d(o, "balance", 0); u.priv = o.has("private") && o.get("private").getAsBoolean();
			u.joined = start - i(o, "joinedDaysAgo", 1) * DAY; u.authorized = true; u.code = code(u);
			if (o.has("refs")) for (JsonElement r : o.getAsJsonArray("refs")) {
				JsonObject ro = r.getAsJsonObject(); addRef(u, s(ro, "source"), s(ro, "id"), s(ro, "token"), u.joined);
			}
			users.put(u.id, u); userSeq = Math.max(userSeq, u.id);
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject(); int id = i(o, "id", 0); int n = 0;
			for (JsonElement f : o.getAsJsonArray("follows")) {
				Follow fo = follow(id, f.getAsInt()); fo.approved = true; fo.time = start - (40 + 7 * id + 3 * n++) * HOUR;
			}
			if (o.has("requests")) for (JsonElement f : o.getAsJsonArray("requests")) {
				Follow fo = follow(id, f.getAsInt()); fo.request = true; fo.time = start - (30 + id) * HOUR;
				event("FollowingRequestSent", id, id, fo.time, null).follow = fo;
				Ev ev = event("FollowingRequestReceived", f.getAsInt(), id, fo.time, null); ev.follow = fo; ev.other = id;
			}
			n = 0;
			for (JsonElement f : o.getAsJsonArray("favs")) {
				Fav fa = new Fav(); fa.user = id; fa.biz = f.getAsInt(); fa.time = start - (2 + 11 * n++ + 5 * id) * HOUR; favs.add(fa);
				event("UserFavoriteServiceProvider", id, id, fa.time, null).biz = fa.biz;
			}
		}
		for (JsonElement e : data.getAsJsonArray("asks")) {
			JsonObject o = e.getAsJsonObject();
			Ask a = newAsk(i(o, "user", 0), i(o, "cat", 0), s(o, "note"), d(o, "lat", 0), d(o, "lng", 0), d(o, "radius", 20),
					s(o, "type"), null, start - i(o, "ago", 1) * HOUR, null, "seed");
			for (JsonElement r : o.getAsJsonArray("replies")) {
				JsonObject ro = r.getAsJsonObject();
				newReply(a, i(ro, "user", 0), i(ro, "biz", 0), s(ro, "msg"), start - i(ro, "ago", 1) * HOUR, "seed");
			}
		}
		for (JsonElement e : data.getAsJsonArray("polls")) {
			JsonObject o = e.getAsJsonObject(); Poll p = new Poll();
			p.id = s(o, "id"); p.q = s(o, "q"); p.lat = d(o, "lat", 0); p.lng = d(o, "lng", 0);
			for (JsonElement a : o.getAsJsonArray("answers")) p.answers.add(a.getAsString());
			if (o.has("biz")) for (JsonElement b : o.getAsJsonArray("biz")) p.biz.add(b.getAsInt());
			if (o.has("cat")) p.cat = i(o, "cat", 0);
			p.time = start - i(o, "ago", 0) * HOUR; p.end = p.time + i(o, "hours", 24) * HOUR;
			for (Map.Entry<String, JsonElement> v : o.getAsJsonObject("votes").entrySet()) p.votes.put(Integer.parseInt(v.getKey()), v.getValue().getAsInt());
			polls.put(p.id, p);
		}
		for (JsonElement e : data.getAsJsonArray("ads")) {
			JsonObject o = e.getAsJsonObject(); Ad a = new Ad();
			a.id = i(o, "id", 0); a.biz = i(o, "biz", 0); a.name = s(o, "name"); a.message = s(o, "message");
			for (JsonElement c : o.getAsJsonArray("cat")) a.cats.add(c.getAsInt());
			a.lat = d(o, "lat", 0); a.lng = d(o, "lng", 0); a.radius = d(o, "radius", 15); a.time = start - 5 * DAY;
			ads.put(a.id, a);
		}
	}

	private Cat cat(JsonObject o, Cat parent) {
		Cat c = new Cat(); c.id = i(o, "id", 0); c.name = s(o, "name"); c.parent = parent; c.level = parent == null ? 1 : parent.level + 1;
		cats.put(c.id, c);
		if (o.has("subs")) for (JsonElement e : o.getAsJsonArray("subs")) c.subs.add(cat(e.getAsJsonObject(), c));
		return c;
	}

	// ---- state changes shared by the seed and the API

	String code(U u) { return (u.first == null || u.first.isEmpty() ? "FEN" : u.first.replaceAll("[^A-Za-z]", "").toUpperCase()) + u.id; }

	Ref addRef(U u, String source, String extId, String token, long time) {
		u.refs.removeIf(r -> r.source.equalsIgnoreCase(source));
		Ref r = new Ref(); r.id = ++seq; r.source = source; r.extId = extId; r.token = token; r.time = time; u.refs.add(r);
		return r;
	}

	Follow findFollow(int from, int to) {
		for (Follow f : follows) if (f.from == from && f.to == to) return f;
		return null;
	}

	Follow follow(int from, int to) {
		Follow f = findFollow(from, to);
		if (f == null) { f = new Follow(); f.from = from; f.to = to; f.time = System.currentTimeMillis(); follows.add(f); }
		return f;
	}

	boolean follows(int from, int to) { Follow f = findFollow(from, to); return f != null && Boolean.TRUE.equals(f.approved); }

	List<U> followers(int id) { List<U> l = new ArrayList<>(); for (Follow f : follows) if (f.to == id && Boolean.TRUE.equals(f.approved)) l.add(users.get(f.from)); return l; }

	List<U> following(int id) { List<U> l = new ArrayList<>(); for (Follow f : follows) if (f.from == id && Boolean.TRUE.equals(f.approved)) l.add(users.get(f.to)); return l; }

	Ev event(String type, int owner, int actor, long time, String agent) {
		Ev e = new Ev(); e.id = ++seq; e.type = type; e.owner = owner; e.actor = actor; e.time = time; e.agent = agent == null ? "Fenrolia" : agent;
		events.add(e);
		return e;
	}

	Ask newAsk(int user, Integer cat, String note, double lat, double lng, double radius, String type, List<Integer> to, long time, String scope, String agent) {
		Ask a = new Ask(); a.id = ++seq; a.user = user; a.cat = cat == null || cat == 0 ? null : cat; a.note = note; a.lat = lat; a.lng = lng;
		a.radius = radius > 0 ? radius : 20; a.type = type == null ? "Public" : type; a.time = time; a.scope = scope;
		if (to != null && !to.isEmpty()) a.to.addAll(to);
		else {
			for (U f : followers(user)) a.to.add(f.id);
			if (!"Friends".equals(a.type)) for (U u : users.values()) if (u.authorized && dist(lat, lng, ulat(u), ulng(u)) <= a.radius * MILE) a.to.add(u.id);
		}
		a.to.remove(user);
		asks.put(a.id, a);
		event("UserSentBroadcast", user, user, time, agent).ask = a.id;
		for (int r : a.to) event("UserReceivedBroadcast", r, user, time, agent).ask = a.id;
		return a;
	}

	Reply newReply(Ask a, int user, int bizId, String msg, long time, String agent) {
		Reply r = new Reply(); r.id = ++seq; r.ask = a.id; r.user = user; r.biz = bizId; r.msg = msg; r.time = time;
		replies.add(r);
		Ev e = event("UserBroadcastResponse", a.user, user, time, agent); e.ask = a.id; e.reply = r.id;
		e = event("UserReceivedBroadcastAnswered", user, user, time, agent); e.ask = a.id; e.reply = r.id;
		return r;
	}

	// ---- derived values

	double ulat(U u) { return u.sLat != null ? u.sLat : u.lat; }
	double ulng(U u) { return u.sLng != null ? u.sLng : u.lng; }

	/** The last ten digits of a phone number, how address-book numbers are matched to users and businesses. */
	static String tail(String phone) {
		String d = phone == null ? "" : phone.replaceAll("\\D", "");
		return d.length() > 10 ? d.substring(d.length() - 10) : d;
	}

	/** The viewer's address-book contact that has this phone number, if any. */
	JsonObject contact(U viewer, String phone) {
		if (viewer == null || tail(phone).length() < 7) return null;
		for (JsonObject c : contacts.getOrDefault(viewer.id, List.of()))
			for (JsonElement n : arr(c, "userContactPhoneNumbers")) if (tail(s(n.getAsJsonObject(), "phoneNumberNumber")).equals(tail(phone))) return c;
		return null;
	}

	static double dist(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.toRadians(lat2 - lat1), g = Math.toRadians(lng2 - lng1);
		double a = Math.sin(r / 2) * Math.sin(r / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(g / 2) * Math.sin(g / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	double rule(String k) { return pointRules.get(k).getAsDouble(); }

	double points(U u) {
		double p = u.seedPoints;
		for (Fav f : favs) if (f.user == u.id) p += rule("favorite");
		for (Cmt c : comments) if (c.user == u.id) p += rule("comment");
		for (Ask a : asks.values()) if (a.user == u.id) p += rule("ask");
		for (Reply r : replies) if (r.user == u.id) p += rule("reply");
		for (Thumb t : thumbs) if (t.up && recommended(t.ask, t.biz, u.id)) p += rule("thumbsUp");
		for (Thank t : thanks) if (t.to == u.id) p += rule("thanked");
		for (Photo ph : photos.values()) if (ph.user == u.id && ph.biz != null) p += rule("photo");
		for (Poll pl : polls.values()) if (pl.votes.containsKey(u.id)) p += rule("pollAnswer");
		return p;
	}

	double balance(U u) {
		double b = u.seedBalance;
		for (Thank t : thanks) if (t.to == u.id) b += rule("thankPrize");
		if (u.referredBy != null) b += rule("referralPrize");
		for (U x : users.values()) if (x.authorized && Objects.equals(x.referredBy, u.id)) b += rule("referralPrize");
		for (Pay p : payments) if (p.user == u.id) b -= p.amount;
		return Math.round(b * 100) / 100.0;
	}

	int level(double points) {
		int l = 0;
		for (JsonObject r : ranks) if (points >= d(r, "points", 0)) l = Math.min(i(r, "level", 0) + 1, ranks.size() - 1); // a rank's points are where it ends
		return l;
	}

	JsonObject rank(int level) { for (JsonObject r : ranks) if (i(r, "level", 0) == level) return r; return ranks.get(0); }

	boolean recommended(int ask, int bizId, int user) { for (Reply r : replies) if (r.ask == ask && r.biz == bizId && r.user == user) return true; return false; }

	boolean isFav(U u, int bizId) { return u != null && fav(u.id, bizId) != null; }

	Fav fav(int user, int bizId) { for (Fav f : favs) if (f.user == user && f.biz == bizId) return f; return null; }

	int favCount(int bizId) { int n = 0; for (Fav f : favs) if (f.biz == bizId) n++; return n; }

	List<U> friendsWhoFav(U viewer, int bizId) {
		List<U> l = new ArrayList<>();
		if (viewer != null) for (U u : following(viewer.id)) { Fav f = fav(u.id, bizId); if (f != null && f.disc) l.add(u); }
		return l;
	}

	/** Category path first, second, third (0 where missing) of a category id. */
	int[] path(int catId) {
		int[] p = new int[3];
		for (Cat c = cats.get(catId); c != null; c = c.parent) p[c.level - 1] = c.id;
		return p;
	}

	boolean inCat(Biz b, int[] t) {
		for (int c : b.cats) {
			int[] p = path(c);
			if ((t[0] == 0 || t[0] == p[0]) && (t[1] == 0 || t[1] == p[1]) && (t[2] == 0 || t[2] == p[2])) return true;
		}
		return false;
	}

	String catText(Biz b) {
		StringBuilder sb = new StringBuilder();
		for (int c : b.cats) for (Cat x = cats.get(c); x != null; x = x.parent) sb.append(' ').append(x.name);
		return sb.toString();
	}

	/** How many words of the term appear in the name, the category names or the street. */
	int matchCount(Biz b, String term) {
		if (term == null || term.isBlank()) return 0;
		String text = (s(b.d, "name") + " " + catText(b) + " " + s(b.d, "street")).toLowerCase();
		int n = 0;
		for (String w : term.toLowerCase().trim().split("\\s+")) if (text.contains(w)) n++;
		return n;
	}

	boolean matches(Biz b, String term) { return term == null || term.isBlank() || matchCount(b, term) > 0; }

	/** Opening hours "d[-d|,d] HH:MM-HH:MM;..." (day 0 = Sunday) as {day, open ms, close ms} rows. */
	List<long[]> hours(Biz b) {
		List<long[]> l = new ArrayList<>();
		String h = s(b.d, "hours");
		if (h == null) return l;
		for (String part : h.split(";")) {
			String[] dt = part.trim().split(" ");
			String[] oc = dt[1].split("-");
			long open = ms(oc[0]), close = ms(oc[1]);
			for (String days : dt[0].split(",")) {
				String[] r = days.split("-");
				int from = Integer.parseInt(r[0]), to = Integer.parseInt(r[r.length - 1]);
				for (int d = from; ; d = (d + 1) % 7) { l.add(new long[]{d, open, close}); if (d == to) break; }
			}
		}
		return l;
	}

	private static long ms(String hhmm) { String[] p = hhmm.split(":"); return (Integer.parseInt(p[0]) * 60L + Integer.parseInt(p[1])) * 60_000L; }

	boolean openNow(Biz b) {
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of(b.city.tz));
		long day = now.getDayOfWeek().getValue() % 7, t = (now.getHour() * 60L + now.getMinute()) * 60_000L;
		for (long[] h : hours(b)) if (h[0] == day && t >= h[1] && t < h[2]) return true;
		return false;
	}

	JsonObject nearestPlace(double lat, double lng, boolean cityOnly) {
		JsonObject best = null; double bd = Double.MAX_VALUE;
		for (JsonObject p : places) {
			boolean city = p.getAsJsonArray("types").contains(new JsonPrimitive("locality"));
			if (cityOnly != city && (cityOnly || !p.getAsJsonArray("types").contains(new JsonPrimitive("neighborhood")))) continue;
			double dd = dist(lat, lng, d(p, "lat", 0), d(p, "lng", 0));
			if (dd < bd) { bd = dd; best = p; }
		}
		return best;
	}

	JsonObject place(String id) { for (JsonObject p : places) if (s(p, "id").equals(id)) return p; return null; }

	// ---- JSON views (keys are the app's field names)

	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) put(o, (String) kv[k], kv[k + 1]);
		return o;
	}

	static void put(JsonObject o, String k, Object v) {
		if (v == null) return;
		if (v instanceof JsonElement) o.add(k, (JsonElement) v);
		else if (v instanceof Number) o.addProperty(k, (Number) v);
		else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
		else if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(x instanceof JsonElement ? (JsonElement) x : new JsonPrimitive(String.valueOf(x))); o.add(k, a); }
		else o.addProperty(k, v.toString());
	}

	JsonObject gamification(U u, boolean self) {
		double p = points(u); int l = level(p); JsonObject r = rank(l);
		return o("userGamificationPoints", p, "userGamificationRankLevel", l, "gamificationRankLevel", l,
				"gamificationRankName", s(r, "name"), "gamificationRankPoints", d(r, "points", 0), "userGamificationBalance", self ? balance(u) : null);
	}

	/** A user as another user (viewer, may be null) sees it; small leaves out the counters. */
	JsonObject user(U u, U viewer, boolean small) {
		JsonObject g = gamification(u, viewer != null && viewer.id == u.id);
		JsonObject o = o("userId", u.id, "userFirstName", u.first, "userLastName", u.last, "userEnabled", u.authorized,
				"userInfluencer", level(points(u)) >= rule("influencerLevel"), "userGamification", g,
				"userTitle", o("userTitleText", s(g, "gamificationRankName")));
		String photo = base + "userPhotos/redirectToUserPhoto?userId=" + u.id + "&photoType=";
		if (u.avatar != null) put(o, "userPhoto", o("links", List.of(o("rel", "Small", "href", photo + "Small"), o("rel", "Original", "href", photo + "Original"))));
		if (small) return o;
		put(o, "userJoinDate", u.joined); put(o, "userCreatedAt", u.joined);
		put(o, "userFollowersCount", followers(u.id).size()); put(o, "userFollowingCount", following(u.id).size());
		int favCount = 0; for (Fav f : favs) if (f.user == u.id) favCount++;
		put(o, "userServiceProvidersCount", favCount);
		int friends = 0; for (U f : following(u.id)) if (follows(f.id, u.id)) friends++;
		put(o, "userFriendsCount", friends);
		if (u.bio != null) put(o, "userBiography", o("userBiographyText", u.bio));
		if (viewer != null && viewer.id == u.id) {
			put(o, "userPhoneNumber", o("phoneNumberCountryCode", u.cc, "phoneNumberNumber", u.phone, "phoneNumberType", "Mobile"));
		} else if (viewer != null) {
			Follow f = findFollow(viewer.id, u.id);
			put(o, "userIdFriend", viewer.id);
			put(o, "userFriendsFollowingEnabled", f != null && Boolean.TRUE.equals(f.approved));
			if (f != null) {
				put(o, "userFriendsAskEnabled", f.request);
				put(o, "userFriendsApprovedEnabled", f.approved);
				put(o, "userNotificationSettingsNotificationEnabled", f.notify);
			}
		}
		return o;
	}

	JsonObject firstView(Cat c) {
		return o("categoryFirstLevelId", c.id, "categoryFirstLevelName", c.name, "categoryFirstLevelCount", c.subs.size(),
				"categoryFirstLevelVerbalDescription", c.name);
	}

	JsonObject secondView(Cat c, int sort) {
		return o("categorySecondLevelId", c.id, "categorySecondLevelName", c.name, "categorySecondLevelCount", c.subs.size(),
				"categorySecondLevelDiscoverable", true, "categorySecondLevelVerbalDescription", c.name, "categorySecondLevelSort", sort);
	}

	JsonObject thirdView(Cat c) {
		return o("categoryThirdLevelId", c.id, "categoryThirdLevelName", c.name, "categoryThirdLevelDiscoverable", true,
				"categoryThirdLevelVerbalDescription", c.name);
	}

	JsonObject heading(int catId) {
		Cat c = cats.get(catId);
		if (c == null) return null;
		int[] p = path(catId);
		return o("categoryHeadingId", catId, "categoryFirstLevel", firstView(cats.get(p[0])),
				"categorySecondLevel", p[1] == 0 ? null : secondView(cats.get(p[1]), 3),
				"categoryThirdLevel", p[2] == 0 ? null : thirdView(cats.get(p[2])),
				"categoryHeadingVerbalDescription", c.name, "categoryHeadingFirstLevelId", p[0],
				"categoryHeadingSecondLevelId", p[1], "categoryHeadingThirdLevelId", p[2]);
	}

	JsonObject biz(Biz b, U viewer) {
		JsonObject d = b.d;
		JsonArray heads = new JsonArray();
		for (int c : b.cats) heads.add(heading(c));
		List<JsonObject> friends = new ArrayList<>();
		for (U u : friendsWhoFav(viewer, b.id)) friends.add(user(u, viewer, true));
		Fav mine = viewer == null ? null : fav(viewer.id, b.id);
		return o("serviceProviderId", b.id, "serviceProviderName", s(d, "name"), "serviceProviderCity", b.city.name,
				"serviceProviderState", b.city.state, "serviceProviderCountry", b.city.country,
				"serviceProviderStreetName", s(d, "street"), "serviceProviderHouseNumber", s(d, "no"),
				"serviceProviderPostalCode", s(d, "zip"), "serviceProviderLatitude", d(d, "lat", 0), "serviceProviderLongitude", d(d, "lng", 0),
				"serviceProviderPhoneNumbers", List.of(o("phoneNumberId", b.id, "phoneNumberType", "PrimaryPhone",
						"phoneNumberCountryCode", b.city.cc, "phoneNumberNumber", s(d, "phone"))),
				"serviceProviderCategoryHeadings", heads, "serviceProviderType", "Business",
				"serviceProviderClosed", !openNow(b), "serviceProviderIsFavorite", mine != null,
				"serviceProviderDiscoverable", mine == null ? null : mine.disc, "serviceProviderUserFavoriteContact", contact(viewer, s(d, "phone")),
				"serviceProviderAnonymousCount", favCount(b.id), "serviceProviderUserFriendsCount", friends.size(),
				"serviceProviderUserFriends", friends.subList(0, Math.min(5, friends.size())));
	}

	JsonObject location(double lat, double lng) {
		JsonObject n = nearestPlace(lat, lng, false);
		if (n == null) return o("displayName", "");
		return o("displayName", s(n, "name"), "neighbourhood", s(n, "name"), "suburb", s(n, "name"), "city", s(n, "city"),
				"town", s(n, "city"), "state", s(n, "state"));
	}

	List<Reply> repliesOf(int ask) { List<Reply> l = new ArrayList<>(); for (Reply r : replies) if (r.ask == ask) l.add(r); return l; }

	JsonObject ask(Ask a, U viewer, boolean withReplies) {
		U asker = users.get(a.user);
		int[] p = a.cat == null ? new int[3] : path(a.cat);
		List<Reply> rs = repliesOf(a.id);
		Set<Integer> answered = new HashSet<>(); for (Reply r : rs) answered.add(r.user);
		boolean mine = viewer != null && viewer.id == a.user;
		JsonObject o = o("broadcastId", a.id, "userId", a.user, "broadcastUser", user(asker, viewer, true),
				"broadcastUserFollowing", viewer != null && !mine && follows(viewer.id, a.user) ? user(asker, viewer, true) : null,
				"broadcastCategoryHeading", a.cat == null ? null : heading(a.cat),
				"categoryFirstLevelId", p[0], "categorySecondLevelId", p[1], "categoryThirdLevelId", p[2],
				"broadcastLatitude", a.lat, "broadcastLongitude", a.lng, "broadcastRadius", a.radius, "broadcastType", a.type,
				"broadcastScope", a.scope, "broadcastNote", a.note, "broadcastQuestion", a.question, "broadcastTerm", a.term, "placeId", a.placeId,
				"broadcastCreatedAt", a.time, "broadcastUpdatedAt", a.time, "broadcastEnabled", a.enabled,
				"broadcastEnabledForUser", a.enabled && (mine || "Public".equals(a.type) || (viewer != null && a.to.contains(viewer.id))),
				"broadcastApproximateLocation", false, "broadcastLocation", location(a.lat, a.lng),
				"recommendationsCount", rs.size(), "broadcastUsersAnswered", answered.size());
		if (mine) { List<JsonObject> to = new ArrayList<>(); for (int id : a.to) to.add(user(users.get(id), viewer, true)); put(o, "broadcastUsers", to); }
		if (withReplies) { List<JsonObject> l = new ArrayList<>(); for (Reply r : rs) l.add(reply(r, viewer, false)); put(o, "userFriendBroadcastses", l); }
		return o;
	}

	int thumbCount(int ask, int bizId, boolean up) { int n = 0; for (Thumb t : thumbs) if (t.ask == ask && t.biz == bizId && t.up == up) n++; return n; }

	Thumb thumb(int ask, int bizId, int user) { for (Thumb t : thumbs) if (t.ask == ask && t.biz == bizId && t.user == user) return t; return null; }

	Thank thank(int ask, int bizId, int to) { for (Thank t : thanks) if (t.ask == ask && t.biz == bizId && t.to == to) return t; return null; }

	/** One recommendation (BroadcastFriendResponse) as the viewer sees it. */
	JsonObject reply(Reply r, U viewer, boolean withAsk) {
		Biz b = biz.get(r.biz); JsonObject bv = biz(b, viewer); JsonObject u = user(users.get(r.user), viewer, true);
		int same = 0, comments = 0; for (Reply x : replies) if (x.ask == r.ask && x.biz == r.biz) { same++; if (x.msg != null) comments++; }
		for (AskCmt c : askComments) if (c.ask == r.ask && c.biz == r.biz) comments++;
		List<JsonObject> ups = new ArrayList<>();
		for (Thumb t : thumbs) if (t.ask == r.ask && t.biz == r.biz && t.up) ups.add(user(users.get(t.user), viewer, true));
		Thumb mine = viewer == null ? null : thumb(r.ask, r.biz, viewer.id);
		return o("userFriendBroadcastsId", r.id, "broadcastId", r.ask, "userId", r.user, "serviceProviderIdChosen", r.biz,
				"serviceProviderIdSuggested", r.biz, "serviceProviderChosen", bv, "serviceProviderSuggested", bv,
				"userFriendBroadcastsMessage", r.msg, "userFriendBroadcastsCreatedAt", r.time, "userFriendBroadcastsUser", u, "user", u,
				"userFriendBroadcastsAnswered", true, "thumbsUpCount", thumbCount(r.ask, r.biz, true), "thumbsDownCount", thumbCount(r.ask, r.biz, false),
				"thumbsCount", thumbCount(r.ask, r.biz, true) + thumbCount(r.ask, r.biz, false), "thumbsUp", ups,
				"userThumbsUp", mine != null && mine.up, "userThumbsDown", mine != null && !mine.up,
				"isThanked", thank(r.ask, r.biz, r.user) != null, "recommendationsCount", same, "userFriendBroadcastsServiceProviderCommentCount", comments, "hiddenGem", favCount(r.biz) < 2,
				"notificationCreatedAt", r.time, "notificationId", r.id,
				"userFriendBroadcastsBroadcast", withAsk && asks.containsKey(r.ask) ? ask(asks.get(r.ask), viewer, false) : null);
	}

	JsonObject comment(Cmt c, U viewer) {
		return o("commentId", c.id, "commentText", c.text, "commentCreatedAt", c.time, "commentUpdatedAt", c.time, "commentStatus", 1,
				"likesCount", 0, "serviceProviderId", c.biz, "commentUser", user(users.get(c.user), viewer, true));
	}

	JsonObject shout(Shout s, U viewer) {
		Photo p = s.photo == null ? null : photos.get(s.photo);
		return o("shoutoutId", s.id, "userId", s.user, "user", user(users.get(s.user), viewer, true), "serviceProvider", biz(biz.get(s.biz), viewer),
				"comment", s.text == null ? null : o("commentText", s.text, "commentCreatedAt", s.time, "serviceProviderId", s.biz),
				"photoId", s.photo, "photo", p == null ? null : o("photoId", p.id, "photoViewsCount", o("viewsCount", p.views)),
				"likesCount", s.likes.size(), "userLike", viewer != null && s.likes.contains(viewer.id), "shoutoutCreatedAt", s.time);
	}

	JsonObject poll(Poll p, U viewer) {
		long total = p.votes.size();
		List<JsonObject> answers = new ArrayList<>();
		for (int k = 0; k < p.answers.size(); k++) {
			long n = 0; for (int a : p.votes.values()) if (a == k + 1) n++;
			answers.add(o("pollAnswerId", k + 1, "pollAnswerText", p.answers.get(k), "pollAnswerTotalVote", n,
					"pollAnswerPercentage", total == 0 ? 0.0 : Math.round(1000.0 * n / total) / 10.0));
		}
		List<JsonObject> bs = new ArrayList<>(); for (int b : p.biz) bs.add(biz(biz.get(b), viewer));
		Integer mine = viewer == null ? null : p.votes.get(viewer.id);
		String type = p.cat != null && !p.biz.isEmpty() ? "ServiceProviderAndCategoryHeadingPoll" : p.cat != null ? "CategoryHeadingPoll" : "ServiceProviderPoll";
		return o("pollId", p.id, "pollQuestion", o("pollQuestionText", p.q),
				"pollAnswers", o("pollAnswersListTotalVotes", total, "pollAnswersList", answers),
				"pollTimeUnit", "HOURS", "pollTimeUnitDuration", (p.end - p.time) / HOUR, "pollCreatedAt", p.time, "pollUpdatedAt", p.time,
				"pollEndTimeInMillis", p.end, "pollType", type, "pollLatitude", p.lat, "pollLongitude", p.lng,
				"pollEnabled", p.end > System.currentTimeMillis(), "pollLocation", location(p.lat, p.lng), "pollApproximateLocation", false,
				"pollContainer", o("categoryHeading", p.cat == null ? null : heading(p.cat), "serviceProvider", bs.isEmpty() ? null : bs.get(0), "serviceProviders", bs),
				"userPollAnswer", mine == null ? null : o("answerId", mine));
	}

	JsonObject ad(Ad a, U viewer, String base) {
		String photo = base + "serviceProviderPhotos/redirectToServiceProviderPhoto?serviceProviderId=" + a.biz + "&photoType=";
		List<JsonObject> heads = new ArrayList<>(); for (int c : a.cats) heads.add(heading(c));
		return o("advertisementId", a.id, "advertisementName", a.name, "advertisementMessage", a.message,
				"photo", o("links", List.of(o("rel", "Original", "href", photo + "Original"), o("rel", "Small", "href", photo + "Small"))),
				"categoryHeadings", heads, "serviceProviderId", a.biz, "serviceProvider", biz(biz.get(a.biz), viewer),
				"advertisementManualIntervention", false, "advertisementCreatedAt", a.time, "advertisementUpdatedAt", a.time,
				"advertisementEnabled", true, "advertisementScope", "Radius", "advertisementApproximateLocation", false,
				"advertisementLatitude", a.lat, "advertisementLongitude", a.lng, "advertisementLocation", location(a.lat, a.lng));
	}

	JsonObject extRef(Ref r) {
		return o("externalReferenceId", r.id, "externalReferenceExternalId", r.extId, "externalReferenceCreatedAt", r.time,
				"externalReferenceExternalReferenceSource", o("externalReferenceSourceName", r.source));
	}

	/** An ActivityEvent; its object is built from the stored references when the list is read. */
	JsonObject event(Ev e, U viewer) {
		JsonObject obj = new JsonObject();
		U other = e.other == null ? null : users.get(e.other);
		if (e.follow != null) {
			put(obj, "activityUserFriends", o("userIdUser", user(users.get(e.follow.from), viewer, true),
					"userIdFriendUser", user(users.get(e.follow.to), viewer, true), "userFriendsApprovedEnabled", e.follow.approved));
			put(obj, "activityUserFriend", user(users.get(e.follow.from == e.owner ? e.follow.to : e.follow.from), viewer, true));
		}
		if (other != null && e.follow == null) put(obj, "activityUserFriend", user(other, viewer, true));
		if (e.biz != null && biz.containsKey(e.biz)) {
			put(obj, "activityServiceProvider", biz(biz.get(e.biz), viewer));
			put(obj, "activityServiceProviderIds", List.of(new JsonPrimitive(e.biz)));
		}
		if (e.ask != null && asks.containsKey(e.ask)) put(obj, "activityBroadcast", ask(asks.get(e.ask), viewer, false));
		if (e.reply != null) for (Reply r : replies) if (r.id == e.reply) {
			JsonObject rv = reply(r, viewer, true);
			put(obj, "activityUserFriendBroadcasts", rv);
			put(obj, "activityUserBroadcastResponse", rv);
			if (e.type.startsWith("Thumbs")) put(obj, "activityThumbs", o("thumbsType", e.up ? "up" : "down", "userFriendBroadcasts", rv));
		}
		if (e.cmt != null) {
			for (Cmt c : comments) if (c.id == e.cmt) put(obj, "activityComment", comment(c, viewer));
			for (AskCmt c : askComments) if (c.id == e.cmt)
				put(obj, "activityComment", o("commentId", c.id, "commentText", c.text, "commentCreatedAt", c.time, "serviceProviderId", c.biz,
						"commentUser", user(users.get(c.user), viewer, true)));
		}
		if (e.shout != null && shouts.containsKey(e.shout)) {
			JsonObject sv = shout(shouts.get(e.shout), viewer);
			put(obj, "activityShoutoutLike", sv); put(obj, "activityLike", sv);
		}
		if ("UserPayments".equals(e.type)) put(obj, "activityUserPayments", o("userPaymentsAmount", Math.round(e.amount)));
		return o("analyticsEventId", "" + e.id, "activityEventType", e.type, "analyticsEventCreatedAt", e.time, "analyticsEventObject", obj,
				"userActivityEventSimpleUserAgent", e.agent, "analyticsEventUser", user(users.get(e.actor), viewer, true),
				"gamificationPrize", "UserGamificationLottery".equals(e.type) ? o("balance", e.amount) : null);
	}

	// ---- small JSON readers

	static String s(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
	static int i(JsonObject o, String k, int def) { try { String v = s(o, k); return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v); } catch (NumberFormatException x) { return def; } }
	static double d(JsonObject o, String k, double def) { try { String v = s(o, k); return v == null || v.isEmpty() ? def : Double.parseDouble(v); } catch (NumberFormatException x) { return def; } }
	static boolean b(JsonObject o, String k) { return "true".equalsIgnoreCase(s(o, k)); }
	static JsonObject obj(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e != null && e.isJsonObject() ? e.getAsJsonObject() : null; }
	static JsonArray arr(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(); }
}
