// Stand-in: part of the backend replacement for the app's REST server (and for Google Places/Geocoding,
// Facebook Graph page fan count, Foursquare venue details). The app's own API under /api/: every
// reply is HTTP 200 with the envelope {serverResponseResult:{code, message, time}, serverResponseObject},
// computed from the stored state and the request.
package com.fenrolia.me.server;

import static com.fenrolia.me.server.Store.DAY;
import static com.fenrolia.me.server.Store.MILE;
import static com.fenrolia.me.server.Store.array;
import static com.fenrolia.me.server.Store.integer;
import static com.fenrolia.me.server.Store.isTrue;
import static com.fenrolia.me.server.Store.json;
import static com.fenrolia.me.server.Store.number;
import static com.fenrolia.me.server.Store.object;
import static com.fenrolia.me.server.Store.put;
import static com.fenrolia.me.server.Store.string;

import com.fenrolia.me.server.Store.Advertisement;
import com.fenrolia.me.server.Store.Ask;
import com.fenrolia.me.server.Store.AskComment;
import com.fenrolia.me.server.Store.Business;
import com.fenrolia.me.server.Store.Category;
import com.fenrolia.me.server.Store.City;
import com.fenrolia.me.server.Store.Comment;
import com.fenrolia.me.server.Store.Event;
import com.fenrolia.me.server.Store.Favorite;
import com.fenrolia.me.server.Store.Follow;
import com.fenrolia.me.server.Store.Payment;
import com.fenrolia.me.server.Store.Photo;
import com.fenrolia.me.server.Store.Pin;
import com.fenrolia.me.server.Store.Poll;
import com.fenrolia.me.server.Store.Recommendation;
import com.fenrolia.me.server.Store.Reference;
import com.fenrolia.me.server.Store.Search;
import com.fenrolia.me.server.Store.Shoutout;
import com.fenrolia.me.server.Store.Thank;
import com.fenrolia.me.server.Store.Thumb;
import com.fenrolia.me.server.Store.Token;
import com.fenrolia.me.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the app's REST API from the shared Store. handle first offers the request to photoReply,
 * which answers three photo paths with image bytes, and otherwise sends it through route, whose
 * switch either answers inline or hands off to register, authorize, changeFollowing, search,
 * recentSearches or feed. A branch returns a one-element outcome (payload, code SUCCESS) or a
 * three-element one (code, message, payload), or throws Failure with an error code, and handle
 * wraps any of these into a status-200 envelope. Tokens issued here sit in store.tokens and are
 * checked by signedInUser against tokenLifetime. New records take ids from store.lastId, and new
 * users from store.lastUserId.
 */
class Api {
	/**
	 * Thrown by a branch to end the request with an error code; handle puts code, message and
	 * payload into the envelope in place of a success reply, and the payload may be null.
	 */
	static class Failure extends RuntimeException {
		final String code;
		final Object payload;

		Failure(String code, String message) {
			this(code, message, null);
		}

		Failure(String code, String message, Object payload) {
			super(message);
			this.code = code;
			this.payload = payload;
		}
	}

	private final Store store;
	/**
	 * Milliseconds a token stays usable after it is issued; signedInUser and users/refreshToken
	 * both compare a token's age with it.
	 */
	private final long tokenLifetime;

	Api(Store store, long tokenLifetime) {
		this.store = store;
		this.tokenLifetime = tokenLifetime;
	}

	/**
	 * Normalises a phone number for lookups: digits only, leading zeros dropped, prefixed by the
	 * country code. E.g. (44, "0123-456") gives "44:123456", and (44, null) gives "44:".
	 */
	static String phoneKey(int countryCode, String number) {
		return countryCode + ":" + (number == null ? "" : number.replaceAll("\\D", "").replaceFirst("^0+", ""));
	}

	FenroliaServer.Reply handle(FenroliaServer.Request request) {
		long startTime = System.currentTimeMillis();
		Map<String, String> headers = new LinkedHashMap<>();
		String code = "SUCCESS";
		String message = "OK";
		Object payload;
		// The apiUrl is recorded in the store before anything else runs, so every view built while
		// routing this request sees this request's address.
		store.apiUrl = request.apiUrl;
		try {
			// Photo paths reply with raw image bytes and skip the envelope and the timing.
			FenroliaServer.Reply image = photoReply(request);
			if (image != null) {
				return image;
			}
			Object[] outcome = route(request, headers);
			// A three-element outcome replaces the default SUCCESS/OK pair; a one-element outcome
			// keeps it.
			if (outcome.length == 3) {
				code = (String) outcome[0];
				message = (String) outcome[1];
				payload = outcome[2];
			} else {
				payload = outcome[0];
			}
		} catch (Failure failure) {
			code = failure.code;
			message = failure.getMessage();
			payload = failure.payload;
		}
		// The execution time is the wall-clock milliseconds since handle began, cast to int.
		JsonObject envelope = json("serverResponseResult", json("serverResponseResultCode", code, "serverResponseResultMessage", message,
				"serverResponseResultExecutionTime", (int) (System.currentTimeMillis() - startTime)));
		put(envelope, "serverResponseObject", payload);
		FenroliaServer.Reply reply = FenroliaServer.Reply.json(200, envelope);
		// Headers set by route, such as a newly issued token, are copied onto the reply.
		reply.headers.putAll(headers);
		return reply;
	}

	private static Object[] ok(Object payload) {
		return new Object[]{payload};
	}

	/**
	 * Lets a branch report a success code other than SUCCESS (USER_ADDED, NEW_PIN_CODE_SENT…), or
	 * a soft error, without throwing.
	 */
	private static Object[] result(String code, String message, Object payload) {
		return new Object[]{code, message, payload};
	}

	// ---- tokens

	private String issueToken(Integer user) {
		Token token = new Token();
		// Tokens with no user start with "anon-", user tokens with "user-", followed by a random
		// UUID; token.time is the moment expiry is measured from.
		token.value = (user == null ? "anon-" : "user-") + UUID.randomUUID();
		token.user = user;
		token.time = System.currentTimeMillis();
		store.tokens.put(token.value, token);
		return token.value;
	}

	/** The signed-in user of the request's token; an error reply otherwise. */
	private User signedInUser(FenroliaServer.Request request) {
		// Checks in this order: no token gives TOKEN_NOT_EXIST, an unknown one BAD_TOKEN, an
		// anonymous one BAD_TOKEN, and one older than tokenLifetime TOKEN_EXPIRED. Expired tokens
		// stay in store.tokens.
		if (request.token == null || request.token.isEmpty()) {
			throw new Failure("TOKEN_NOT_EXIST", "No Fenrolia-Token was sent");
		}
		Token token = store.tokens.get(request.token);
		if (token == null) {
			throw new Failure("BAD_TOKEN", "Unknown token");
		}
		if (token.user == null) {
			throw new Failure("BAD_TOKEN", "An anonymous token cannot do this; register first");
		}
		if (System.currentTimeMillis() - token.time > tokenLifetime) {
			throw new Failure("TOKEN_EXPIRED", "The token has expired");
		}
		// A user token is only issued by authorize, after the user is marked authorized.
		return store.users.get(token.user);
	}

	/** Like signedInUser() for requests that anyone may make: null without a user token. */
	private User viewer(FenroliaServer.Request request) {
		// An unknown or anonymous token gives null instead of a failure, but a user token still
		// goes through signedInUser, so an expired user token fails even a request anyone may
		// make.
		Token token = request.token == null ? null : store.tokens.get(request.token);
		return token == null || token.user == null ? null : signedInUser(request);
	}

	private static JsonObject bodyObject(FenroliaServer.Request request) {
		JsonElement element = request.bodyJson();
		// A missing or non-object body becomes an empty object, so every field read below falls
		// back to its default.
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
	}

	private static JsonArray bodyArray(FenroliaServer.Request request) {
		JsonElement element = request.bodyJson();
		if (element != null && element.isJsonArray()) {
			return element.getAsJsonArray();
		}
		JsonArray list = new JsonArray();
		// An object body counts as a one-item list; no body, or any other JSON, gives an empty
		// list, so loops over it do nothing.
		if (element != null && element.isJsonObject()) {
			list.add(element);
		}
		return list;
	}

