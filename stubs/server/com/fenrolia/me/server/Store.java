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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class Store {
	static final long HOUR = 3600_000L;
	static final long DAY = 24 * HOUR;
	static final double MILE = 1.609344; // km: the app counts radii in miles, the store km

	static class Category {
		int id;
		int level;
		String name;
		Category parent;
		List<Category> subcategories = new ArrayList<>();
	}

	static class City {
		String name;
		String state;
		String country;
		String timeZone;
		double latitude;
		double longitude;
		int countryCode;
	}

	static class User {
		int id;
		int countryCode;
		String firstName;
		String lastName;
		String phone;
		String city;
		String biography;
		String referralCode;
		double latitude;
		double longitude;
		double seedPoints;
		double seedBalance;
		Double stayLatitude;
		Double stayLongitude;
		long joinedAt;
		boolean privateProfile;
		boolean authorized;
		Integer referredBy;
		byte[] avatar;
		List<Reference> references = new ArrayList<>();
		List<JsonObject> devices = new ArrayList<>();
	}

	static class Reference {
		int id;
		String source;
		String externalId;
		String token;
		long time;
	}

	static class Business {
		int id;
		JsonObject seed;
		City city;
		List<Integer> categories = new ArrayList<>();
	}

	static class Follow {
		int from;
		int to;
		Boolean approved;
		boolean request;
		boolean notify = true;
		long time;
	}

	static class Favorite {
		int user;
		int business;
		boolean discoverable = true;
		long time;
	}

	static class Comment {
		int id;
		int user;
		int business;
		String text;
		long time;
	}

	static class Ask {
		int id;
		int user;
		Integer category;
		String term;
		String note;
		String question;
		String type;
		String scope;
		String placeId;
		double latitude;
		double longitude;
		double radius; // in miles
		long time;
		boolean enabled = true;
		Set<Integer> recipients = new LinkedHashSet<>();
	}

	static class Recommendation {
		int id;
		int ask;
		int user;
		int business;
		String message;
		long time;
	}

	static class AskComment {
		int id;
		int ask;
		int business;
		int user;
		String text;
		long time;
	}

	static class Thumb {
		int ask;
		int business;
		int user;
		boolean up;
	}

	static class Thank {
		int ask;
		int business;
		int from;
		int to;
		int recommendation;
		long time;
	}

	static class Photo {
		int id;
		int user;
		int views;
		Integer business;
		byte[] bytes;
		long time;
	}

	static class Shoutout {
		int id;
		int user;
		int business;
		Integer photo;
		String text;
		double latitude;
		double longitude;
		long time;
		Set<Integer> likes = new LinkedHashSet<>();
	}

	static class Poll {
		String id;
		String question;
		List<String> answers = new ArrayList<>();
		List<Integer> businesses = new ArrayList<>();
		Integer category;
		double latitude;
		double longitude;
		long time;
		long end;
		Map<Integer, Integer> votes = new LinkedHashMap<>();
	}

	static class Advertisement {
		int id;
		int business;
		String name;
		String message;
		List<Integer> categories = new ArrayList<>();
		double latitude;
		double longitude;
		double radius;
		long time;
	}

	static class Event {
		int id;
		int owner;
		int actor;
		String type;
		String agent;
		long time;
		Integer otherUser;
		Integer business;
		Integer ask;
		Integer recommendation;
		Integer comment;
		Integer shoutout;
		Follow follow;
		Double amount;
		boolean up;
	}

	static class Search {
		int user;
		String term;
		Integer category;
		long time;
	}

	static class Payment {
		int user;
		double amount;
		long time;
	}

	static class Token {
		String value;
		Integer user;
		long time;
	}

	static class Pin {
		String code;
		long time;
	}

	final long startTime = System.currentTimeMillis();
	final JsonObject data;
	final JsonObject config;
	final JsonObject pointRules;
	final Map<Integer, Category> categories = new LinkedHashMap<>();
	final List<Category> firstLevelCategories = new ArrayList<>();
	final Map<String, City> cities = new LinkedHashMap<>();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Business> businesses = new LinkedHashMap<>();
	final List<JsonObject> places = new ArrayList<>();
	final List<JsonObject> ranks = new ArrayList<>();
	final Map<String, Poll> polls = new LinkedHashMap<>();
	final Map<Integer, Advertisement> advertisements = new LinkedHashMap<>();
	final List<Follow> follows = new ArrayList<>();
	final List<Favorite> favorites = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final Map<Integer, Ask> asks = new LinkedHashMap<>();
	final List<Recommendation> recommendations = new ArrayList<>();
	final List<AskComment> askComments = new ArrayList<>();
	final List<Thumb> thumbs = new ArrayList<>();
	final List<Thank> thanks = new ArrayList<>();
	final Map<Integer, Photo> photos = new LinkedHashMap<>();
	final Map<Integer, Shoutout> shoutouts = new LinkedHashMap<>();
	final List<Event> events = new ArrayList<>();
	final List<Search> searches = new ArrayList<>();
	final List<Payment> payments = new ArrayList<>();
	final Map<Integer, List<JsonObject>> contacts = new HashMap<>();
	final Map<String, Token> tokens = new HashMap<>();
	final Map<String, Pin> pins = new HashMap<>();
	int lastId = 1000;
	int lastUserId = 100;
	String apiUrl; // the API's URL as the current request reached it

	Store(String dataText) {
		data = JsonParser.parseString(dataText).getAsJsonObject();
		config = data.getAsJsonObject("config");
		pointRules = data.getAsJsonObject("points");
		for (JsonElement element : data.getAsJsonArray("cities")) {
			JsonObject seed = element.getAsJsonObject();
			City city = new City();
			city.name = string(seed, "name");
			city.state = string(seed, "state");
			city.country = string(seed, "country");
			city.timeZone = string(seed, "tz");
			city.latitude = number(seed, "lat", 0);
			city.longitude = number(seed, "lng", 0);
			city.countryCode = integer(seed, "cc", 1);
			cities.put(city.name, city);
		}
		for (JsonElement element : data.getAsJsonArray("categories")) {
			firstLevelCategories.add(readCategory(element.getAsJsonObject(), null));
		}
		for (JsonElement element : data.getAsJsonArray("businesses")) {
			Business business = new Business();
			business.seed = element.getAsJsonObject();
			business.id = integer(business.seed, "id", 0);
			business.city = cities.get(string(business.seed, "city"));
			for (JsonElement category : business.seed.getAsJsonArray("cat")) {
				business.categories.add(category.getAsInt());
			}
			businesses.put(business.id, business);
		}
		for (JsonElement element : data.getAsJsonArray("places")) {
			places.add(element.getAsJsonObject());
		}
		for (JsonElement element : data.getAsJsonArray("ranks")) {
			ranks.add(element.getAsJsonObject());
		}
		for (JsonElement element : data.getAsJsonArray("users")) {
			JsonObject seed = element.getAsJsonObject();
			User user = new User();
			user.id = integer(seed, "id", 0);
			user.firstName = string(seed, "first");
			user.lastName = string(seed, "last");
			user.phone = string(seed, "phone");
			user.city = string(seed, "city");
			user.countryCode = cities.get(user.city).countryCode;
			user.latitude = number(seed, "lat", 0);
			user.longitude = number(seed, "lng", 0);
			user.biography = string(seed, "bio");
			user.seedPoints = number(seed, "points", 0);
			user.seedBalance = number(seed, "balance", 0);
			user.privateProfile = seed.has("private") && seed.get("private").getAsBoolean();
			user.joinedAt = startTime - integer(seed, "joinedDaysAgo", 1) * DAY;
			user.authorized = true;
			user.referralCode = referralCode(user);
			if (seed.has("refs")) {
				for (JsonElement reference : seed.getAsJsonArray("refs")) {
					JsonObject referenceSeed = reference.getAsJsonObject();
					addReference(user, string(referenceSeed, "source"), string(referenceSeed, "id"), string(referenceSeed, "token"), user.joinedAt);
				}
			}
			users.put(user.id, user);
			lastUserId = Math.max(lastUserId, user.id);
		}
		for (JsonElement element : data.getAsJsonArray("users")) {
			JsonObject seed = element.getAsJsonObject();
			int id = integer(seed, "id", 0);
			int count = 0;
			for (JsonElement followed : seed.getAsJsonArray("follows")) {
				Follow follow = findOrAddFollow(id, followed.getAsInt());
				follow.approved = true;
				follow.time = startTime - (40 + 7 * id + 3 * count++) * HOUR;
			}
			if (seed.has("requests")) {
				for (JsonElement requested : seed.getAsJsonArray("requests")) {
					Follow follow = findOrAddFollow(id, requested.getAsInt());
					follow.request = true;
					follow.time = startTime - (30 + id) * HOUR;
					addEvent("FollowingRequestSent", id, id, follow.time, null).follow = follow;
					Event received = addEvent("FollowingRequestReceived", requested.getAsInt(), id, follow.time, null);
					received.follow = follow;
					received.otherUser = id;
				}
			}
			count = 0;
			for (JsonElement favorite : seed.getAsJsonArray("favs")) {
				Favorite added = new Favorite();
				added.user = id;
				added.business = favorite.getAsInt();
				added.time = startTime - (2 + 11 * count++ + 5 * id) * HOUR;
				favorites.add(added);
				addEvent("UserFavoriteServiceProvider", id, id, added.time, null).business = added.business;
			}
		}
		for (JsonElement element : data.getAsJsonArray("asks")) {
			JsonObject seed = element.getAsJsonObject();
			Ask ask = addAsk(integer(seed, "user", 0), integer(seed, "cat", 0), string(seed, "note"), number(seed, "lat", 0), number(seed, "lng", 0),
					number(seed, "radius", 20), string(seed, "type"), null, startTime - integer(seed, "ago", 1) * HOUR, null, "seed");
			for (JsonElement reply : seed.getAsJsonArray("replies")) {
				JsonObject replySeed = reply.getAsJsonObject();
				addRecommendation(ask, integer(replySeed, "user", 0), integer(replySeed, "biz", 0), string(replySeed, "msg"),
						startTime - integer(replySeed, "ago", 1) * HOUR, "seed");
			}
		}
		for (JsonElement element : data.getAsJsonArray("polls")) {
			JsonObject seed = element.getAsJsonObject();
			Poll poll = new Poll();
			poll.id = string(seed, "id");
			poll.question = string(seed, "q");
			poll.latitude = number(seed, "lat", 0);
			poll.longitude = number(seed, "lng", 0);
			for (JsonElement answer : seed.getAsJsonArray("answers")) {
				poll.answers.add(answer.getAsString());
			}
			if (seed.has("biz")) {
				for (JsonElement business : seed.getAsJsonArray("biz")) {
					poll.businesses.add(business.getAsInt());
				}
			}
			if (seed.has("cat")) {
				poll.category = integer(seed, "cat", 0);
			}
			poll.time = startTime - integer(seed, "ago", 0) * HOUR;
			poll.end = poll.time + integer(seed, "hours", 24) * HOUR;
			for (Map.Entry<String, JsonElement> vote : seed.getAsJsonObject("votes").entrySet()) {
				poll.votes.put(Integer.parseInt(vote.getKey()), vote.getValue().getAsInt());
			}
			polls.put(poll.id, poll);
		}
		for (JsonElement element : data.getAsJsonArray("ads")) {
			JsonObject seed = element.getAsJsonObject();
			Advertisement advertisement = new Advertisement();
			advertisement.id = integer(seed, "id", 0);
			advertisement.business = integer(seed, "biz", 0);
			advertisement.name = string(seed, "name");
			advertisement.message = string(seed, "message");
			for (JsonElement category : seed.getAsJsonArray("cat")) {
				advertisement.categories.add(category.getAsInt());
			}
			advertisement.latitude = number(seed, "lat", 0);
			advertisement.longitude = number(seed, "lng", 0);
			advertisement.radius = number(seed, "radius", 15);
			advertisement.time = startTime - 5 * DAY;
			advertisements.put(advertisement.id, advertisement);
		}
	}

	private Category readCategory(JsonObject seed, Category parent) {
		Category category = new Category();
		category.id = integer(seed, "id", 0);
		category.name = string(seed, "name");
		category.parent = parent;
		category.level = parent == null ? 1 : parent.level + 1;
		categories.put(category.id, category);
		if (seed.has("subs")) {
			for (JsonElement element : seed.getAsJsonArray("subs")) {
				category.subcategories.add(readCategory(element.getAsJsonObject(), category));
			}
		}
		return category;
	}

	// ---- state changes shared by the seed and the API

	String referralCode(User user) {
		return (user.firstName == null || user.firstName.isEmpty() ? "FEN" : user.firstName.replaceAll("[^A-Za-z]", "").toUpperCase()) + user.id;
	}

	Reference addReference(User user, String source, String externalId, String token, long time) {
		user.references.removeIf(existing -> existing.source.equalsIgnoreCase(source));
		Reference reference = new Reference();
		reference.id = ++lastId;
		reference.source = source;
		reference.externalId = externalId;
		reference.token = token;
		reference.time = time;
		user.references.add(reference);
		return reference;
	}

	Follow findFollow(int from, int to) {
		for (Follow follow : follows) {
			if (follow.from == from && follow.to == to) {
				return follow;
			}
		}
		return null;
	}

	Follow findOrAddFollow(int from, int to) {
		Follow follow = findFollow(from, to);
		if (follow == null) {
			follow = new Follow();
			follow.from = from;
			follow.to = to;
			follow.time = System.currentTimeMillis();
			follows.add(follow);
		}
		return follow;
	}

	boolean follows(int from, int to) {
		Follow follow = findFollow(from, to);
		return follow != null && Boolean.TRUE.equals(follow.approved);
	}

	List<User> followers(int id) {
		return approvedFollows(id, true);
	}

	List<User> following(int id) {
		return approvedFollows(id, false);
	}

	/** The users on the other end of the user's approved follows: those who follow the user, or those the user follows. */
	private List<User> approvedFollows(int id, boolean followers) {
		List<User> list = new ArrayList<>();
		for (Follow follow : follows) {
			if ((followers ? follow.to : follow.from) == id && Boolean.TRUE.equals(follow.approved)) {
				list.add(users.get(followers ? follow.from : follow.to));
			}
		}
		return list;
	}

	Event addEvent(String type, int owner, int actor, long time, String agent) {
		Event event = new Event();
		event.id = ++lastId;
		event.type = type;
		event.owner = owner;
		event.actor = actor;
		event.time = time;
		event.agent = agent == null ? "Fenrolia" : agent;
		events.add(event);
		return event;
	}

	Ask addAsk(int user, Integer category, String note, double latitude, double longitude, double radius, String type, List<Integer> recipients, long time,
			String scope, String agent) {
		Ask ask = new Ask();
		ask.id = ++lastId;
		ask.user = user;
		ask.category = category == null || category == 0 ? null : category;
		ask.note = note;
		ask.latitude = latitude;
		ask.longitude = longitude;
		ask.radius = radius > 0 ? radius : 20;
		ask.type = type == null ? "Public" : type;
		ask.time = time;
		ask.scope = scope;
		if (recipients != null && !recipients.isEmpty()) {
			ask.recipients.addAll(recipients);
		} else {
			ask.recipients.addAll(reach(user, latitude, longitude, ask.radius, !"Friends".equals(ask.type)));
		}
		ask.recipients.remove(user);
		asks.put(ask.id, ask);
		addEvent("UserSentBroadcast", user, user, time, agent).ask = ask.id;
		for (int recipient : ask.recipients) {
			addEvent("UserReceivedBroadcast", recipient, user, time, agent).ask = ask.id;
		}
		return ask;
	}

	/** Who an ask reaches unless its recipients are chosen: the asker's followers and, if nearby, the users within the radius (miles). */
	Set<Integer> reach(int user, double latitude, double longitude, double radius, boolean nearby) {
		Set<Integer> reached = new LinkedHashSet<>();
		for (User follower : followers(user)) {
			reached.add(follower.id);
		}
		if (nearby) {
			for (User other : users.values()) {
				if (other.authorized && distance(latitude, longitude, userLatitude(other), userLongitude(other)) <= radius * MILE) {
					reached.add(other.id);
				}
			}
		}
		reached.remove(user);
		return reached;
	}

	Recommendation addRecommendation(Ask ask, int user, int business, String message, long time, String agent) {
		Recommendation recommendation = new Recommendation();
		recommendation.id = ++lastId;
		recommendation.ask = ask.id;
		recommendation.user = user;
		recommendation.business = business;
		recommendation.message = message;
		recommendation.time = time;
		recommendations.add(recommendation);
		Event event = addEvent("UserBroadcastResponse", ask.user, user, time, agent);
		event.ask = ask.id;
		event.recommendation = recommendation.id;
		event = addEvent("UserReceivedBroadcastAnswered", user, user, time, agent);
		event.ask = ask.id;
		event.recommendation = recommendation.id;
		return recommendation;
	}

	// ---- derived values

	double userLatitude(User user) {
		return user.stayLatitude != null ? user.stayLatitude : user.latitude;
	}

	double userLongitude(User user) {
		return user.stayLongitude != null ? user.stayLongitude : user.longitude;
	}

	/** The last ten digits of a phone number, how address-book numbers are matched to users and businesses. */
	static String lastTenDigits(String phone) {
		String digits = phone == null ? "" : phone.replaceAll("\\D", "");
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}

	/** The viewer's address-book contact that has this phone number, if any. */
	JsonObject contact(User viewer, String phone) {
		if (viewer == null || lastTenDigits(phone).length() < 7) {
			return null;
		}
		for (JsonObject contact : contacts.getOrDefault(viewer.id, List.of())) {
			for (JsonElement phoneNumber : array(contact, "userContactPhoneNumbers")) {
				if (lastTenDigits(string(phoneNumber.getAsJsonObject(), "phoneNumberNumber")).equals(lastTenDigits(phone))) {
					return contact;
				}
			}
		}
		return null;
	}

	/** Kilometres between two points. */
	static double distance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		double latitudeDelta = Math.toRadians(toLatitude - fromLatitude);
		double longitudeDelta = Math.toRadians(toLongitude - fromLongitude);
		double haversine = Math.sin(latitudeDelta / 2) * Math.sin(latitudeDelta / 2)
				+ Math.cos(Math.toRadians(fromLatitude)) * Math.cos(Math.toRadians(toLatitude)) * Math.sin(longitudeDelta / 2) * Math.sin(longitudeDelta / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(haversine), Math.sqrt(1 - haversine));
	}

	double rule(String name) {
		return pointRules.get(name).getAsDouble();
	}

	double points(User user) {
		double total = user.seedPoints;
		for (Favorite favorite : favorites) {
			if (favorite.user == user.id) {
				total += rule("favorite");
			}
		}
		for (Comment comment : comments) {
			if (comment.user == user.id) {
				total += rule("comment");
			}
		}
		for (Ask ask : asks.values()) {
			if (ask.user == user.id) {
				total += rule("ask");
			}
		}
		for (Recommendation recommendation : recommendations) {
			if (recommendation.user == user.id) {
				total += rule("reply");
			}
		}
		for (Thumb thumb : thumbs) {
			if (thumb.up && recommended(thumb.ask, thumb.business, user.id)) {
				total += rule("thumbsUp");
			}
		}
		for (Thank thank : thanks) {
			if (thank.to == user.id) {
				total += rule("thanked");
			}
		}
		for (Photo photo : photos.values()) {
			if (photo.user == user.id && photo.business != null) {
				total += rule("photo");
			}
		}
		for (Poll poll : polls.values()) {
			if (poll.votes.containsKey(user.id)) {
				total += rule("pollAnswer");
			}
		}
		return total;
	}

	double balance(User user) {
		double total = user.seedBalance;
		for (Thank thank : thanks) {
			if (thank.to == user.id) {
				total += rule("thankPrize");
			}
		}
		if (user.referredBy != null) {
			total += rule("referralPrize");
		}
		for (User invited : users.values()) {
			if (invited.authorized && Objects.equals(invited.referredBy, user.id)) {
				total += rule("referralPrize");
			}
		}
		for (Payment payment : payments) {
			if (payment.user == user.id) {
				total -= payment.amount;
			}
		}
		return Math.round(total * 100) / 100.0;
	}

	int level(double points) {
		int level = 0;
		for (JsonObject rank : ranks) {
			if (points >= number(rank, "points", 0)) {
				level = Math.min(integer(rank, "level", 0) + 1, ranks.size() - 1); // a rank's points are where it ends
			}
		}
		return level;
	}

	JsonObject rank(int level) {
		for (JsonObject rank : ranks) {
			if (integer(rank, "level", 0) == level) {
				return rank;
			}
		}
		return ranks.get(0);
	}

	boolean recommended(int ask, int business, int user) {
		for (Recommendation recommendation : recommendations) {
			if (recommendation.ask == ask && recommendation.business == business && recommendation.user == user) {
				return true;
			}
		}
		return false;
	}

	boolean isFavorite(User user, int business) {
		return user != null && favorite(user.id, business) != null;
	}

	Favorite favorite(int user, int business) {
		for (Favorite favorite : favorites) {
			if (favorite.user == user && favorite.business == business) {
				return favorite;
			}
		}
		return null;
	}

	int favoriteCount(int business) {
		int count = 0;
		for (Favorite favorite : favorites) {
			if (favorite.business == business) {
				count++;
			}
		}
		return count;
	}

	List<User> friendsWhoFavorite(User viewer, int business) {
		List<User> list = new ArrayList<>();
		if (viewer != null) {
			for (User friend : following(viewer.id)) {
				Favorite favorite = favorite(friend.id, business);
				if (favorite != null && favorite.discoverable) {
					list.add(friend);
				}
			}
		}
		return list;
	}

	/** Category path first, second, third (0 where missing) of a category id. */
	int[] categoryPath(int categoryId) {
		int[] path = new int[3];
		for (Category category = categories.get(categoryId); category != null; category = category.parent) {
			path[category.level - 1] = category.id;
		}
		return path;
	}

	/** Whether a category lies within a first, second, third level filter (0 = any). */
	boolean categoryMatches(int category, int[] filter) {
		int[] path = categoryPath(category);
		return (filter[0] == 0 || filter[0] == path[0]) && (filter[1] == 0 || filter[1] == path[1]) && (filter[2] == 0 || filter[2] == path[2]);
	}

	boolean inCategory(Business business, int[] filter) {
		for (int category : business.categories) {
			if (categoryMatches(category, filter)) {
				return true;
			}
		}
		return false;
	}

	String categoryText(Business business) {
		StringBuilder text = new StringBuilder();
		for (int category : business.categories) {
			for (Category level = categories.get(category); level != null; level = level.parent) {
				text.append(' ').append(level.name);
			}
		}
		return text.toString();
	}

	/** How many words of the term appear in the name, the category names or the street. */
	int matchCount(Business business, String term) {
		if (term == null || term.isBlank()) {
			return 0;
		}
		String text = (string(business.seed, "name") + " " + categoryText(business) + " " + string(business.seed, "street")).toLowerCase();
		int count = 0;
		for (String word : term.toLowerCase().trim().split("\\s+")) {
			if (text.contains(word)) {
				count++;
			}
		}
		return count;
	}

	boolean matches(Business business, String term) {
		return term == null || term.isBlank() || matchCount(business, term) > 0;
	}

	/** Opening hours "d[-d|,d] HH:MM-HH:MM;..." (day 0 = Sunday) as {day, open ms, close ms} rows. */
	List<long[]> openingHours(Business business) {
		List<long[]> list = new ArrayList<>();
		String hours = string(business.seed, "hours");
		if (hours == null) {
			return list;
		}
		for (String part : hours.split(";")) {
			String[] daysAndTimes = part.trim().split(" ");
			String[] openAndClose = daysAndTimes[1].split("-");
			long open = millisecondsOfDay(openAndClose[0]);
			long close = millisecondsOfDay(openAndClose[1]);
			for (String days : daysAndTimes[0].split(",")) {
				String[] range = days.split("-");
				int from = Integer.parseInt(range[0]);
				int to = Integer.parseInt(range[range.length - 1]);
				for (int day = from; ; day = (day + 1) % 7) {
					list.add(new long[]{day, open, close});
					if (day == to) {
						break;
					}
				}
			}
		}
		return list;
	}

	private static long millisecondsOfDay(String time) {
		String[] hoursAndMinutes = time.split(":");
		return (Integer.parseInt(hoursAndMinutes[0]) * 60L + Integer.parseInt(hoursAndMinutes[1])) * 60_000L;
	}

	boolean openNow(Business business) {
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of(business.city.timeZone));
		long day = now.getDayOfWeek().getValue() % 7;
		long time = (now.getHour() * 60L + now.getMinute()) * 60_000L;
		for (long[] hours : openingHours(business)) {
			if (hours[0] == day && time >= hours[1] && time < hours[2]) {
				return true;
			}
		}
		return false;
	}

	JsonObject nearestPlace(double latitude, double longitude, boolean cityOnly) {
		JsonObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JsonObject place : places) {
			boolean city = place.getAsJsonArray("types").contains(new JsonPrimitive("locality"));
			if (cityOnly != city && (cityOnly || !place.getAsJsonArray("types").contains(new JsonPrimitive("neighborhood")))) {
				continue;
			}
			double placeDistance = distance(latitude, longitude, number(place, "lat", 0), number(place, "lng", 0));
			if (placeDistance < bestDistance) {
				bestDistance = placeDistance;
				best = place;
			}
		}
		return best;
	}

	JsonObject place(String id) {
		for (JsonObject place : places) {
			if (string(place, "id").equals(id)) {
				return place;
			}
		}
		return null;
	}

	// ---- JSON views (keys are the app's field names)

	static JsonObject json(Object... keysAndValues) {
		JsonObject object = new JsonObject();
		for (int k = 0; k < keysAndValues.length; k += 2) {
			put(object, (String) keysAndValues[k], keysAndValues[k + 1]);
		}
		return object;
	}

	static void put(JsonObject object, String key, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof JsonElement) {
			object.add(key, (JsonElement) value);
		} else if (value instanceof Number) {
			object.addProperty(key, (Number) value);
		} else if (value instanceof Boolean) {
			object.addProperty(key, (Boolean) value);
		} else if (value instanceof Collection) {
			JsonArray list = new JsonArray();
			for (Object item : (Collection<?>) value) {
				list.add(item instanceof JsonElement ? (JsonElement) item : new JsonPrimitive(String.valueOf(item)));
			}
			object.add(key, list);
		} else {
			object.addProperty(key, value.toString());
		}
	}

	JsonObject gamificationView(User user, boolean self) {
		double points = points(user);
		int level = level(points);
		JsonObject rank = rank(level);
		return json("userGamificationPoints", points, "userGamificationRankLevel", level, "gamificationRankLevel", level,
				"gamificationRankName", string(rank, "name"), "gamificationRankPoints", number(rank, "points", 0),
				"userGamificationBalance", self ? balance(user) : null);
	}

	/** A user as another user (viewer, may be null) sees it; small leaves out the counters. */
	JsonObject userView(User user, User viewer, boolean small) {
		JsonObject gamification = gamificationView(user, viewer != null && viewer.id == user.id);
		JsonObject view = json("userId", user.id, "userFirstName", user.firstName, "userLastName", user.lastName, "userEnabled", user.authorized,
				"userInfluencer", integer(gamification, "userGamificationRankLevel", 0) >= rule("influencerLevel"), "userGamification", gamification,
				"userTitle", json("userTitleText", string(gamification, "gamificationRankName")));
		String photo = apiUrl + "userPhotos/redirectToUserPhoto?userId=" + user.id + "&photoType=";
		if (user.avatar != null) {
			put(view, "userPhoto", json("links", List.of(json("rel", "Small", "href", photo + "Small"), json("rel", "Original", "href", photo + "Original"))));
		}
		if (small) {
			return view;
		}
		put(view, "userJoinDate", user.joinedAt);
		put(view, "userCreatedAt", user.joinedAt);
		put(view, "userFollowersCount", followers(user.id).size());
		put(view, "userFollowingCount", following(user.id).size());
		int favoriteCount = 0;
		for (Favorite favorite : favorites) {
			if (favorite.user == user.id) {
				favoriteCount++;
			}
		}
		put(view, "userServiceProvidersCount", favoriteCount);
		int friends = 0;
		for (User followed : following(user.id)) {
			if (follows(followed.id, user.id)) {
				friends++;
			}
		}
		put(view, "userFriendsCount", friends);
		if (user.biography != null) {
			put(view, "userBiography", json("userBiographyText", user.biography));
		}
		if (viewer != null && viewer.id == user.id) {
			put(view, "userPhoneNumber", json("phoneNumberCountryCode", user.countryCode, "phoneNumberNumber", user.phone, "phoneNumberType", "Mobile"));
		} else if (viewer != null) {
			Follow follow = findFollow(viewer.id, user.id);
			put(view, "userIdFriend", viewer.id);
			put(view, "userFriendsFollowingEnabled", follow != null && Boolean.TRUE.equals(follow.approved));
			if (follow != null) {
				put(view, "userFriendsAskEnabled", follow.request);
				put(view, "userFriendsApprovedEnabled", follow.approved);
				put(view, "userNotificationSettingsNotificationEnabled", follow.notify);
			}
		}
		return view;
	}

	JsonObject firstLevelView(Category category) {
		return json("categoryFirstLevelId", category.id, "categoryFirstLevelName", category.name, "categoryFirstLevelCount", category.subcategories.size(),
				"categoryFirstLevelVerbalDescription", category.name);
	}

	JsonObject secondLevelView(Category category, int sort) {
		return json("categorySecondLevelId", category.id, "categorySecondLevelName", category.name, "categorySecondLevelCount", category.subcategories.size(),
				"categorySecondLevelDiscoverable", true, "categorySecondLevelVerbalDescription", category.name, "categorySecondLevelSort", sort);
	}

	JsonObject thirdLevelView(Category category) {
		return json("categoryThirdLevelId", category.id, "categoryThirdLevelName", category.name, "categoryThirdLevelDiscoverable", true,
				"categoryThirdLevelVerbalDescription", category.name);
	}

	JsonObject headingView(int categoryId) {
		Category category = categories.get(categoryId);
		if (category == null) {
			return null;
		}
		int[] path = categoryPath(categoryId);
		return json("categoryHeadingId", categoryId, "categoryFirstLevel", firstLevelView(categories.get(path[0])),
				"categorySecondLevel", path[1] == 0 ? null : secondLevelView(categories.get(path[1]), 3),
				"categoryThirdLevel", path[2] == 0 ? null : thirdLevelView(categories.get(path[2])),
				"categoryHeadingVerbalDescription", category.name, "categoryHeadingFirstLevelId", path[0],
				"categoryHeadingSecondLevelId", path[1], "categoryHeadingThirdLevelId", path[2]);
	}

	JsonObject businessView(Business business, User viewer) {
		JsonObject seed = business.seed;
		JsonArray headings = new JsonArray();
		for (int category : business.categories) {
			headings.add(headingView(category));
		}
		List<JsonObject> friends = new ArrayList<>();
		for (User friend : friendsWhoFavorite(viewer, business.id)) {
			friends.add(userView(friend, viewer, true));
		}
		Favorite mine = viewer == null ? null : favorite(viewer.id, business.id);
		return json("serviceProviderId", business.id, "serviceProviderName", string(seed, "name"), "serviceProviderCity", business.city.name,
				"serviceProviderState", business.city.state, "serviceProviderCountry", business.city.country,
				"serviceProviderStreetName", string(seed, "street"), "serviceProviderHouseNumber", string(seed, "no"),
				"serviceProviderPostalCode", string(seed, "zip"), "serviceProviderLatitude", number(seed, "lat", 0),
				"serviceProviderLongitude", number(seed, "lng", 0),
				"serviceProviderPhoneNumbers", List.of(json("phoneNumberId", business.id, "phoneNumberType", "PrimaryPhone",
						"phoneNumberCountryCode", business.city.countryCode, "phoneNumberNumber", string(seed, "phone"))),
				"serviceProviderCategoryHeadings", headings, "serviceProviderType", "Business",
				"serviceProviderClosed", !openNow(business), "serviceProviderIsFavorite", mine != null,
				"serviceProviderDiscoverable", mine == null ? null : mine.discoverable,
				"serviceProviderUserFavoriteContact", contact(viewer, string(seed, "phone")),
				"serviceProviderAnonymousCount", favoriteCount(business.id), "serviceProviderUserFriendsCount", friends.size(),
				"serviceProviderUserFriends", friends.subList(0, Math.min(5, friends.size())));
	}

	JsonObject locationView(double latitude, double longitude) {
		JsonObject nearest = nearestPlace(latitude, longitude, false);
		if (nearest == null) {
			return json("displayName", "");
		}
		return json("displayName", string(nearest, "name"), "neighbourhood", string(nearest, "name"), "suburb", string(nearest, "name"),
				"city", string(nearest, "city"), "town", string(nearest, "city"), "state", string(nearest, "state"));
	}

	List<Recommendation> recommendationsOf(int ask) {
		List<Recommendation> list = new ArrayList<>();
		for (Recommendation recommendation : recommendations) {
			if (recommendation.ask == ask) {
				list.add(recommendation);
			}
		}
		return list;
	}

	JsonObject askView(Ask ask, User viewer, boolean withRecommendations) {
		User asker = users.get(ask.user);
		int[] path = ask.category == null ? new int[3] : categoryPath(ask.category);
		List<Recommendation> answers = recommendationsOf(ask.id);
		Set<Integer> answered = new HashSet<>();
		for (Recommendation recommendation : answers) {
			answered.add(recommendation.user);
		}
		boolean mine = viewer != null && viewer.id == ask.user;
		JsonObject view = json("broadcastId", ask.id, "userId", ask.user, "broadcastUser", userView(asker, viewer, true),
				"broadcastUserFollowing", viewer != null && !mine && follows(viewer.id, ask.user) ? userView(asker, viewer, true) : null,
				"broadcastCategoryHeading", ask.category == null ? null : headingView(ask.category),
				"categoryFirstLevelId", path[0], "categorySecondLevelId", path[1], "categoryThirdLevelId", path[2],
				"broadcastLatitude", ask.latitude, "broadcastLongitude", ask.longitude, "broadcastRadius", ask.radius, "broadcastType", ask.type,
				"broadcastScope", ask.scope, "broadcastNote", ask.note, "broadcastQuestion", ask.question, "broadcastTerm", ask.term,
				"placeId", ask.placeId, "broadcastCreatedAt", ask.time, "broadcastUpdatedAt", ask.time, "broadcastEnabled", ask.enabled,
				"broadcastEnabledForUser", ask.enabled && (mine || "Public".equals(ask.type) || (viewer != null && ask.recipients.contains(viewer.id))),
				"broadcastApproximateLocation", false, "broadcastLocation", locationView(ask.latitude, ask.longitude),
				"recommendationsCount", answers.size(), "broadcastUsersAnswered", answered.size());
		if (mine) {
			List<JsonObject> recipients = new ArrayList<>();
			for (int id : ask.recipients) {
				recipients.add(userView(users.get(id), viewer, true));
			}
			put(view, "broadcastUsers", recipients);
		}
		if (withRecommendations) {
			List<JsonObject> list = new ArrayList<>();
			for (Recommendation recommendation : answers) {
				list.add(recommendationView(recommendation, viewer, false));
			}
			put(view, "userFriendBroadcastses", list);
		}
		return view;
	}

	int thumbCount(int ask, int business, boolean up) {
		int count = 0;
		for (Thumb thumb : thumbs) {
			if (thumb.ask == ask && thumb.business == business && thumb.up == up) {
				count++;
			}
		}
		return count;
	}

	Thumb thumb(int ask, int business, int user) {
		for (Thumb thumb : thumbs) {
			if (thumb.ask == ask && thumb.business == business && thumb.user == user) {
				return thumb;
			}
		}
		return null;
	}

	Thank thank(int ask, int business, int to) {
		for (Thank thank : thanks) {
			if (thank.ask == ask && thank.business == business && thank.to == to) {
				return thank;
			}
		}
		return null;
	}

	/** One recommendation (BroadcastFriendResponse) as the viewer sees it. */
	JsonObject recommendationView(Recommendation recommendation, User viewer, boolean withAsk) {
		Business business = businesses.get(recommendation.business);
		JsonObject chosen = businessView(business, viewer);
		JsonObject recommender = userView(users.get(recommendation.user), viewer, true);
		int same = 0;
		int commentCount = 0;
		for (Recommendation other : recommendations) {
			if (other.ask == recommendation.ask && other.business == recommendation.business) {
				same++;
				if (other.message != null) {
					commentCount++;
				}
			}
		}
		for (AskComment comment : askComments) {
			if (comment.ask == recommendation.ask && comment.business == recommendation.business) {
				commentCount++;
			}
		}
		List<JsonObject> thumbsUp = new ArrayList<>();
		for (Thumb thumb : thumbs) {
			if (thumb.ask == recommendation.ask && thumb.business == recommendation.business && thumb.up) {
				thumbsUp.add(userView(users.get(thumb.user), viewer, true));
			}
		}
		Thumb mine = viewer == null ? null : thumb(recommendation.ask, recommendation.business, viewer.id);
		int ups = thumbCount(recommendation.ask, recommendation.business, true);
		int downs = thumbCount(recommendation.ask, recommendation.business, false);
		return json("userFriendBroadcastsId", recommendation.id, "broadcastId", recommendation.ask, "userId", recommendation.user,
				"serviceProviderIdChosen", recommendation.business, "serviceProviderIdSuggested", recommendation.business,
				"serviceProviderChosen", chosen, "serviceProviderSuggested", chosen,
				"userFriendBroadcastsMessage", recommendation.message, "userFriendBroadcastsCreatedAt", recommendation.time,
				"userFriendBroadcastsUser", recommender, "user", recommender,
				"userFriendBroadcastsAnswered", true, "thumbsUpCount", ups, "thumbsDownCount", downs, "thumbsCount", ups + downs, "thumbsUp", thumbsUp,
				"userThumbsUp", mine != null && mine.up, "userThumbsDown", mine != null && !mine.up,
				"isThanked", thank(recommendation.ask, recommendation.business, recommendation.user) != null, "recommendationsCount", same,
				"userFriendBroadcastsServiceProviderCommentCount", commentCount, "hiddenGem", favoriteCount(recommendation.business) < 2,
				"notificationCreatedAt", recommendation.time, "notificationId", recommendation.id,
				"userFriendBroadcastsBroadcast", withAsk && asks.containsKey(recommendation.ask) ? askView(asks.get(recommendation.ask), viewer, false) : null);
	}

	JsonObject commentView(Comment comment, User viewer) {
		return json("commentId", comment.id, "commentText", comment.text, "commentCreatedAt", comment.time, "commentUpdatedAt", comment.time,
				"commentStatus", 1, "likesCount", 0, "serviceProviderId", comment.business, "commentUser", userView(users.get(comment.user), viewer, true));
	}

	JsonObject shoutoutView(Shoutout shoutout, User viewer) {
		Photo photo = shoutout.photo == null ? null : photos.get(shoutout.photo);
		return json("shoutoutId", shoutout.id, "userId", shoutout.user, "user", userView(users.get(shoutout.user), viewer, true),
				"serviceProvider", businessView(businesses.get(shoutout.business), viewer),
				"comment", shoutout.text == null ? null : json("commentText", shoutout.text, "commentCreatedAt", shoutout.time, "serviceProviderId", shoutout.business),
				"photoId", shoutout.photo, "photo", photo == null ? null : json("photoId", photo.id, "photoViewsCount", json("viewsCount", photo.views)),
				"likesCount", shoutout.likes.size(), "userLike", viewer != null && shoutout.likes.contains(viewer.id), "shoutoutCreatedAt", shoutout.time);
	}

	JsonObject pollView(Poll poll, User viewer) {
		long total = poll.votes.size();
		List<JsonObject> answers = new ArrayList<>();
		for (int k = 0; k < poll.answers.size(); k++) {
			long votes = 0;
			for (int answer : poll.votes.values()) {
				if (answer == k + 1) {
					votes++;
				}
			}
			answers.add(json("pollAnswerId", k + 1, "pollAnswerText", poll.answers.get(k), "pollAnswerTotalVote", votes,
					"pollAnswerPercentage", total == 0 ? 0.0 : Math.round(1000.0 * votes / total) / 10.0));
		}
		List<JsonObject> businessViews = new ArrayList<>();
		for (int business : poll.businesses) {
			businessViews.add(businessView(businesses.get(business), viewer));
		}
		Integer mine = viewer == null ? null : poll.votes.get(viewer.id);
		String type = poll.category != null && !poll.businesses.isEmpty() ? "ServiceProviderAndCategoryHeadingPoll"
				: poll.category != null ? "CategoryHeadingPoll" : "ServiceProviderPoll";
		return json("pollId", poll.id, "pollQuestion", json("pollQuestionText", poll.question),
				"pollAnswers", json("pollAnswersListTotalVotes", total, "pollAnswersList", answers),
				"pollTimeUnit", "HOURS", "pollTimeUnitDuration", (poll.end - poll.time) / HOUR, "pollCreatedAt", poll.time, "pollUpdatedAt", poll.time,
				"pollEndTimeInMillis", poll.end, "pollType", type, "pollLatitude", poll.latitude, "pollLongitude", poll.longitude,
				"pollEnabled", poll.end > System.currentTimeMillis(), "pollLocation", locationView(poll.latitude, poll.longitude),
				"pollApproximateLocation", false,
				"pollContainer", json("categoryHeading", poll.category == null ? null : headingView(poll.category),
						"serviceProvider", businessViews.isEmpty() ? null : businessViews.get(0), "serviceProviders", businessViews),
				"userPollAnswer", mine == null ? null : json("answerId", mine));
	}

	JsonObject advertisementView(Advertisement advertisement, User viewer) {
		String photo = apiUrl + "serviceProviderPhotos/redirectToServiceProviderPhoto?serviceProviderId=" + advertisement.business + "&photoType=";
		List<JsonObject> headings = new ArrayList<>();
		for (int category : advertisement.categories) {
			headings.add(headingView(category));
		}
		return json("advertisementId", advertisement.id, "advertisementName", advertisement.name, "advertisementMessage", advertisement.message,
				"photo", json("links", List.of(json("rel", "Original", "href", photo + "Original"), json("rel", "Small", "href", photo + "Small"))),
				"categoryHeadings", headings, "serviceProviderId", advertisement.business,
				"serviceProvider", businessView(businesses.get(advertisement.business), viewer),
				"advertisementManualIntervention", false, "advertisementCreatedAt", advertisement.time, "advertisementUpdatedAt", advertisement.time,
				"advertisementEnabled", true, "advertisementScope", "Radius", "advertisementApproximateLocation", false,
				"advertisementLatitude", advertisement.latitude, "advertisementLongitude", advertisement.longitude,
				"advertisementLocation", locationView(advertisement.latitude, advertisement.longitude));
	}

	JsonObject referenceView(Reference reference) {
		return json("externalReferenceId", reference.id, "externalReferenceExternalId", reference.externalId, "externalReferenceCreatedAt", reference.time,
				"externalReferenceExternalReferenceSource", json("externalReferenceSourceName", reference.source));
	}

	/** An ActivityEvent; its object is built from the stored references when the list is read. */
	JsonObject eventView(Event event, User viewer) {
		JsonObject object = new JsonObject();
		User other = event.otherUser == null ? null : users.get(event.otherUser);
		if (event.follow != null) {
			put(object, "activityUserFriends", json("userIdUser", userView(users.get(event.follow.from), viewer, true),
					"userIdFriendUser", userView(users.get(event.follow.to), viewer, true), "userFriendsApprovedEnabled", event.follow.approved));
			put(object, "activityUserFriend", userView(users.get(event.follow.from == event.owner ? event.follow.to : event.follow.from), viewer, true));
		}
		if (other != null && event.follow == null) {
			put(object, "activityUserFriend", userView(other, viewer, true));
		}
		if (event.business != null && businesses.containsKey(event.business)) {
			put(object, "activityServiceProvider", businessView(businesses.get(event.business), viewer));
			put(object, "activityServiceProviderIds", List.of(new JsonPrimitive(event.business)));
		}
		if (event.ask != null && asks.containsKey(event.ask)) {
			put(object, "activityBroadcast", askView(asks.get(event.ask), viewer, false));
		}
		if (event.recommendation != null) {
			for (Recommendation recommendation : recommendations) {
				if (recommendation.id == event.recommendation) {
					JsonObject view = recommendationView(recommendation, viewer, true);
					put(object, "activityUserFriendBroadcasts", view);
					put(object, "activityUserBroadcastResponse", view);
					if (event.type.startsWith("Thumbs")) {
						put(object, "activityThumbs", json("thumbsType", event.up ? "up" : "down", "userFriendBroadcasts", view));
					}
				}
			}
		}
		if (event.comment != null) {
			for (Comment comment : comments) {
				if (comment.id == event.comment) {
					put(object, "activityComment", commentView(comment, viewer));
				}
			}
			for (AskComment comment : askComments) {
				if (comment.id == event.comment) {
					put(object, "activityComment", json("commentId", comment.id, "commentText", comment.text, "commentCreatedAt", comment.time,
							"serviceProviderId", comment.business, "commentUser", userView(users.get(comment.user), viewer, true)));
				}
			}
		}
		if (event.shoutout != null && shoutouts.containsKey(event.shoutout)) {
			JsonObject view = shoutoutView(shoutouts.get(event.shoutout), viewer);
			put(object, "activityShoutoutLike", view);
			put(object, "activityLike", view);
		}
		if ("UserPayments".equals(event.type)) {
			put(object, "activityUserPayments", json("userPaymentsAmount", Math.round(event.amount)));
		}
		return json("analyticsEventId", "" + event.id, "activityEventType", event.type, "analyticsEventCreatedAt", event.time,
				"analyticsEventObject", object, "userActivityEventSimpleUserAgent", event.agent,
				"analyticsEventUser", userView(users.get(event.actor), viewer, true),
				"gamificationPrize", "UserGamificationLottery".equals(event.type) ? json("balance", event.amount) : null);
	}

	// ---- small JSON readers

	static String string(JsonObject object, String key) {
		JsonElement element = object == null ? null : object.get(key);
		return element == null || element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	static int integer(JsonObject object, String key, int fallback) {
		try {
			String value = string(object, key);
			return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
		} catch (NumberFormatException exception) {
			return fallback;
		}
	}

	static double number(JsonObject object, String key, double fallback) {
		try {
			String value = string(object, key);
			return value == null || value.isEmpty() ? fallback : Double.parseDouble(value);
		} catch (NumberFormatException exception) {
			return fallback;
		}
	}

	static boolean isTrue(JsonObject object, String key) {
		return "true".equalsIgnoreCase(string(object, key));
	}

	static JsonObject object(JsonObject object, String key) {
		JsonElement element = object == null ? null : object.get(key);
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
	}

	static JsonArray array(JsonObject object, String key) {
		JsonElement element = object == null ? null : object.get(key);
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
	}
}