	/**
	 * Returns a new list, so callers may change it freely. A negative from counts as 0, a size of
	 * 0 or less means everything from start on, and a start past the end gives an empty list. E.g.
	 * 25 items, from 20, size 10 gives items 20 to 24.
	 */
	private static <Item> List<Item> page(List<Item> list, int from, int size) {
		int start = from < 0 ? 0 : from;
		if (start >= list.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(list.subList(start, size <= 0 ? list.size() : Math.min(list.size(), start + size)));
	}

	private User existingUser(int id) {
		User user = store.users.get(id);
		// A registered user who has not yet confirmed a PIN is reported as not existing.
		if (user == null || !user.authorized) {
			throw new Failure("USER_DOESNT_EXIST", "No user " + id);
		}
		return user;
	}

	private Business existingBusiness(int id) {
		Business business = store.businesses.get(id);
		if (business == null) {
			throw new Failure("FAILED", "No business " + id);
		}
		return business;
	}

	private Ask existingAsk(int id) {
		Ask ask = store.asks.get(id);
		if (ask == null) {
			throw new Failure("FAILED", "No ask " + id);
		}
		return ask;
	}

	private void checkVisible(User me, User user) {
		// A private profile is visible only to its owner and to users whom store.follows reports
		// as following it.
		if (user.privateProfile && me.id != user.id && !store.follows(me.id, user.id)) {
			throw new Failure("FAILED", user.firstName + "'s profile is private");
		}
	}

	private List<JsonObject> userViews(Collection<User> list, User me) {
		List<JsonObject> views = new ArrayList<>();
		for (User user : list) {
			views.add(store.userView(user, me, false));
		}
		return views;
	}

	// ---- photos (served as images, not as envelopes)

	private FenroliaServer.Reply photoReply(FenroliaServer.Request request) {
		// small only picks the placeholder size when nothing is stored: 64×64 for Small, otherwise
		// 320×320 for avatars and 480×320 for business and plain photos.
		boolean small = "Small".equalsIgnoreCase(request.parameter("photoType"));
		switch (request.path) {
			case "userPhotos/redirectToUserPhoto": {
				User user = store.users.get(request.integerParameter("userId", 0));
				return FenroliaServer.Reply.image(user != null && user.avatar != null ? user.avatar
						: FenroliaServer.placeholder(small ? 64 : 320, small ? 64 : 320, 0x8FA3BF));
			}
			case "serviceProviderPhotos/redirectToServiceProviderPhoto": {
				Photo latest = null;
				// The last matching photo in store.photos' iteration order is served.
				for (Photo photo : store.photos.values()) {
					// The null check must come first because photo.business is unboxed for the
					// comparison.
					if (photo.business != null && photo.business == request.integerParameter("serviceProviderId", 0)) {
						latest = photo;
					}
				}
				if (latest != null) {
					// Views are counted only when a stored photo is served, not for a placeholder.
					latest.views++;
				}
				return FenroliaServer.Reply.image(latest != null ? latest.bytes : FenroliaServer.placeholder(small ? 64 : 480, small ? 64 : 320, 0xFF9F80));
			}
			case "photo/redirectToPhoto": {
				Photo photo = store.photos.get(request.integerParameter("photoId", 0));
				if (photo != null) {
					photo.views++;
				}
				return FenroliaServer.Reply.image(photo != null ? photo.bytes : FenroliaServer.placeholder(small ? 64 : 480, small ? 64 : 320, 0x9CCC9C));
			}
			default:
				// Any other path gives null, so handle goes on to route.
				return null;
		}
	}

	// ---- the API

	private Object[] route(FenroliaServer.Request request, Map<String, String> headers) {
		// now is read once, so every record a branch creates shares one timestamp.
		long now = System.currentTimeMillis();
		String method = request.method;
		switch (request.path) {
			// A. accounts
			case "users/anonymousToken":
				// A token with no user can register and authorize, but signedInUser rejects it.
				headers.put("Fenrolia-Token", issueToken(null));
				return result("ANONYMOUS_TOKEN_SUCCESSFULLY_GENERATED", "Anonymous token generated", null);
			case "users/register":
				return register(request);
			case "users/authorize":
				return authorize(request, headers);
			case "users/resendPinCode": {
				JsonObject body = bodyObject(request);
				JsonObject phone = object(body, "userPhoneNumber");
				// Unlike register and authorize, a missing country code defaults to 1 here.
				User user = userByPhone(integer(phone, "phoneNumberCountryCode", 1), string(phone, "phoneNumberNumber"));
				if (user == null) {
					return result("USER_DOESNT_EXIST", "No account for this phone number; create one first", null);
				}
				return result("NEW_PIN_CODE_SENT", sendPin(user), null);
			}
			case "users/refreshToken": {
				// Looked up directly rather than through signedInUser, so an expired or anonymous
				// token can still be refreshed.
				Token token = request.token == null ? null : store.tokens.get(request.token);
				if (token == null) {
					throw new Failure("BAD_TOKEN", "Unknown token");
				}
				// The old token is dropped and a new one with the same user, or none, is always
				// issued; the code is SUCCESS only for a user token older than tokenLifetime, and
				// TOKEN_STILL_VALID otherwise.
				store.tokens.remove(token.value);
				headers.put("Fenrolia-Token", issueToken(token.user));
				return result(token.user != null && System.currentTimeMillis() - token.time > tokenLifetime ? "SUCCESS" : "TOKEN_STILL_VALID", "Token refreshed", null);
			}
			case "userPhotos/upload": {
				User me = signedInUser(request);
				byte[] photo = request.parts.get("photo");
				if (photo == null || photo.length == 0) {
					return result("UPLOAD_FILE_FAILED", "No photo was sent", null);
				}
				// The uploaded "photo" part replaces the avatar that
				// userPhotos/redirectToUserPhoto serves.
				me.avatar = photo;
				return result("UPLOAD_FILE_SUCCESSFULL", "Profile photo saved", null);
			}
			case "devices/register": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				if (string(body, "deviceToken") == null || string(body, "deviceToken").isEmpty()) {
					throw new Failure("FAILED", "No device token");
				}
				// One entry per deviceUdid: an earlier entry with the same udid, two nulls
				// included, is replaced. The reply lists all of the user's devices.
				me.devices.removeIf(device -> Objects.equals(string(device, "deviceUdid"), string(body, "deviceUdid")));
				me.devices.add(json("deviceToken", string(body, "deviceToken"), "deviceUdid", string(body, "deviceUdid"),
						"deviceType", string(body, "deviceType") == null ? "Android" : string(body, "deviceType")));
				return ok(me.devices);
			}
			case "users/referralCode":
				return ok(json("userRefferalCodeId", signedInUser(request).referralCode));
			case "userContacts/sync": {
				User me = signedInUser(request);
				JsonElement element = request.bodyJson();
				if (element == null || !element.isJsonArray()) {
					return result("FAILED_TO_UPDATE_CONTACTS", "Send the address book as a list of contacts", null);
				}
				List<JsonObject> list = new ArrayList<>();
				// The whole address book is replaced by the list sent; each contact is copied and
				// given a new id from store.lastId and the request time as both created and
				// updated times.
				for (JsonElement contact : element.getAsJsonArray()) {
					JsonObject saved = contact.getAsJsonObject().deepCopy();
					put(saved, "userContactId", ++store.lastId);
					put(saved, "userId", me.id);
					put(saved, "userContactCreatedAt", now);
					put(saved, "userContactUpdatedAt", now);
					list.add(saved);
				}
				store.contacts.put(me.id, list);
				// The businesses found in the address book become the user's favourites, private until shared.
				for (Business business : store.businesses.values()) {
					// Only businesses not already favourited are added, so a repeated sync leaves
					// earlier favourites and their discoverable flag as they were, and contacts
					// dropped from the book remove no favourite.
					if (store.contact(me, string(business.seed, "phone")) != null && store.favorite(me.id, business.id) == null) {
						Favorite favorite = new Favorite();
						favorite.user = me.id;
						favorite.business = business.id;
						favorite.time = now;
						favorite.discoverable = false;
						store.favorites.add(favorite);
					}
				}
				return result("SUCCESSFULLY_UPDATED_CONTACTS", list.size() + " contacts saved", list);
			}

			// B. users and following
			case "users/me": {
				User me = signedInUser(request);
				return ok(store.userView(me, me, false));
			}
			case "users/get": {
				User me = signedInUser(request);
				// No checkVisible here, unlike followers and following; what the view reveals is
				// up to store.userView.
				return ok(store.userView(existingUser(request.integerParameter("userId", 0)), me, false));
			}
			case "users/friends": {
				User me = signedInUser(request);
				List<User> list = new ArrayList<>();
				for (User user : store.following(me.id)) {
					// Friends are mutual follows: users the caller follows who, per store.follows,
					// follow the caller back.
					if (store.follows(user.id, me.id)) {
						list.add(user);
					}
				}
				return ok(userViews(list, me));
			}
			case "users/followers":
			case "users/following": {
				User me = signedInUser(request);
				// Without a userId parameter the list is the caller's own; a private profile's
				// list needs checkVisible to pass.
				User who = request.parameter("userId") == null ? me : existingUser(request.integerParameter("userId", 0));
				checkVisible(me, who);
				return ok(userViews(request.path.endsWith("followers") ? store.followers(who.id) : store.following(who.id), me));
			}
			case "serviceProviders/userFriends": {
				User me = signedInUser(request);
				Business business = existingBusiness(request.integerParameter("serviceProviderId", 0));
				// The paging parameters default to from 0 and size 20.
				return ok(userViews(page(store.friendsWhoFavorite(me, business.id), request.integerParameter("from", 0), request.integerParameter("size", 20)), me));
			}
			case "userFriends/follow":
			case "userFriends/unfollow":
			case "userFriends/respond":
			case "userFriends/notificationSettings":
				return changeFollowing(request, now);

			// C. activity
			case "userActivity/me":
			case "userActivity/friend": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				// For the friend path the user comes from userActivityEventFriend.userId in the
				// body; otherwise the timeline is the caller's.
				User who = request.path.endsWith("friend") ? existingUser(integer(object(body, "userActivityEventFriend"), "userId", 0)) : me;
				checkVisible(me, who);
				// Each item is {time, action, view, latitude, longitude}, built from three
				// sources: favourites, approved followers and address-book matches.
				List<Object[]> list = new ArrayList<>();
				for (Favorite favorite : store.favorites) {
					// A favourite that is not discoverable appears only on the caller's own
					// timeline; who == me holds as identity because both come from store.users.
					if (favorite.user == who.id && (favorite.discoverable || who == me)) {
						Business business = store.businesses.get(favorite.business);
						list.add(new Object[]{favorite.time, "ServiceProvidersAddedFromSearch", store.businessView(business, me),
								number(business.seed, "lat", 0), number(business.seed, "lng", 0)});
					}
				}
				for (Follow follow : store.follows) {
					// Only approved follows appear; a pending request has approved null and a
					// refused one false.
					if (follow.to == who.id && Boolean.TRUE.equals(follow.approved)) {
						User follower = store.users.get(follow.from);
						list.add(new Object[]{follow.time, "FollowerAdded", store.userView(follower, me, false), follower.latitude, follower.longitude});
					}
				}
				for (JsonObject contact : store.contacts.getOrDefault(who.id, List.of())) {
					// The cast to long matters: the sort below casts every item's first element to
					// Long, and a Double there would throw ClassCastException. A contact without
					// userContactUpdatedAt counts as time 0.
					long time = (long) number(contact, "userContactUpdatedAt", 0);
					for (User user : store.users.values()) {
						// The == test ties each user or business to the one contact object
						// store.contact returns for its phone, so none is listed under two
						// contacts.
						if (user.authorized && user != who && store.contact(who, user.phone) == contact) {
							list.add(new Object[]{time, "UserContactsAdded", store.userView(user, me, false), user.latitude, user.longitude});
						}
					}
					for (Business business : store.businesses.values()) {
						if (store.contact(who, string(business.seed, "phone")) == contact) {
							list.add(new Object[]{time, "ServiceProvidersAddedFromAddressBook", store.businessView(business, me),
									number(business.seed, "lat", 0), number(business.seed, "lng", 0)});
						}
					}
				}
				list.sort((left, right) -> Long.compare((Long) right[0], (Long) left[0]));
				List<JsonObject> out = new ArrayList<>();
				// Newest first, paged by userActivityEventFrom and userActivityEventSize (defaults
				// 0 and 20).
				for (Object[] item : page(list, integer(body, "userActivityEventFrom", 0), integer(body, "userActivityEventSize", 20))) {
					out.add(json("userActivityEventAnalyticsEventAction", item[1], "userActivityEventObject", item[2], "userActivityEventCreatedAt", item[0],
							"userActivityEventSimpleUserAgent", "Fenrolia", "userActivityEventLatitude", item[3], "userActivityEventLongitude", item[4],
							"userActivityEventApproximateLocation", false));
				}
				return ok(out);
			}
			case "activity/recent":
			case "activity/mine":
			case "activity/followingRecent":
			case "activity/following": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				int userId = integer(body, "activityEventUserId", 0);
				// An activityEventUserId of 0 means the caller.
				User who = userId == 0 ? me : existingUser(userId);
				checkVisible(me, who);
				Set<String> types = new HashSet<>();
				// An empty activityEventTypes list lets every event type through.
				for (JsonElement type : array(body, "activityEventTypes")) {
					types.add(type.getAsString());
				}
				// The followed set is always the caller's, whichever user was named.
				Set<Integer> followed = new HashSet<>();
				for (User user : store.following(me.id)) {
					followed.add(user.id);
				}
				List<Event> list = new ArrayList<>();
				for (Event event : store.events) {
					// recent keeps events owned by who, and when looking at someone else only
					// those they did themselves; mine keeps events the caller both owns and did;
					// followingRecent and following, treated alike, keep events that someone the
					// caller follows did for themselves.
					boolean included = request.path.equals("activity/recent") ? event.owner == who.id && (who == me || event.actor == who.id)
							: request.path.equals("activity/mine") ? event.owner == me.id && event.actor == me.id
							: event.owner == event.actor && followed.contains(event.actor);
					if (included && (types.isEmpty() || types.contains(event.type))) {
						list.add(event);
					}
				}
				list.sort((left, right) -> Long.compare(right.time, left.time));
				List<JsonObject> out = new ArrayList<>();
				for (Event event : page(list, integer(body, "activityEventFrom", 0), integer(body, "activityEventSize", 20))) {
					out.add(store.eventView(event, me));
				}
				return ok(out);
			}
			case "activity/srs": {
				User me = signedInUser(request);
				List<JsonObject> out = new ArrayList<>();
				// Lists every ask, from any user, that has at least one recommendation, with the
				// asker's view carrying the ask under "broadcast"; there is no paging or filter by
				// user.
				for (Ask ask : store.asks.values()) {
					if (store.recommendationsOf(ask.id).isEmpty()) {
						continue;
					}
					JsonObject asker = store.userView(store.users.get(ask.user), me, true);
					put(asker, "broadcast", store.askView(ask, me, true));
					out.add(json("analyticsEventId", "srs" + ask.id, "activityEventType", "UserSentBroadcast", "analyticsEventCreatedAt", ask.time,
							"analyticsEventObject", json("activityUserGamification", asker)));
				}
				return ok(out);
			}

			// D. categories
			case "categories/firstLevel": {
				List<JsonObject> list = new ArrayList<>();
				for (Category category : store.firstLevelCategories) {
					list.add(store.firstLevelView(category));
				}
				return ok(list);
			}
			case "categories/secondLevel": {
				Category first = store.categories.get(request.integerParameter("categoryFirstLevelId", 0));
				if (first == null || first.level != 1) {
					throw new Failure("FAILED", "No first-level category " + request.parameter("categoryFirstLevelId"));
				}
				List<Category> subcategories = new ArrayList<>(first.subcategories);
				// Subcategories with more businesses come first; the first two get display type 1
				// if they hold any business, the rest 3. E.g. counts 5, 0, 2 sort to 5, 2, 0 and
				// pass 1, 1, 3.
				subcategories.sort((left, right) -> businessCountIn(right.id) - businessCountIn(left.id));
				List<JsonObject> list = new ArrayList<>();
				for (int k = 0; k < subcategories.size(); k++) {
					list.add(store.secondLevelView(subcategories.get(k), k < 2 && businessCountIn(subcategories.get(k).id) > 0 ? 1 : 3));
				}
				return ok(list);
			}
			case "categories/thirdLevel": {
				Category second = store.categories.get(request.integerParameter("categorySecondLevelId", 0));
				// categoryFirstLevelId is optional: it defaults to the parent's own id, so the
				// check fails only when a different parent is named.
				if (second == null || second.level != 2 || second.parent.id != request.integerParameter("categoryFirstLevelId", second.parent.id)) {
					throw new Failure("FAILED", "No such second-level category");
				}
				List<JsonObject> list = new ArrayList<>();
				for (Category third : second.subcategories) {
					list.add(store.thirdLevelView(third));
				}
				return ok(list);
			}
			case "categories/trending": {
				Map<Integer, Integer> score = new HashMap<>();
				// Each ask adds 10 to its category and each favourite adds 1 to every category of
				// its business; the top 8 are returned with their score as relevancy. E.g. two
				// asks and three favourites in one category score 23.
				for (Ask ask : store.asks.values()) {
					if (ask.category != null) {
						score.merge(ask.category, 10, Integer::sum);
					}
				}
				for (Favorite favorite : store.favorites) {
					for (int category : store.businesses.get(favorite.business).categories) {
						score.merge(category, 1, Integer::sum);
					}
				}
				List<Integer> ids = new ArrayList<>(score.keySet());
				ids.sort((left, right) -> score.get(right) - score.get(left));
				List<JsonObject> list = new ArrayList<>();
				for (int id : page(ids, 0, 8)) {
					JsonObject heading = store.headingView(id);
					put(heading, "categoryHeadingsRelevancy", score.get(id));
					list.add(heading);
				}
				return ok(list);
			}

			// E. businesses and search
			case "search/serviceProviders":
			case "search/serviceProvidersByTerm":
			case "search/nearby":
			case "search/recommended":
			case "search/nearbyRestaurants":
			case "favorites/search":
				return search(request, now);
			case "userLocations/static": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				// The body's location is kept as the stay location, falling back to the user's
				// current one; the reply has no payload.
				me.stayLatitude = number(body, "searchQueryLatitude", me.latitude);
				me.stayLongitude = number(body, "searchQueryLongitude", me.longitude);
				return ok(null);
			}
			case "search/autocomplete": {
				// Open to anyone: categories whose names contain the lowercase term (first level
				// as CategoryFirstLevel, deeper ones as CategoryHeading), then up to 10 businesses
				// by name within the query radius.
				User me = viewer(request);
				Query query = readQuery(bodyObject(request));
				String term = query.term == null ? "" : query.term.trim().toLowerCase();
				if (term.isEmpty()) {
					return ok(new ArrayList<>());
				}
				List<JsonObject> list = new ArrayList<>();
				for (Category category : store.categories.values()) {
					if (category.name.toLowerCase().contains(term)) {
						if (category.level == 1) {
							list.add(searchResult("CategoryFirstLevel", store.firstLevelView(category), category.name, null));
						} else {
							list.add(searchResult("CategoryHeading", store.headingView(category.id), category.name, null));
						}
					}
				}
				List<Business> found = new ArrayList<>();
				for (Business business : store.businesses.values()) {
					if (string(business.seed, "name").toLowerCase().contains(term) && isNear(query, number(business.seed, "lat", 0), number(business.seed, "lng", 0))) {
						found.add(business);
					}
				}
				// Nearest first only when the query has a location; otherwise store order stays.
				sortByDistance(found, query);
				for (Business business : page(found, 0, 10)) {
					list.add(searchResult("ServiceProvider", store.businessView(business, me), string(business.seed, "name"), null));
				}
				return ok(list);
			}
			case "search/askAutocomplete": {
				User me = signedInUser(request);
				Query query = readQuery(bodyObject(request));
				String term = query.term == null ? "" : query.term.trim().toLowerCase();
				List<JsonObject> list = new ArrayList<>();
				if (term.isEmpty()) {
					return ok(list);
				}
				for (Ask ask : store.asks.values()) {
					// At most three of the caller's own asks whose note contains the term; the
					// size check works because only asks are in the list so far.
					if (ask.user == me.id && ask.note != null && ask.note.toLowerCase().contains(term) && list.size() < 3) {
						JsonObject view = store.askView(ask, me, false);
						// Ids, times, counts and recipients are stripped from the ask view before
						// it is offered as a suggestion.
						for (String key : new String[]{"broadcastId", "broadcastCreatedAt", "broadcastUpdatedAt", "recommendationsCount", "broadcastUsers"}) {
							view.remove(key);
						}
						list.add(searchResult("Broadcast", view, ask.note, null));
					}
				}
				for (Category category : store.categories.values()) {
					// Then every category below the first level whose name contains the term, with
					// no limit.
					if (category.level > 1 && category.name.toLowerCase().contains(term)) {
						list.add(searchResult("CategoryHeading", store.headingView(category.id), category.name, null));
					}
				}
				return ok(list);
			}
			case "search/recent":
				return recentSearches(signedInUser(request));
			case "serviceProviders/get": {
				User me = viewer(request);
				return ok(store.businessView(existingBusiness(request.integerParameter("serviceProviderId", 0)), me));
			}
			case "serviceProviders/openingHours": {
				Business business = existingBusiness(request.integerParameter("serviceProviderId", 0));
				List<JsonObject> list = new ArrayList<>();
				// Each entry is {day, open, close} as store.openingHours gives it; the creation
				// time is the store's start time.
				for (long[] hours : store.openingHours(business)) {
					list.add(json("serviceProviderId", business.id, "serviceProviderOpeningHoursDay", hours[0], "serviceProviderOpeningHoursOpen", hours[1],
							"serviceProviderOpeningHoursClose", hours[2], "serviceProviderOpeningHoursCreatedAt", store.startTime));
				}
				return ok(list);
			}
			case "serviceProviders/additionalInfo": {
				Business business = existingBusiness(request.integerParameter("serviceProviderId", 0));
				List<JsonObject> list = new ArrayList<>();
				int count = 0;
				JsonObject information = object(business.seed, "info");
				if (information != null) {
					for (Map.Entry<String, JsonElement> entry : information.entrySet()) {
						// One entry per key of the seed's info object, with id business.id * 100 +
						// position, shared by name and value. E.g. business 7's second key gets
						// 702.
						int id = business.id * 100 + ++count;
						list.add(json("additionalInfoNameId", id, "additionalInfoNameName", entry.getKey(), "additionalInfoNameCreatedAt", store.startTime,
								"additionalInfos", List.of(json("additionalInfoId", id, "additionalInfoNameId", id,
										"additionalInfoNameValue", entry.getValue().getAsString(), "additionalInfoCreatedAt", store.startTime))));
					}
				}
				return ok(list);
			}
			case "serviceProviders/externalReferences": {
				Business business = existingBusiness(request.integerParameter("serviceProviderId", 0));
				List<JsonObject> list = new ArrayList<>();
				String[][] references = {{"fb", "Facebook"}, {"fs", "Foursquare"}, {"web", "Website"}, {"mail", "Email"}, {"ot", "Opentable"}};
				// Listed in the fixed order fb, fs, web, mail, ot for the keys the seed has; the
				// source id is the position plus 1 and the reference id business.id * 10 +
				// position. E.g. business 7's website gets source 3 and id 72.
				for (int k = 0; k < references.length; k++) {
					if (string(business.seed, references[k][0]) != null) {
						list.add(json("externalReferenceId", business.id * 10 + k, "externalReferenceSourceId", k + 1,
								"externalReferenceExternalId", string(business.seed, references[k][0]),
								"externalReferenceExternalReferenceSource", json("externalReferenceSourceId", k + 1, "externalReferenceSourceName", references[k][1])));
					}
				}
				return ok(list);
			}
			case "serviceProviders/directions": {
				Business business = existingBusiness(request.integerParameter("serviceProviderId", 0));
				double latitude = request.numberParameter("latitude", 0);
				double longitude = request.numberParameter("longitude", 0);
				// A location of 0,0 counts as none, as everywhere in this class.
				if (latitude == 0 && longitude == 0) {
					throw new Failure("FAILED", "No location");
				}
				// The Store.distance result is scaled by 1.3; e.g. 10 becomes 13, which at the
				// Walking divisor 5 gives round(13 / 5 * 60) = 156 minutes, shown as "2 hours 36
				// mins".
				double kilometres = Store.distance(latitude, longitude, number(business.seed, "lat", 0), number(business.seed, "lng", 0)) * 1.3;
				List<JsonObject> list = new ArrayList<>();
				Object[][] modes = {{"Walking", 5.0, 0}, {"Bicycling", 15.0, 0}, {"Driving", 25.0, 3}, {"Transit", 20.0, 6}};
				for (Object[] mode : modes) {
					// Minutes are the distance over the mode's divisor times 60, rounded, plus the
					// mode's fixed extra, and at least 1. Shorter than an hour reads like "1 min"
					// or "45 mins"; 60 reads "1 hour 0 mins".
					long minutes = Math.max(1, Math.round(kilometres / (Double) mode[1] * 60) + (Integer) mode[2]);
					list.add(json("estimatedTimeArrivalType", mode[0], "estimatedTimeArrivalDistanceInMeter", (int) Math.round(kilometres * 1000),
							"estimatedTimeArrivalTimestampReadable", minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins")
									: minutes / 60 + (minutes / 60 == 1 ? " hour " : " hours ") + minutes % 60 + " mins"));
				}
				return ok(json("directionsEstimatedTimeArrivals", list));
			}
			case "serviceProviders/share": {
				User me = signedInUser(request);
				for (JsonElement element : bodyArray(request)) {
					JsonObject share = element.getAsJsonObject();
					// Checks only: each item's business must exist and the caller must have an
					// account whose source matches the named network, ignoring case; nothing is
					// stored and the reply is empty.
					String network = string(object(share, "serviceProviderUserExternalReferencesExternalReferenceSource"), "externalReferenceSourceName");
					existingBusiness(integer(share, "serviceProviderId", 0));
					if (me.references.stream().noneMatch(reference -> reference.source.equalsIgnoreCase(network))) {
						throw new Failure("FAILED", "No " + network + " account is connected");
					}
				}
				return ok(null);
			}
			case "favorites": {
				User me = signedInUser(request);
				User who = request.parameter("userId") == null ? me : existingUser(request.integerParameter("userId", 0));
				checkVisible(me, who);
				List<Favorite> list = new ArrayList<>();
				for (Favorite favorite : store.favorites) {
					// Another user's list holds only their discoverable favourites, newest first;
					// the caller sees all of their own.
					if (favorite.user == who.id && (who == me || favorite.discoverable)) {
						list.add(favorite);
					}
				}
				list.sort((left, right) -> Long.compare(right.time, left.time));
				List<JsonObject> out = new ArrayList<>();
				for (Favorite favorite : list) {
					out.add(store.businessView(store.businesses.get(favorite.business), me));
				}
				return ok(out);
			}
			case "favorites/add":
			case "favorites/remove":
			case "favorites/discover":
			case "favorites/undiscover": {
				User me = signedInUser(request);
				for (JsonElement element : bodyArray(request)) {
					// A body item may be an object with serviceProviderId or a bare number.
					int id = element.isJsonObject() ? integer(element.getAsJsonObject(), "serviceProviderId", 0) : element.getAsInt();
					Business business = existingBusiness(id);
					Favorite favorite = store.favorite(me.id, business.id);
					// add creates a favourite and an event only when none exists yet; remove drops
					// it; discover and undiscover set the flag on an existing one.
					if (request.path.endsWith("/add") && favorite == null) {
						favorite = new Favorite();
						favorite.user = me.id;
						favorite.business = business.id;
						favorite.time = now;
						store.favorites.add(favorite);
						store.addEvent("UserFavoriteServiceProvider", me.id, me.id, now, request.agent).business = business.id;
					} else if (request.path.endsWith("/remove")) {
						store.favorites.remove(favorite);
					} else if (favorite != null && !request.path.endsWith("/add")) {
						favorite.discoverable = request.path.endsWith("/discover");
					}
				}
				List<JsonObject> out = new ArrayList<>();
				// The reply is all of the caller's favourites in store order, not newest first.
				for (Favorite favorite : store.favorites) {
					if (favorite.user == me.id) {
						out.add(store.businessView(store.businesses.get(favorite.business), me));
					}
				}
				return ok(out);
			}
			case "ads/forSearch":
			case "ads/forBroadcast": {
				User me = viewer(request);
				JsonObject body = bodyObject(request);
				List<int[]> filters = new ArrayList<>();
				double latitude;
				double longitude;
				String term = null;
				// forSearch filters by the query's categories, location and term; forBroadcast by
				// the body's heading, else the ask's own category, and by the ask's location, else
				// the body's, with no term.
				if (request.path.endsWith("forSearch")) {
					Query query = readQuery(body);
					filters = query.categories;
					latitude = query.latitude;
					longitude = query.longitude;
					term = query.term;
				} else {
					Ask ask = store.asks.get(integer(body, "broadcastId", 0));
					JsonObject heading = object(body, "broadcastCategoryHeading");
					int[] filter = heading == null ? null : categoryFilter(heading);
					if (filter == null && ask != null && ask.category != null) {
						filter = store.categoryPath(ask.category);
					}
					if (filter != null) {
						filters.add(filter);
					}
					latitude = ask != null ? ask.latitude : number(body, "broadcastLatitude", 0);
					longitude = ask != null ? ask.longitude : number(body, "broadcastLongitude", 0);
				}
				// The first advertisement in store order that matches and is within reach is
				// returned; none gives FAILED.
				for (Advertisement advertisement : store.advertisements.values()) {
					boolean matched = false;
					for (int category : advertisement.categories) {
						for (int[] filter : filters) {
							if (store.categoryMatches(category, filter)) {
								matched = true;
							}
						}
					}
					// With no category filter the term is searched for each advertisement
					// category's name, so "best pizza" matches an advert in a category named
					// "Pizza".
					if (filters.isEmpty() && term != null) {
						for (int category : advertisement.categories) {
							if (term.toLowerCase().contains(store.categories.get(category).name.toLowerCase())) {
								matched = true;
							}
						}
					}
					// A location of 0,0 skips the distance check; otherwise the distance must be
					// within the advert's own radius.
					if (matched && ((latitude == 0 && longitude == 0)
							|| Store.distance(latitude, longitude, advertisement.latitude, advertisement.longitude) <= advertisement.radius)) {
						return ok(store.advertisementView(advertisement, me));
					}
				}
				throw new Failure("FAILED", "No advertisement for this search");
			}
			case "ads/click":
			case "ads/sponsoredReplyClicked": {
				// The id is read from the query parameter first, else from the body; only its
				// existence is checked and nothing is counted.
				Advertisement advertisement = store.advertisements.get(request.integerParameter("advertisementId", integer(bodyObject(request), "advertisementId", 0)));
				if (advertisement == null) {
					throw new Failure("FAILED", "No advertisement " + request.parameter("advertisementId"));
				}
				return ok(null);
			}

			// F. comments, photos, shoutouts
			case "comments": {
				// Open to anyone; newest first, paged by from and size (defaults 0 and 20).
				User me = viewer(request);
				Business business = existingBusiness(request.integerParameter("serviceProviderId", 0));
				List<Comment> list = new ArrayList<>();
				for (Comment comment : store.comments) {
					if (comment.business == business.id) {
						list.add(comment);
					}
				}
				list.sort((left, right) -> Long.compare(right.time, left.time));
				List<JsonObject> out = new ArrayList<>();
				for (Comment comment : page(list, request.integerParameter("from", 0), request.integerParameter("size", 20))) {
					out.add(store.commentView(comment, me));
				}
				return ok(out);
			}
			case "comments/add": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				Business business = existingBusiness(integer(body, "serviceProviderId", 0));
				String text = string(body, "commentText");
				// Three rules in order: the text is not blank, the business is among the caller's
				// favourites, and each user comments once per business.
				if (text == null || text.isBlank()) {
					throw new Failure("FAILED", "The comment is empty");
				}
				if (!store.isFavorite(me, business.id)) {
					throw new Failure("COMMENT_PROVIDER_NOT_FAVORITE", "Add the business to your favorites before commenting");
				}
				for (Comment existing : store.comments) {
					if (existing.user == me.id && existing.business == business.id) {
						throw new Failure("COMMENT_ALREADY_EXIST", "You already commented on this business");
					}
				}
				Comment comment = new Comment();
				comment.id = ++store.lastId;
				comment.user = me.id;
				comment.business = business.id;
				comment.text = text.trim();
				comment.time = now;
				store.comments.add(comment);
				// The event carries the business and comment ids, so comments/remove can find and
				// delete it.
				Event event = store.addEvent("UserCommentOnServiceProvider", me.id, me.id, now, request.agent);
				event.business = business.id;
				event.comment = comment.id;
				return ok(store.commentView(comment, me));
			}
			case "comments/remove": {
				User me = signedInUser(request);
				int id = integer(bodyObject(request), "commentId", 0);
				for (Comment comment : store.comments) {
					// Failures here carry false as payload and success carries true; returning
					// right after the removal keeps the loop from going on over the changed list.
					if (comment.id == id) {
						if (comment.user != me.id) {
							throw new Failure("FAILED", "Only the writer can remove a comment", false);
						}
						store.comments.remove(comment);
						// Events pointing at the comment go with it.
						store.events.removeIf(event -> event.comment != null && event.comment == id);
						return ok(true);
					}
				}
				throw new Failure("FAILED", "No comment " + id, false);
			}
			case "serviceProviderPhotos": {
				Business business = existingBusiness(request.integerParameter("serviceProviderId", 0));
				List<Photo> list = new ArrayList<>();
				for (Photo photo : store.photos.values()) {
					if (photo.business != null && photo.business == business.id) {
						list.add(photo);
					}
				}
				list.sort((left, right) -> Long.compare(right.time, left.time));
				List<JsonObject> out = new ArrayList<>();
				for (Photo photo : page(list, request.integerParameter("from", 0), request.integerParameter("size", 20))) {
					// Only ids and view counts are listed; the bytes are fetched through
					// photo/redirectToPhoto.
					out.add(json("photoId", photo.id, "photoViewsCount", json("viewsCount", photo.views)));
				}
				return ok(out);
			}
			case "shoutouts/post": {
				User me = signedInUser(request);
				// A multipart post: an optional "shoutout" part holding JSON or plain text, and an
				// optional "photo" part.
				String part = request.parts.containsKey("shoutout") ? new String(request.parts.get("shoutout"), StandardCharsets.UTF_8) : null;
				JsonObject shoutoutBody = null;
				try {
					if (part != null) {
						shoutoutBody = JsonParser.parseString(part).getAsJsonObject();
					}
				} catch (RuntimeException exception) {
					// Unparseable JSON is no error: the part is then kept as plain text below.
					shoutoutBody = null;
				}
				// The business id comes from the query parameter first, else from the JSON part.
				Business business = existingBusiness(request.integerParameter("serviceProviderId", integer(shoutoutBody, "serviceProviderId", 0)));
				int recent = 0;
				// A rolling limit: shoutouts the caller posted less than DAY ago are counted
				// against the rule shoutoutsPerDay; e.g. with a rule of 3, a fourth post within
				// that span fails.
				for (Shoutout earlier : store.shoutouts.values()) {
					if (earlier.user == me.id && now - earlier.time < DAY) {
						recent++;
					}
				}
				if (recent >= store.rule("shoutoutsPerDay")) {
					throw new Failure("FAILED_SHOUTOUT_LIMIT", "You can post " + (int) store.rule("shoutoutsPerDay") + " photos a day");
				}
				Shoutout shoutout = new Shoutout();
				shoutout.id = ++store.lastId;
				shoutout.user = me.id;
				shoutout.business = business.id;
				shoutout.time = now;
				// The text is commentText at the top of the JSON or nested under comment; a part
				// that is not JSON is the text itself, a blank one meaning none.
				shoutout.text = shoutoutBody != null
						? (shoutoutBody.has("commentText") ? string(shoutoutBody, "commentText") : string(object(shoutoutBody, "comment"), "commentText"))
						: part == null || part.isBlank() ? null : part;
				// The location defaults to the business's own.
				shoutout.latitude = request.numberParameter("latitude", number(business.seed, "lat", 0));
				shoutout.longitude = request.numberParameter("longitude", number(business.seed, "lng", 0));
				byte[] bytes = request.parts.get("photo");
				// The photo is stored against the business as well, so it appears in
				// serviceProviderPhotos and may become the one served for the business.
				if (bytes != null && bytes.length > 0) {
					Photo photo = new Photo();
					photo.id = ++store.lastId;
					photo.user = me.id;
					photo.business = business.id;
					photo.bytes = bytes;
					photo.time = now;
					store.photos.put(photo.id, photo);
					shoutout.photo = photo.id;
				}
				store.shoutouts.put(shoutout.id, shoutout);
				return ok(store.shoutoutView(shoutout, me));
			}
			case "shoutouts": {
				User me = signedInUser(request);
				Shoutout shoutout = store.shoutouts.get(request.integerParameter("shoutoutId", 0));
				if (shoutout == null) {
					throw new Failure("FAILED", "No shoutout " + request.parameter("shoutoutId"));
				}
				if (shoutout.user != me.id) {
					throw new Failure("FAILED", "Only the poster can remove a shoutout");
				}
				// The view is built before removal so the reply still describes the deleted
				// shoutout; its photo and the events pointing at it go too.
				JsonObject view = store.shoutoutView(shoutout, me);
				store.shoutouts.remove(shoutout.id);
				if (shoutout.photo != null) {
					store.photos.remove(shoutout.photo);
				}
				store.events.removeIf(event -> event.shoutout != null && event.shoutout == shoutout.id);
				return ok(view);
			}
			case "shoutouts/like": {
				User me = signedInUser(request);
				Shoutout shoutout = store.shoutouts.get(request.integerParameter("shoutoutId", 0));
				if (shoutout == null) {
					throw new Failure("FAILED", "No shoutout " + request.parameter("shoutoutId"));
				}
				// like=false removes the like and every event the caller made about this shoutout;
				// otherwise only a like that likes.add reports as new, on someone else's shoutout,
				// creates a ShoutoutLike event for its poster.
				if ("false".equalsIgnoreCase(request.parameter("like"))) {
					shoutout.likes.remove(me.id);
					store.events.removeIf(event -> event.shoutout != null && event.shoutout == shoutout.id && event.actor == me.id);
				} else if (shoutout.likes.add(me.id) && shoutout.user != me.id) {
					store.addEvent("ShoutoutLike", shoutout.user, me.id, now, request.agent).shoutout = shoutout.id;
				}
				return ok(null);
			}

			// G. asks (broadcasts) and the live feed
			case "broadcasts/prepare": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				// Previews an ask without storing it. The category comes from the body's heading
				// or level ids, else from a category name found in the term or, without a term,
				// the question.
				Integer category = categoryOf(body);
				String question = string(body, "broadcastQuestion");
				String term = string(body, "broadcastTerm");
				if (category == null) {
					category = categoryByText(term != null ? term : question);
				}
				double latitude = number(body, "broadcastLatitude", me.latitude);
				double longitude = number(body, "broadcastLongitude", me.longitude);
				// Location defaults to the caller's and radius to 20; the recipients are the users
				// store.reach finds.
				double radius = number(body, "broadcastRadius", 20);
				List<JsonObject> recipientViews = new ArrayList<>();
				for (int id : store.reach(me.id, latitude, longitude, radius, true)) {
					recipientViews.add(store.userView(store.users.get(id), me, true));
				}
				// Without a category the three level ids are all 0.
				int[] path = category == null ? new int[3] : store.categoryPath(category);
				return ok(json("userId", me.id, "broadcastUser", store.userView(me, me, true),
						"broadcastCategoryHeading", category == null ? null : store.headingView(category),
						"categoryFirstLevelId", path[0], "categorySecondLevelId", path[1], "categoryThirdLevelId", path[2], "broadcastLatitude", latitude,
						"broadcastLongitude", longitude, "broadcastRadius", radius, "broadcastQuestion", question, "broadcastTerm", term, "broadcastType", "Public",
						"broadcastLocation", store.locationView(latitude, longitude), "broadcastUsers", recipientViews, "broadcastEnabled", true));
			}
			case "broadcasts/add": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				Integer category = categoryOf(body);
				String note = string(body, "broadcastNote");
				if (category == null) {
					category = categoryByText(note);
				}
				// An ask needs a category, given or found in the note, or a non-blank note.
				if (category == null && (note == null || note.isBlank())) {
					throw new Failure("FAILED", "Say what you are looking for");
				}
				double latitude = number(body, "broadcastLatitude", 0);
				double longitude = number(body, "broadcastLongitude", 0);
				JsonObject place = string(body, "placeId") == null ? null : store.place(string(body, "placeId"));
				// Location order: the body's coordinates, then the place's, then the user's as
				// store gives it.
				if (place != null && latitude == 0 && longitude == 0) {
					latitude = number(place, "lat", 0);
					longitude = number(place, "lng", 0);
				}
				if (latitude == 0 && longitude == 0) {
					latitude = store.userLatitude(me);
					longitude = store.userLongitude(me);
				}
				List<Integer> recipients = new ArrayList<>();
				for (JsonElement element : array(body, "broadcastUsers")) {
					int id = integer(element.getAsJsonObject(), "userId", 0);
					// Listed recipients are kept only if they exist in store.users; authorization
					// is not checked here.
					if (store.users.containsKey(id)) {
						recipients.add(id);
					}
				}
				Ask ask = store.addAsk(me.id, category, note, latitude, longitude, number(body, "broadcastRadius", 20), string(body, "broadcastType"), recipients, now,
						string(body, "broadcastScope"), request.agent);
				ask.placeId = string(body, "placeId");
				ask.question = string(body, "broadcastQuestion");
				ask.term = string(body, "broadcastTerm");
				// The reply is a one-element list.
				return ok(List.of(store.askView(ask, me, false)));
			}
			case "broadcasts/respond": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				// The ask and the business must both exist before the enabled and own-ask checks
				// run; a blank message is stored as null.
				Ask ask = existingAsk(integer(body, "broadcastId", 0));
				Business business = existingBusiness(integer(body, "serviceProviderIdChosen", 0));
				if (!ask.enabled) {
					throw new Failure("FAILED", "This ask is finished");
				}
				if (ask.user == me.id) {
					throw new Failure("FAILED", "You cannot answer your own ask");
				}
				String message = string(body, "userFriendBroadcastsMessage");
				store.addRecommendation(ask, me.id, business.id, message == null || message.isBlank() ? null : message.trim(), now, request.agent);
				return ok(json("broadcastId", ask.id, "serviceProviderIdChosen", business.id, "userId", me.id, "userFriendBroadcastsMessage", message,
						"userFriendBroadcastsAnswered", true));
			}
			case "broadcasts/thumbs": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				Ask ask = existingAsk(integer(body, "broadcastId", 0));
				int business = integer(body, "serviceProviderIdChosen", 0);
				// The vote type comes from the type parameter, else the body's thumbsReason;
				// anything but "down" counts as up.
				String type = request.parameter("type") != null ? request.parameter("type") : string(body, "thumbsReason");
				boolean found = false;
				for (Recommendation recommendation : store.recommendationsOf(ask.id)) {
					if (recommendation.business == business) {
						found = true;
					}
				}
				if (!found) {
					throw new Failure("FAILED", "Nobody recommended this business on this ask");
				}
				// An earlier thumb and the caller's ThumbsRecommender events on this ask and
				// business are removed first, so a new vote replaces the old one and action=delete
				// only withdraws it.
				Thumb thumb = store.thumb(ask.id, business, me.id);
				if (thumb != null) {
					store.thumbs.remove(thumb);
				}
				store.events.removeIf(event -> event.type.equals("ThumbsRecommender") && event.actor == me.id && Objects.equals(event.ask, ask.id)
						&& Objects.equals(event.business, business));
				if (!"delete".equalsIgnoreCase(request.parameter("action"))) {
					thumb = new Thumb();
					thumb.ask = ask.id;
					thumb.business = business;
					thumb.user = me.id;
					thumb.up = !"down".equalsIgnoreCase(type);
					store.thumbs.add(thumb);
					// Each recommender of this business on the ask, other than the voter, gets an
					// event with the vote's direction.
					for (Recommendation recommendation : store.recommendationsOf(ask.id)) {
						if (recommendation.business == business && recommendation.user != me.id) {
							Event event = store.addEvent("ThumbsRecommender", recommendation.user, me.id, now, request.agent);
							event.ask = ask.id;
							event.business = business;
							event.recommendation = recommendation.id;
							event.up = thumb.up;
						}
					}
				}
				return ok(json("broadcastId", ask.id, "serviceProviderIdChosen", business, "userId", me.id, "thumbsReason", type, "userFriendBroadcastsAnswered", true));
			}
			case "broadcasts/get": {
				User me = signedInUser(request);
				return ok(store.askView(existingAsk(request.integerParameter("broadcastId", 0)), me, false));
			}
			case "broadcasts/responses": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				Ask ask = existingAsk(integer(body, "broadcastId", 0));
				List<Recommendation> list = store.recommendationsOf(ask.id);
				list.sort((left, right) -> Long.compare(right.time, left.time));
				List<JsonObject> out = new ArrayList<>();
				for (Recommendation recommendation : page(list, integer(body, "userFriendBroadcastsFrom", 0), integer(body, "userFriendBroadcastsSize", 20))) {
					out.add(store.recommendationView(recommendation, me, false));
				}
				return ok(out);
			}
			case "broadcasts/active": {
				User me = signedInUser(request);
				List<JsonObject> out = new ArrayList<>();
				for (Ask ask : store.asks.values()) {
					if (ask.user == me.id && ask.enabled) {
						out.add(store.askView(ask, me, false));
					}
				}
				return ok(out);
			}
			case "broadcasts/disable": {
				User me = signedInUser(request);
				// The id is read from the query parameter first, else from the body; the reply is
				// a one-element list.
				Ask ask = existingAsk(request.integerParameter("broadcastId", integer(bodyObject(request), "broadcastId", 0)));
				if (ask.user != me.id) {
					throw new Failure("FAILED", "Only the asker can finish an ask");
				}
				ask.enabled = false;
				return ok(List.of(store.askView(ask, me, false)));
			}
			case "broadcasts": {
				User me = signedInUser(request);
				Ask ask = existingAsk(request.integerParameter("broadcastId", 0));
				if (ask.user != me.id) {
					throw new Failure("FAILED", "Only the asker can remove an ask");
				}
				// The view is built before removal; the ask's recommendations, ask comments,
				// thumbs and events are removed with it.
				JsonObject view = store.askView(ask, me, false);
				store.asks.remove(ask.id);
				store.recommendations.removeIf(recommendation -> recommendation.ask == ask.id);
				store.askComments.removeIf(comment -> comment.ask == ask.id);
				store.thumbs.removeIf(thumb -> thumb.ask == ask.id);
				store.events.removeIf(event -> event.ask != null && event.ask == ask.id);
				return ok(view);
			}
			case "broadcasts/suggestions": {
				User me = signedInUser(request);
				Ask ask = existingAsk(request.integerParameter("broadcastId", 0));
				Set<Integer> done = new HashSet<>();
				for (Recommendation recommendation : store.recommendationsOf(ask.id)) {
					done.add(recommendation.business);
				}
				List<Business> list = new ArrayList<>();
				for (Business business : store.businesses.values()) {
					// Businesses not yet recommended on the ask, in its category if it has one,
					// and within ask.radius, which is converted by MILE; the 10 most favourited
					// come first.
					if (!done.contains(business.id) && (ask.category == null || store.inCategory(business, store.categoryPath(ask.category)))
							&& Store.distance(ask.latitude, ask.longitude, number(business.seed, "lat", 0), number(business.seed, "lng", 0)) <= ask.radius * MILE) {
						list.add(business);
					}
				}
				list.sort((left, right) -> store.favoriteCount(right.id) - store.favoriteCount(left.id));
				List<JsonObject> out = new ArrayList<>();
				for (Business business : page(list, 0, 10)) {
					out.add(store.businessView(business, me));
				}
				return ok(out);
			}
			case "broadcasts/thanked": {
				User me = signedInUser(request);
				Set<Integer> ids = new HashSet<>();
				// Returns the caller's thanks on the asks whose ids the body lists.
				for (JsonElement element : bodyArray(request)) {
					ids.add(integer(element.getAsJsonObject(), "broadcastId", 0));
				}
				List<JsonObject> out = new ArrayList<>();
				for (Thank thank : store.thanks) {
					if (thank.from == me.id && ids.contains(thank.ask)) {
						out.add(thankView(thank, me));
					}
				}
				return ok(out);
			}
			case "broadcasts/thank": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				Ask ask = existingAsk(integer(body, "broadcastId", 0));
				if (ask.user != me.id) {
					throw new Failure("FAILED", "Only the asker can thank");
				}
				Recommendation thanked = null;
				// The thanked recommendation is looked up by userFriendBroadcastsId, then by
				// business and user, then as an ask comment by that user on that business; where
				// several match, the last one found wins.
				for (Recommendation recommendation : store.recommendationsOf(ask.id)) {
					if (recommendation.id == integer(body, "userFriendBroadcastsId", 0)) {
						thanked = recommendation;
					}
				}
				if (thanked == null) {
					for (Recommendation recommendation : store.recommendationsOf(ask.id)) {
						if (recommendation.business == integer(body, "serviceProviderId", 0) && recommendation.user == integer(body, "userId", 0)) {
							thanked = recommendation;
						}
					}
				}
				if (thanked == null) {
					// a commenter on a recommended business is thanked too
					for (AskComment comment : store.askComments) {
						if (comment.ask == ask.id && comment.business == integer(body, "serviceProviderId", 0) && comment.user == integer(body, "userId", 0)) {
							// A Recommendation made only to carry business and user; its id stays
							// 0.
							thanked = new Recommendation();
							thanked.business = comment.business;
							thanked.user = comment.user;
						}
					}
				}
				if (thanked == null) {
					throw new Failure("FAILED", "No such recommendation on this ask");
				}
				// One thank per ask, business and recommender.
				if (store.thank(ask.id, thanked.business, thanked.user) != null) {
					throw new Failure("FAILED", "You already thanked " + store.users.get(thanked.user).firstName);
				}
				Thank thank = new Thank();
				thank.ask = ask.id;
				thank.business = thanked.business;
				thank.from = me.id;
				thank.to = thanked.user;
				thank.recommendation = thanked.id;
				thank.time = now;
				store.thanks.add(thank);
				Event event = store.addEvent("UserGamificationLottery", thanked.user, me.id, now, request.agent);
				event.ask = ask.id;
				// A thank for a comment has recommendation id 0, so its event gets no
				// recommendation; the prize is the rule thankPrize.
				event.recommendation = thanked.id == 0 ? null : thanked.id;
				event.amount = store.rule("thankPrize");
				return ok(thankView(thank, me));
			}
			case "broadcasts/comment": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				Ask ask = existingAsk(integer(body, "broadcastId", 0));
				int business = integer(body, "serviceProviderIdChosen", 0);
				String text = string(object(body, "comment"), "commentText");
				if (text == null || text.isBlank()) {
					throw new Failure("FAILED", "The comment is empty");
				}
				// notify starts with the asker and adds each recommender of the business, in order
				// and without duplicates; the writer is dropped afterwards, so nobody is told of
				// their own comment.
				Set<Integer> notify = new LinkedHashSet<>();
				notify.add(ask.user);
				Recommendation first = null;
				for (Recommendation recommendation : store.recommendationsOf(ask.id)) {
					if (recommendation.business == business) {
						notify.add(recommendation.user);
						if (first == null) {
							first = recommendation;
						}
					}
				}
				// A comment needs at least one recommendation of that business on the ask; every
				// event points at the first one.
				if (first == null) {
					throw new Failure("FAILED", "Nobody recommended this business on this ask");
				}
				AskComment comment = new AskComment();
				comment.id = ++store.lastId;
				comment.ask = ask.id;
				comment.business = business;
				comment.user = me.id;
				comment.text = text.trim();
				comment.time = now;
				store.askComments.add(comment);
				notify.remove(me.id);
				for (int user : notify) {
					Event event = store.addEvent("UserFriendBroadcastComment", user, me.id, now, request.agent);
					event.ask = ask.id;
					event.recommendation = first.id;
					event.comment = comment.id;
				}
				return ok(null);
			}
			case "live/feed":
				return feed(request);
			case "live/recommendations": {
				User me = signedInUser(request);
				List<JsonObject> out = new ArrayList<>();
				for (JsonElement element : bodyArray(request)) {
					// Unknown ask ids are skipped silently.
					Ask ask = store.asks.get(integer(element.getAsJsonObject(), "broadcastId", 0));
					if (ask != null) {
						out.add(store.askView(ask, me, true));
					}
				}
				return ok(out);
			}
			case "live/broadcastStatus": {
				User me = signedInUser(request);
				Ask ask = existingAsk(request.integerParameter("broadcastId", 0));
				Recommendation last = null;
				for (Recommendation recommendation : store.recommendationsOf(ask.id)) {
					// The last recommendation, in recommendationsOf order, whose id is above
					// lastResponseId; none gives FAILED.
					if (recommendation.id > request.integerParameter("lastResponseId", 0)) {
						last = recommendation;
					}
				}
				if (last == null) {
					throw new Failure("FAILED", "No new recommendations");
				}
				return ok(store.recommendationView(last, me, false));
			}
			case "live/clusteredResponses": {
				User me = signedInUser(request);
				Ask ask = existingAsk(request.integerParameter("broadcastId", 0));
				Map<Integer, List<Recommendation>> byBusiness = new LinkedHashMap<>();
				for (Recommendation recommendation : store.recommendationsOf(ask.id)) {
					// Groups recommendations by business in the order first seen; each group's
					// view is that of its first recommendation plus all recommenders.
					byBusiness.computeIfAbsent(recommendation.business, key -> new ArrayList<>()).add(recommendation);
				}
				List<JsonObject> out = new ArrayList<>();
				for (List<Recommendation> list : byBusiness.values()) {
					JsonObject view = store.recommendationView(list.get(0), me, false);
					List<JsonObject> recommenders = new ArrayList<>();
					for (Recommendation recommendation : list) {
						recommenders.add(store.userView(store.users.get(recommendation.user), me, true));
					}
					put(view, "userFriendBroadcastsUsers", recommenders);
					out.add(view);
				}
				// Sorted by recommendationsCount * 100 + thumbsUpCount, highest first; e.g. 2
				// recommendations with 1 thumb up (201) come before 1 with 50 (150).
				out.sort((left, right) -> integer(right, "recommendationsCount", 0) * 100 + integer(right, "thumbsUpCount", 0)
						- integer(left, "recommendationsCount", 0) * 100 - integer(left, "thumbsUpCount", 0));
				return ok(out);
			}
			case "live/clusteredComments": {
				User me = signedInUser(request);
				List<JsonObject> out = new ArrayList<>();
				for (JsonElement element : bodyArray(request)) {
					JsonObject item = element.getAsJsonObject();
					Ask ask = existingAsk(integer(item, "broadcastId", request.integerParameter("broadcastId", 0)));
					int business = integer(item, "serviceProviderIdChosen", 0);
					int size = integer(item, "userFriendBroadcastsSize", 0);
					// When the item has no userFriendBroadcastsSize, from and size come from the
					// query parameters (size defaulting to 15); otherwise both come from the item.
					int from = size == 0 ? request.integerParameter("from", 0) : integer(item, "userFriendBroadcastsFrom", 0);
					if (size == 0) {
						size = request.integerParameter("size", 15);
					}
					List<Object[]> list = new ArrayList<>();
					// The thread is the recommendations of the business that carry a message plus
					// the ask comments on it, oldest first.
					for (Recommendation recommendation : store.recommendationsOf(ask.id)) {
						if (recommendation.business == business && recommendation.message != null) {
							list.add(new Object[]{recommendation.time, recommendation.id, recommendation.user, recommendation.message});
						}
					}
					for (AskComment comment : store.askComments) {
						if (comment.ask == ask.id && comment.business == business) {
							list.add(new Object[]{comment.time, comment.id, comment.user, comment.text});
						}
					}
					list.sort((left, right) -> Long.compare((Long) left[0], (Long) right[0]));
					List<JsonObject> thread = new ArrayList<>();
					for (Object[] entry : page(list, from, size)) {
						JsonObject writer = store.userView(store.users.get((Integer) entry[2]), me, true);
						thread.add(json("userFriendBroadcastsId", entry[1], "broadcastId", ask.id, "serviceProviderIdChosen", business,
								"userFriendBroadcastsUser", writer, "user", writer, "userFriendBroadcastsMessage", entry[3], "userFriendBroadcastsCreatedAt", entry[0],
								"serviceProviderChosen", store.businessView(existingBusiness(business), me)));
					}
					out.add(json("broadcastId", ask.id, "serviceProviderIdChosen", business, "userFriendBroadcastsUserFriendBroadcastses", thread));
				}
				return ok(out);
			}
			case "live/serviceProviderFriends": {
				User me = signedInUser(request);
				Business business = existingBusiness(request.integerParameter("serviceProviderId", 0));
				List<JsonObject> out = new ArrayList<>();
				// With a broadcastId, the recommenders of this business on that ask; otherwise the
				// caller's friends who favourite it.
				if (request.integerParameter("broadcastId", 0) != 0) {
					for (Recommendation recommendation : store.recommendationsOf(existingAsk(request.integerParameter("broadcastId", 0)).id)) {
						if (recommendation.business == business.id) {
							JsonObject recommender = store.userView(store.users.get(recommendation.user), me, false);
							out.add(json("user", recommender, "userFriendBroadcastsUser", recommender, "userFriendBroadcastsId", recommendation.id,
									"broadcastId", recommendation.ask, "serviceProviderIdChosen", business.id));
						}
					}
				} else {
					for (User friend : store.friendsWhoFavorite(me, business.id)) {
						out.add(json("user", store.userView(friend, me, false), "serviceProviderIdChosen", business.id));
					}
				}
				return ok(out);
			}

			// H. notifications
			case "notifications/incoming": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				List<Ask> list = new ArrayList<>();
				for (Ask ask : store.asks.values()) {
					// Asks naming the caller as a recipient, newest first; answered is true once
					// the caller has recommended anything on the ask.
					if (ask.recipients.contains(me.id)) {
						list.add(ask);
					}
				}
				list.sort((left, right) -> Long.compare(right.time, left.time));
				List<JsonObject> out = new ArrayList<>();
				for (Ask ask : page(list, integer(body, "notificationFrom", 0), integer(body, "notificationSize", 20))) {
					User asker = store.users.get(ask.user);
					boolean answered = false;
					for (Recommendation recommendation : store.recommendationsOf(ask.id)) {
						if (recommendation.user == me.id) {
							answered = true;
						}
					}
					// The text uses the note, else the category name, else "a recommendation".
					String what = ask.note != null ? ask.note : ask.category != null ? store.categories.get(ask.category).name : "a recommendation";
					out.add(json("notificationId", ask.id, "notificationType", "Broadcast", "notificationCreatedAt", ask.time,
							"notificationMessage", asker.firstName + " asks: " + what, "notificationReverseMessage", "You asked: " + what,
							"notificationPersonalTitle", asker.firstName + " " + asker.lastName, "notificationUser", store.userView(asker, me, true),
							"notificationUserId", asker.id, "broadcastId", ask.id, "userId", asker.id, "user", store.userView(asker, me, true),
							"broadcast", store.askView(ask, me, false), "userFriendBroadcastsAnswered", answered));
				}
				return ok(out);
			}
			case "notifications/outgoing": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				List<Ask> list = new ArrayList<>();
				for (Ask ask : store.asks.values()) {
					// The caller's own asks, newest first, paged by notificationFrom and
					// notificationSize.
					if (ask.user == me.id) {
						list.add(ask);
					}
				}
				list.sort((left, right) -> Long.compare(right.time, left.time));
				List<JsonObject> out = new ArrayList<>();
				for (Ask ask : page(list, integer(body, "notificationFrom", 0), integer(body, "notificationSize", 20))) {
					out.add(store.askView(ask, me, true));
				}
				return ok(out);
			}

			// I. gamification, cash, external references
			case "gamification/ranks": {
				List<JsonObject> out = new ArrayList<>();
				for (JsonObject rank : store.ranks) {
					// A missing or negative level parameter lists all ranks; otherwise only the
					// matching one, and an empty result fails.
					if (request.integerParameter("level", -1) < 0 || request.integerParameter("level", -1) == integer(rank, "level", 0)) {
						out.add(json("gamificationRankLevel", integer(rank, "level", 0), "gamificationRankName", string(rank, "name"),
								"gamificationRankPoints", number(rank, "points", 0),
								"gamificationRankBadge", request.apiUrl + "photo/redirectToPhoto?photoId=rank-" + string(rank, "level") + "&photoType=Small"));
					}
				}
				if (out.isEmpty()) {
					throw new Failure("FAILED", "No rank " + request.parameter("level"));
				}
				return ok(out);
			}
			case "gamification/leaderboard": {
				User me = signedInUser(request);
				List<User> list = new ArrayList<>();
				for (User user : store.users.values()) {
					if (user.authorized) {
						list.add(user);
					}
				}
				// Authorized users by store.points, highest first.
				list.sort((left, right) -> Double.compare(store.points(right), store.points(left)));
				List<JsonObject> out = new ArrayList<>();
				int from = request.integerParameter("from", 0);
				// The rank written into each view counts from the from parameter itself; e.g.
				// from=20 gives 20, 21 and so on.
				int position = from;
				for (User user : page(list, from, request.integerParameter("size", 20))) {
					JsonObject view = store.userView(user, me, false);
					put(view.getAsJsonObject("userGamification"), "leaderboardRank", position++);
					out.add(view);
				}
				return ok(out);
			}
			case "externalReferences/user": {
				User me = signedInUser(request);
				List<JsonObject> out = new ArrayList<>();
				for (Reference reference : me.references) {
					out.add(json("userId", me.id, "externalReferenceId", reference.id, "externalReference", store.referenceView(reference)));
				}
				return ok(out);
			}
			case "externalReferences/add": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				String source = string(object(body, "externalReferenceExternalReferenceSource"), "externalReferenceSourceName");
				String id = string(body, "externalReferenceExternalId");
				// The literal text "null" counts as a missing id, like null or blank.
				if (source == null || id == null || id.isBlank() || "null".equals(id)) {
					throw new Failure("FAILED", "The account reference is incomplete");
				}
				store.addReference(me, source, id, string(object(body, "externalReferenceUserExternalReferences"), "userExternalReferencesToken"), now);
				return result("SUCCESS", source + " account connected", null);
			}
			case "payments/withdraw": {
				User me = signedInUser(request);
				double amount = number(bodyObject(request), "userPaymentsAmount", 0);
				double balance = store.balance(me);
				double minimum = number(store.config, "applicationConfigMinimumWithdrawAmount", 0);
				Reference paypal = null;
				// The last connected account whose source is paypal, ignoring case, receives the
				// payment.
				for (Reference reference : me.references) {
					if (reference.source.equalsIgnoreCase("paypal")) {
						paypal = reference;
					}
				}
				if (paypal == null) {
					throw new Failure("FAILED", "Connect a PayPal account first");
				}
				// The amount must reach the configured minimum and be above 0, and may exceed the
				// balance by at most 0.001 so that an amount equal to the balance passes despite
				// rounding. E.g. minimum 10, balance 12.5: 10 and 12.5 pass, 12.51 fails.
				if (amount < minimum || amount <= 0) {
					throw new Failure("FAILED", "The minimum withdrawal is $" + (int) minimum);
				}
				if (amount > balance + 0.001) {
					throw new Failure("FAILED", "Your balance is $" + balance);
				}
				Payment payment = new Payment();
				payment.user = me.id;
				payment.amount = amount;
				payment.time = now;
				// The payment and its UserPayments event are recorded; the balance itself is left
				// to store.balance.
				store.payments.add(payment);
				store.addEvent("UserPayments", me.id, me.id, now, request.agent).amount = amount;
				return result("SUCCESS", "$" + amount + " sent to " + paypal.externalId, null);
			}

			// J. polls
			case "polls/get": {
				User me = signedInUser(request);
				List<JsonObject> out = new ArrayList<>();
				for (JsonElement element : bodyArray(request)) {
					// Poll ids are strings; unknown ones are skipped.
					Poll poll = store.polls.get(string(element.getAsJsonObject(), "pollId"));
					if (poll != null) {
						out.add(store.pollView(poll, me));
					}
				}
				return ok(out);
			}
			case "polls/answer": {
				User me = signedInUser(request);
				JsonObject body = bodyObject(request);
				Poll poll = store.polls.get(string(body, "pollId"));
				int answer = integer(object(body, "userPollAnswer"), "answerId", 0);
				// Checks in order: the poll exists, has not ended, the answer is numbered from 1
				// to the answer count (e.g. 1 to 3 for three answers), and the caller has not
				// voted; a vote cannot be changed.
				if (poll == null) {
					throw new Failure("FAILED", "No poll " + string(body, "pollId"));
				}
				if (poll.end < now) {
					throw new Failure("FAILED", "This poll is closed");
				}
				if (answer < 1 || answer > poll.answers.size()) {
					throw new Failure("FAILED", "No answer " + answer);
				}
				if (poll.votes.containsKey(me.id)) {
					throw new Failure("FAILED", "You already answered");
				}
				poll.votes.put(me.id, answer);
				return ok(null);
			}

			// K. configuration
			case "applicationConfig":
			case "applicationConfig/location": {
				JsonObject config = json();
				// Only config keys starting with applicationConfig are copied; the Facebook and
				// Foursquare tokens and this request's apiUrl as endpoint are added.
				for (Map.Entry<String, JsonElement> entry : store.config.entrySet()) {
					if (entry.getKey().startsWith("applicationConfig")) {
						config.add(entry.getKey(), entry.getValue());
					}
				}
				List<JsonObject> references = new ArrayList<>();
				for (String[] network : new String[][]{{"Facebook", "facebookToken"}, {"Foursquare", "foursquareToken"}}) {
					references.add(json("serviceProviderExternalReferencesToken", string(store.config, network[1]), "serviceProviderExternalReferencesExternalReference",
							json("externalReferenceExternalReferenceSource", json("externalReferenceSourceName", network[0]))));
				}
				put(config, "applicationConfigServiceProviderExternalReferences", references);
				put(config, "applicationConfigEndpoint", request.apiUrl);
				if (request.path.endsWith("location")) {
					double latitude = request.numberParameter("latitude", 0);
					double longitude = request.numberParameter("longitude", 0);
					JsonObject city = store.nearestPlace(latitude, longitude, true);
					// The location variant needs a city from store.nearestPlace within 60 of the
					// given point by Store.distance, and adds its location view and a city photo
					// URL.
					if (city == null || Store.distance(latitude, longitude, number(city, "lat", 0), number(city, "lng", 0)) > 60) {
						throw new Failure("FAILED", "Fenrolia is not in this area yet");
					}
					JsonObject location = store.locationView(latitude, longitude);
					put(config, "applicationConfigLocation", location);
					put(config, "applicationConfigPhotos", List.of(json("photoFileUrl",
							request.apiUrl + "photo/redirectToPhoto?photoId=city-" + string(city, "id") + "&photoType=Original")));
				}
				return ok(config);
			}
			default:
				// Any path not listed is a FAILED reply naming the method and path.
				throw new Failure("FAILED", "Unknown request " + method + " " + request.path);
		}
	}

	// ---- accounts

	private User userByPhone(int countryCode, String number) {
		String key = phoneKey(countryCode, number);
		// A linear scan comparing normalised keys, so "0123 456" and "123456" with one country
		// code match; unauthorized users are found too.
		for (User user : store.users.values()) {
			if (phoneKey(user.countryCode, user.phone).equals(key)) {
				return user;
			}
		}
		return null;
	}

	private String sendPin(User user) {
		Pin pin = new Pin();
		// A fresh four-digit code, zero-padded (e.g. 42 becomes "0042"), replaces any earlier one
		// for the phone and starts the 30-minute window authorize checks; the code is printed to
		// standard output and the sentence returned becomes the reply message.
		pin.code = String.format("%04d", new Random().nextInt(10000));
		pin.time = System.currentTimeMillis();
		store.pins.put(phoneKey(user.countryCode, user.phone), pin);
		System.out.println("[Fenrolia stand-in server] PIN code for +" + user.countryCode + " " + user.phone + ": " + pin.code);
		return "A PIN code was sent to +" + user.countryCode + " " + user.phone;
	}

	private Object[] register(FenroliaServer.Request request) {
		// Any known token will do, anonymous or not.
		if (request.token == null || !store.tokens.containsKey(request.token)) {
			return result("USER_REGISTRATION_FAILED", "Get an anonymous token first", null);
		}
		JsonObject body = bodyObject(request);
		JsonObject phone = object(body, "userPhoneNumber");
		int countryCode = integer(phone, "phoneNumberCountryCode", 0);
		String number = string(phone, "phoneNumberNumber") == null ? "" : string(phone, "phoneNumberNumber").replaceAll("\\D", "");
		// The number needs at least 6 digits after non-digits are stripped, and the country code
		// must be positive.
		if (countryCode <= 0 || number.length() < 6) {
			return result("USER_REGISTRATION_FAILED", "Invalid phone number", null);
		}
		User user = userByPhone(countryCode, number);
		// A known phone number only gets a new PIN, reported as NEW_PIN_CODE_SENT, and its names
		// and referral code are ignored.
		boolean added = user == null;
		if (added) {
			String firstName = string(body, "userFirstName");
			String lastName = string(body, "userLastName");
			if (firstName == null || firstName.isBlank()) {
				return result("USER_REGISTRATION_FAILED", "Enter your first name", null);
			}
			String code = string(object(object(body, "userUserRefferalCode"), "userRefferalCode"), "userRefferalCodeId");
			User referrer = null;
			// A referral code given must match some user's code, ignoring case and surrounding
			// spaces.
			if (code != null && !code.isBlank()) {
				for (User existing : store.users.values()) {
					if (existing.referralCode.equalsIgnoreCase(code.trim())) {
						referrer = existing;
					}
				}
				if (referrer == null) {
					return result("USER_REGISTRATION_FAILED", "Unknown invitation code " + code, null);
				}
			}
			user = new User();
			// Users count from their own counter, lastUserId, apart from other records.
			user.id = ++store.lastUserId;
			user.countryCode = countryCode;
			user.phone = number;
			user.firstName = firstName.trim();
			user.lastName = lastName == null ? "" : lastName.trim();
			user.joinedAt = System.currentTimeMillis();
			user.referredBy = referrer == null ? null : referrer.id;
			user.referralCode = store.referralCode(user);
			City city = store.cities.values().iterator().next(); // the first city, until the user shares a location
			user.city = city.name;
			user.latitude = city.latitude;
			user.longitude = city.longitude;
			// The new user is stored unauthorized, so existingUser and the leaderboard ignore them
			// until authorize accepts the PIN.
			store.users.put(user.id, user);
		}
		// References sent are added for new and existing users alike.
		for (JsonElement element : array(body, "userExternalReferences")) {
			JsonObject reference = element.getAsJsonObject();
			String source = string(object(reference, "externalReferenceExternalReferenceSource"), "externalReferenceSourceName");
			if (source != null && string(reference, "externalReferenceExternalId") != null) {
				store.addReference(user, source, string(reference, "externalReferenceExternalId"),
						string(object(reference, "externalReferenceUserExternalReferences"), "userExternalReferencesToken"), System.currentTimeMillis());
			}
		}
		return result(added ? "USER_ADDED" : "NEW_PIN_CODE_SENT", sendPin(user), null);
	}

	private Object[] authorize(FenroliaServer.Request request, Map<String, String> headers) {
		if (request.token == null || !store.tokens.containsKey(request.token)) {
			throw new Failure("BAD_TOKEN", "Get an anonymous token first");
		}
		JsonObject body = bodyObject(request);
		JsonObject phone = object(body, "userPhoneNumber");
		User user = userByPhone(integer(phone, "phoneNumberCountryCode", 0), string(phone, "phoneNumberNumber"));
		if (user == null) {
			throw new Failure("USER_DOESNT_EXIST", "No account for this phone number");
		}
		Pin pin = store.pins.get(phoneKey(user.countryCode, user.phone));
		// A PIN is valid for 30 minutes (1,800,000 ms) from sendPin.
		if (pin == null || System.currentTimeMillis() - pin.time > 30 * 60_000L) {
			throw new Failure("NO_RECENT_PIN_CODE_EXIST", "Ask for a new code");
		}
		String given = null;
		// Only the last code in userPinCodes is compared, after trimming.
		for (JsonElement element : array(body, "userPinCodes")) {
			given = string(element.getAsJsonObject(), "pinCodeNumber");
		}
		if (given == null || !given.trim().equals(pin.code)) {
			throw new Failure("BAD_PIN_CODE_FOR_USER", "Wrong code");
		}
		// The PIN is used up on success, so it cannot authorize twice.
		store.pins.remove(phoneKey(user.countryCode, user.phone));
		long now = System.currentTimeMillis();
		// Only the first successful authorize marks the user and records the two referral events,
		// one for each side.
		if (!user.authorized) {
			user.authorized = true;
			if (user.referredBy != null) {
				store.addEvent("UserRegisteredWithRefferalCode", user.id, user.id, now, request.agent).otherUser = user.referredBy;
				store.addEvent("UserRefferalCodeUsedOnRegistration", user.referredBy, user.id, now, request.agent).otherUser = user.id;
			}
		}
		// A new user token is sent in the token header and the user's own view is the payload.
		headers.put("Fenrolia-Token", issueToken(user.id));
		return result("USER_AUTHORIZED", "Welcome, " + user.firstName, store.userView(user, user, false));
	}

	private Object[] changeFollowing(FenroliaServer.Request request, long now) {
		User me = signedInUser(request);
		List<JsonObject> out = new ArrayList<>();
		// Each body item is applied in turn; the target is userIdFriend, or userId when
		// userIdFriend is 0 or the caller's own id, and the reply is the view of each user
		// touched.
		for (JsonElement element : bodyArray(request)) {
			JsonObject item = element.getAsJsonObject();
			int userId = integer(item, "userId", 0);
			int friendId = integer(item, "userIdFriend", 0);
			switch (request.path) {
				case "userFriends/follow": {
					User followed = existingUser(friendId == 0 || friendId == me.id ? userId : friendId);
					if (followed.id == me.id) {
						throw new Failure("FAILED", "You cannot follow yourself");
					}
					Follow follow = store.findFollow(me.id, followed.id);
					// An approved follow or a pending request is reported again and left alone; a
					// refused or otherwise stale record is replaced by a fresh one.
					if (follow != null && (Boolean.TRUE.equals(follow.approved) || (follow.request && follow.approved == null))) {
						out.add(store.userView(followed, me, false));
						break;
					}
					if (follow != null) {
						store.follows.remove(follow);
					}
					follow = store.findOrAddFollow(me.id, followed.id);
					follow.time = now;
					// A private profile gets a request, with approved left null, and sent and
					// received events; a public one is approved at once with NewFollowing and
					// NewFollower events.
					if (followed.privateProfile) {
						follow.request = true;
						store.addEvent("FollowingRequestSent", me.id, me.id, now, request.agent).follow = follow;
						Event received = store.addEvent("FollowingRequestReceived", followed.id, me.id, now, request.agent);
						received.follow = follow;
						received.otherUser = me.id;
					} else {
						follow.approved = true;
						store.addEvent("NewFollowing", me.id, me.id, now, request.agent).follow = follow;
						Event received = store.addEvent("NewFollower", followed.id, me.id, now, request.agent);
						received.follow = follow;
						received.otherUser = me.id;
					}
					out.add(store.userView(followed, me, false));
					break;
				}
				case "userFriends/unfollow": {
					User followed = existingUser(friendId == 0 || friendId == me.id ? userId : friendId);
					Follow follow = store.findFollow(me.id, followed.id);
					if (follow == null) {
						throw new Failure("FAILED", "You do not follow " + followed.firstName);
					}
					// A pending request is marked refused before the record is dropped; events
					// still holding the object see that state.
					if (follow.approved == null) {
						follow.approved = false;
					}
					store.follows.remove(follow);
					out.add(store.userView(followed, me, false));
					break;
				}
				case "userFriends/respond": {
					// One meaning, as the follow record: userId is the requester, userIdFriend the one who answers.
					Follow follow = friendId == me.id ? store.findFollow(userId, me.id) : null;
					if (follow == null || !follow.request || follow.approved != null) {
						throw new Failure("FAILED", "No follow request to answer");
					}
					// Approval comes from userFriendsApprovedEnabled; an approval records follower
					// and following events, a refusal removes the record.
					follow.approved = isTrue(item, "userFriendsApprovedEnabled");
					follow.time = now;
					if (follow.approved) {
						Event received = store.addEvent("NewFollower", me.id, follow.from, now, request.agent);
						received.follow = follow;
						received.otherUser = follow.from;
						store.addEvent("NewFollowing", follow.from, follow.from, now, request.agent).follow = follow;
					} else {
						store.follows.remove(follow);
					}
					out.add(store.userView(store.users.get(follow.from), me, false));
					break;
				}
				default: { // notificationSettings
					User followed = existingUser(friendId == 0 || friendId == me.id ? userId : friendId);
					Follow follow = store.findFollow(me.id, followed.id);
					// Notification settings need an approved follow.
					if (follow == null || !Boolean.TRUE.equals(follow.approved)) {
						throw new Failure("FAILED", "You do not follow " + followed.firstName);
					}
					follow.notify = isTrue(item, "userNotificationSettingsNotificationEnabled");
					out.add(store.userView(followed, me, false));
				}
			}
		}
		return ok(out);
	}

	// ---- search

	static class Query {
		String term;
		String city;
		int from;
		int size;
		double latitude;
		double longitude;
		double radius;
		boolean byDistance;
		boolean openNow;
		List<int[]> categories = new ArrayList<>();
	}

	private Query readQuery(JsonObject body) {
		Query query = new Query();
		query.term = string(body, "searchQueryTerm");
		query.city = string(body, "searchQuerySimpleLocation");
		query.from = integer(body, "searchQueryFrom", 0);
		query.size = integer(body, "searchQuerySize", 20);
		// A size of 0 or less falls back to 20.
		if (query.size <= 0) {
			query.size = 20;
		}
		query.latitude = number(body, "searchQueryLatitude", 0);
		query.longitude = number(body, "searchQueryLongitude", 0);
		query.radius = number(body, "searchQueryRadius", 0) * MILE; // the app counts miles (MapSortFragment)
		query.byDistance = isTrue(body, "searchQuerySortOnlyByLocation");
		query.openNow = isTrue(body, "openNow");
		// The single heading and each heading of the list add one filter each.
		int[] filter = categoryFilter(object(body, "searchQueryCategoryHeading"));
		if (filter != null) {
			query.categories.add(filter);
		}
		for (JsonElement element : array(body, "searchQueryCategoryHeadings")) {
			if (element.isJsonObject()) {
				int[] headingFilter = categoryFilter(element.getAsJsonObject());
				if (headingFilter != null) {
					query.categories.add(headingFilter);
				}
			}
		}
		return query;
	}

	/** Category ids of a heading (level ids, level objects or the heading id); null for no filter. */
	private int[] categoryFilter(JsonObject heading) {
		if (heading == null) {
			return null;
		}
		int[] filter = {integer(heading, "categoryHeadingFirstLevelId", 0), integer(heading, "categoryHeadingSecondLevelId", 0),
				integer(heading, "categoryHeadingThirdLevelId", 0)};
		// Each level falls back to its nested level object; only when all three are still 0 does a
		// known heading id become a path through store.categoryPath. E.g. {categoryHeadingId: 12}
		// with no level ids gives categoryPath(12).
		if (filter[0] == 0) {
			filter[0] = integer(object(heading, "categoryFirstLevel"), "categoryFirstLevelId", 0);
		}
		if (filter[1] == 0) {
			filter[1] = integer(object(heading, "categorySecondLevel"), "categorySecondLevelId", 0);
		}
		if (filter[2] == 0) {
			filter[2] = integer(object(heading, "categoryThirdLevel"), "categoryThirdLevelId", 0);
		}
		if (filter[0] == 0 && filter[1] == 0 && filter[2] == 0 && store.categories.containsKey(integer(heading, "categoryHeadingId", 0))) {
			filter = store.categoryPath(integer(heading, "categoryHeadingId", 0));
		}
		return filter[0] == 0 && filter[1] == 0 && filter[2] == 0 ? null : filter;
	}

	private Integer categoryOf(JsonObject body) {
		int[] filter = categoryFilter(object(body, "broadcastCategoryHeading"));
		if (filter == null) {
			filter = new int[]{integer(body, "categoryFirstLevelId", 0), integer(body, "categorySecondLevelId", 0), integer(body, "categoryThirdLevelId", 0)};
		}
		// The deepest known level wins: third, then second, then first, skipping ids not in
		// store.categories. E.g. levels (3, 9, 0) with 9 known give 9.
		for (int k = 2; k >= 0; k--) {
			if (filter[k] != 0 && store.categories.containsKey(filter[k])) {
				return filter[k];
			}
		}
		return null;
	}

	private Integer categoryByText(String text) {
		if (text == null) {
			return null;
		}
		Integer best = null;
		for (Category category : store.categories.values()) {
			// The deepest category whose name appears in the text, ignoring case; on equal levels
			// the first found in store.categories' order stays. A text holding a first-level and a
			// second-level name gives the second-level one.
			if (text.toLowerCase().contains(category.name.toLowerCase()) && (best == null || category.level > store.categories.get(best).level)) {
				best = category.id;
			}
		}
		return best;
	}

	private int businessCountIn(int categoryId) {
		int count = 0;
		int[] path = store.categoryPath(categoryId);
		for (Business business : store.businesses.values()) {
			if (store.inCategory(business, path)) {
				count++;
			}
		}
		return count;
	}

	private static boolean isNear(Query query, double latitude, double longitude) {
		// True when the query has no location (0,0) or no radius, or when the point lies within
		// the radius.
		return (query.latitude == 0 && query.longitude == 0) || query.radius <= 0
				|| Store.distance(query.latitude, query.longitude, latitude, longitude) <= query.radius;
	}

	private void sortByDistance(List<Business> list, Query query) {
		if (query.latitude == 0 && query.longitude == 0) {
			return;
		}
		list.sort(Comparator.comparingDouble(business -> Store.distance(query.latitude, query.longitude, number(business.seed, "lat", 0),
				number(business.seed, "lng", 0))));
	}

	private static JsonObject searchResult(String type, JsonObject result, String term, Float score) {
		return json("searchResultType", type, "searchResultResult", result, "searchResultTerm", term, "searchResultScore", score);
	}

	private Object[] search(FenroliaServer.Request request, long now) {
		// One filter, score and sort path serves six request paths; favourites and recommended
		// need a signed-in user, the rest accept anyone.
		User me = request.path.startsWith("favorites") || request.path.equals("search/recommended") ? signedInUser(request) : viewer(request);
		Query query = readQuery(bodyObject(request));
		// Only the term search and a favourites search without categories filter on the term;
		// nearbyRestaurants adds the first first-level category as a filter.
		boolean byTerm = request.path.equals("search/serviceProvidersByTerm") || (request.path.equals("favorites/search") && query.categories.isEmpty());
		if (request.path.equals("search/nearbyRestaurants")) {
			query.categories.add(new int[]{store.firstLevelCategories.get(0).id, 0, 0});
		}
		// With a location and radius, distance decides; otherwise a non-blank city name must equal
		// the business's city, ignoring case.
		boolean geographic = !(query.latitude == 0 && query.longitude == 0) && query.radius > 0;
		List<Business> list = new ArrayList<>();
		for (Business business : store.businesses.values()) {
			if (request.path.startsWith("favorites") && !store.isFavorite(me, business.id)) {
				continue;
			}
			boolean inCategory = query.categories.isEmpty();
			for (int[] filter : query.categories) {
				// Filters are OR-ed: matching any one is enough, and no filter lets every business
				// in.
				inCategory |= store.inCategory(business, filter);
			}
			if (!inCategory || (byTerm && !store.matches(business, query.term)) || (query.openNow && !store.openNow(business))) {
				continue;
			}
			if (geographic ? !isNear(query, number(business.seed, "lat", 0), number(business.seed, "lng", 0))
					: query.city != null && !query.city.isBlank() && !query.city.equalsIgnoreCase(business.city.name)) {
				continue;
			}
			list.add(business);
		}
		Map<Integer, Double> score = new HashMap<>();
		for (Business business : list) {
			// Score is favourites + 3 per friend who favourites it + 4 per recommendation by
			// someone the viewer follows + 1 per other recommendation. E.g. 5 favourites, 1
			// friend, one followed and two other recommenders: 5 + 3 + 4 + 2 = 14.
			double businessScore = store.favoriteCount(business.id) + 3 * store.friendsWhoFavorite(me, business.id).size();
			for (Recommendation recommendation : store.recommendations) {
				if (recommendation.business == business.id) {
					businessScore += me != null && store.follows(me.id, recommendation.user) ? 4 : 1;
				}
			}
			score.put(business.id, businessScore);
		}
		boolean hasLocation = !(query.latitude == 0 && query.longitude == 0);
		// Without a location the tie-break is the business id instead of distance.
		Comparator<Business> byDistance = Comparator.comparingDouble(business -> hasLocation
				? Store.distance(query.latitude, query.longitude, number(business.seed, "lat", 0), number(business.seed, "lng", 0)) : business.id);
		boolean distanceOnly = query.byDistance || request.path.equals("search/nearby") || request.path.equals("search/nearbyRestaurants");
		Comparator<Business> byScore = Comparator.<Business>comparingDouble(business -> -score.get(business.id)).thenComparing(byDistance);
		if (byTerm) {
			// Term searches sort by match count first, then score highest first, then distance.
			byScore = Comparator.<Business>comparingInt(business -> -store.matchCount(business, query.term)).thenComparing(byScore);
		}
		// Distance alone decides only when asked for and a location is known.
		list.sort(distanceOnly && hasLocation ? byDistance : byScore);
		// The first page of a general or term search by a signed-in user is logged as a recent
		// search: the term, or the deepest level of the first filter and its name; blank terms are
		// not logged.
		if (me != null && query.from == 0 && (request.path.equals("search/serviceProviders") || request.path.equals("search/serviceProvidersByTerm"))) {
			Search search = new Search();
			search.user = me.id;
			search.time = now;
			if (byTerm) {
				search.term = query.term;
			} else if (!query.categories.isEmpty()) {
				int[] filter = query.categories.get(0);
				search.category = filter[2] != 0 ? filter[2] : filter[1] != 0 ? filter[1] : filter[0];
				search.term = store.categories.get(search.category).name;
			}
			if (search.term != null && !search.term.isBlank()) {
				store.searches.add(search);
			}
		}
		List<JsonObject> out = new ArrayList<>();
		for (Business business : page(list, query.from, query.size)) {
			out.add(searchResult("ServiceProvider", store.businessView(business, me), string(business.seed, "name"), (float) (double) score.get(business.id)));
		}
		return ok(out);
	}

	private Object[] recentSearches(User me) {
		List<JsonObject> out = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		// First up to five of the caller's own distinct terms, newest first, compared in
		// lowercase.
		for (int k = store.searches.size() - 1; k >= 0 && out.size() < 5; k--) {
			Search search = store.searches.get(k);
			if (search.user == me.id && seen.add(search.term.toLowerCase())) {
				out.add(searchQueryView(search.term, search.category, false));
			}
		}
		// Then up to five trending terms over all users: 1 per search, 2 per ask category, 1 per
		// category of a favourited business; a known category shows its own name.
		Map<String, Integer> count = new HashMap<>();
		Map<String, Integer> categoryOfTerm = new HashMap<>();
		for (Search search : store.searches) {
			count.merge(search.term.toLowerCase(), 1, Integer::sum);
			if (search.category != null) {
				categoryOfTerm.put(search.term.toLowerCase(), search.category);
			}
		}
		for (Ask ask : store.asks.values()) {
			if (ask.category != null) {
				String term = store.categories.get(ask.category).name.toLowerCase();
				count.merge(term, 2, Integer::sum);
				categoryOfTerm.put(term, ask.category);
			}
		}
		for (Favorite favorite : store.favorites) {
			for (int category : store.businesses.get(favorite.business).categories) {
				String term = store.categories.get(category).name.toLowerCase();
				count.merge(term, 1, Integer::sum);
				categoryOfTerm.put(term, category);
			}
		}
		List<String> terms = new ArrayList<>(count.keySet());
		terms.sort((left, right) -> count.get(right) - count.get(left));
		int trending = 0;
		for (String term : terms) {
			// Terms the caller just listed are skipped and do not count toward the five.
			if (!seen.contains(term) && trending++ < 5) {
				out.add(searchQueryView(categoryOfTerm.containsKey(term) ? store.categories.get(categoryOfTerm.get(term)).name : term, categoryOfTerm.get(term), true));
			}
		}
		return ok(out);
	}

	private JsonObject searchQueryView(String term, Integer category, boolean trending) {
		return json("searchQueryTerm", term, "searchQueryCategoryHeading", category == null ? null : store.headingView(category), "searchQueryIsTrending", trending);
	}

	private JsonObject thankView(Thank thank, User me) {
		return json("broadcastId", thank.ask, "serviceProviderId", thank.business, "userId", thank.to, "userFriendBroadcastsId", thank.recommendation,
				"notificationCreatedAt", thank.time, "user", store.userView(store.users.get(thank.to), me, true),
				"serviceProvider", store.businessView(store.businesses.get(thank.business), me));
	}

	// ---- live feed: asks, friends' favourites, shoutouts and polls around a location, newest first

	private Object[] feed(FenroliaServer.Request request) {
		User me = signedInUser(request);
		Query query = readQuery(bodyObject(request));
		List<Object[]> list = new ArrayList<>();
		for (Ask ask : store.asks.values()) {
			// An ask is visible when public, when the caller is a recipient, or when it is for
			// friends and the caller follows the asker; the caller's own and disabled asks are
			// left out.
			boolean allowed = "Public".equals(ask.type) || ask.recipients.contains(me.id) || ("Friends".equals(ask.type) && store.follows(me.id, ask.user));
			if (ask.enabled && ask.user != me.id && allowed && isNear(query, ask.latitude, ask.longitude)) {
				list.add(new Object[]{ask.time, searchResult("Broadcast", store.askView(ask, me, false), ask.note, null)});
			}
		}
		Map<Integer, Favorite> latest = new LinkedHashMap<>();
		for (Favorite favorite : store.favorites) {
			// Only the latest discoverable favourite per business among people the caller follows
			// is kept.
			if (favorite.discoverable && store.follows(me.id, favorite.user)
					&& (!latest.containsKey(favorite.business) || latest.get(favorite.business).time < favorite.time)) {
				latest.put(favorite.business, favorite);
			}
		}
		for (Favorite favorite : latest.values()) {
			Business business = store.businesses.get(favorite.business);
			if (!isNear(query, number(business.seed, "lat", 0), number(business.seed, "lng", 0))) {
				continue;
			}
			boolean photo = false;
			for (Photo stored : store.photos.values()) {
				if (stored.business != null && stored.business == business.id) {
					photo = true;
				}
			}
			// The item type is ServiceProviderCachedPicture when the business has a stored photo,
			// else ServiceProviderFoursquareReference when its seed has fs, else ServiceProvider;
			// the favouriter's name is the term.
			String type = photo ? "ServiceProviderCachedPicture" : string(business.seed, "fs") != null ? "ServiceProviderFoursquareReference" : "ServiceProvider";
			User user = store.users.get(favorite.user);
			list.add(new Object[]{favorite.time, searchResult(type, store.businessView(business, me), user.firstName + " " + user.lastName, null)});
		}
		for (Shoutout shoutout : store.shoutouts.values()) {
			// Shoutouts from everyone, the caller included, and polls still open count when near.
			if (isNear(query, shoutout.latitude, shoutout.longitude)) {
				list.add(new Object[]{shoutout.time, searchResult("Shoutout", store.shoutoutView(shoutout, me), null, null)});
			}
		}
		for (Poll poll : store.polls.values()) {
			if (poll.end > System.currentTimeMillis() && isNear(query, poll.latitude, poll.longitude)) {
				list.add(new Object[]{poll.time, searchResult("Poll", store.pollView(poll, me), poll.question, null)});
			}
		}
		// All four kinds are merged newest first and paged by the query's from and size.
		list.sort((left, right) -> Long.compare((Long) right[0], (Long) left[0]));
		List<JsonObject> out = new ArrayList<>();
		for (Object[] item : page(list, query.from, query.size)) {
			out.add((JsonObject) item[1]);
		}
		return ok(out);
	}
}
