/*
 * Turns each app action into a CommRequest. Every public method fills in a body object or query
 * pairs and passes them through get, post, search or activityFeed to build. build sets the base
 * URL, HTTP method, JSON body, token header, reply class and operation code. Search and
 * activity-feed requests also get their own reply parser, and search requests carry their paging
 * offset as the tag. The class holds no state apart from two constants, and the token each request
 * needs always comes from the caller.
 */
package com.fenrolia.me.communication.network;

import android.location.Location;

import com.fenrolia.me.communication.Callbacks;
import com.fenrolia.me.communication.network.factories.JsonFactory;
import com.fenrolia.me.communication.network.factories.SearchCustomDeserializer;
import com.fenrolia.me.communication.network.factories.UserActivityCustomDeserializer;
import com.fenrolia.me.communication.network.items.ActivityServerResponse;
import com.fenrolia.me.communication.network.items.AddBroadcastServerResponse;
import com.fenrolia.me.communication.network.items.AddCommentServerResponse;
import com.fenrolia.me.communication.network.items.AppConfigServerResponse;
import com.fenrolia.me.communication.network.items.BaseFenroliaResponse;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.BroadcastFriendsServerResponse;
import com.fenrolia.me.communication.network.items.BroadcastNotification;
import com.fenrolia.me.communication.network.items.BroadcastNotificationResponse;
import com.fenrolia.me.communication.network.items.BroadcastResponseNotification;
import com.fenrolia.me.communication.network.items.BroadcastServerResponse;
import com.fenrolia.me.communication.network.items.DeviceServerResponse;
import com.fenrolia.me.communication.network.items.DirectionsServerResponse;
import com.fenrolia.me.communication.network.items.ExternalReferencesServerResponse;
import com.fenrolia.me.communication.network.items.FacebookBusinessDetailsObject;
import com.fenrolia.me.communication.network.items.FirstLevelCatServerResponse;
import com.fenrolia.me.communication.network.items.FoursquareBusinessDetailsObject;
import com.fenrolia.me.communication.network.items.GamificationServerResponse;
import com.fenrolia.me.communication.network.items.GetPollsServerResponse;
import com.fenrolia.me.communication.network.items.LiveBroadcastStatusServerResponse;
import com.fenrolia.me.communication.network.items.NotificationsResponse;
import com.fenrolia.me.communication.network.items.OpeningHoursServerResponse;
import com.fenrolia.me.communication.network.items.RecentSearchesResponse;
import com.fenrolia.me.communication.network.items.ReferralCodeServerResponse;
import com.fenrolia.me.communication.network.items.RegisterServerResponse;
import com.fenrolia.me.communication.network.items.RemoveCommentServerResponse;
import com.fenrolia.me.communication.network.items.SearchServerResponse;
import com.fenrolia.me.communication.network.items.SecondLevelCatServerResponse;
import com.fenrolia.me.communication.network.items.ServiceProviderAdditionalInfoServerResponse;
import com.fenrolia.me.communication.network.items.ServiceProviderCommentsServerResponse;
import com.fenrolia.me.communication.network.items.ServiceProviderPhotosServerResponse;
import com.fenrolia.me.communication.network.items.ServiceProviderServerResponse;
import com.fenrolia.me.communication.network.items.ServiceProvidersServerResponse;
import com.fenrolia.me.communication.network.items.ShoutoutServerResponse;
import com.fenrolia.me.communication.network.items.SponsoredReplyServerResponse;
import com.fenrolia.me.communication.network.items.SyncServerResponse;
import com.fenrolia.me.communication.network.items.ThankResponse;
import com.fenrolia.me.communication.network.items.ThankedAskResponsesResponse;
import com.fenrolia.me.communication.network.items.ThirdLevelCatServerResponse;
import com.fenrolia.me.communication.network.items.TrendingAsksResponse;
import com.fenrolia.me.communication.network.items.UserActivityServerResponse;
import com.fenrolia.me.communication.network.items.UserExternalReferencesServerResponse;
import com.fenrolia.me.communication.network.items.UserFriendsServerResponse;
import com.fenrolia.me.communication.network.items.enums.PhoneNumberType;
import com.fenrolia.me.communication.network.items.outgoing.ActivityJson;
import com.fenrolia.me.communication.network.items.outgoing.BroadcastFriendsJson;
import com.fenrolia.me.communication.network.items.outgoing.Device;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceJson;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceSourceJson;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceUserExternalReferences;
import com.fenrolia.me.communication.network.items.outgoing.NotificationsJson;
import com.fenrolia.me.communication.network.items.outgoing.RegisterUserJson;
import com.fenrolia.me.communication.network.items.outgoing.SearchQuery;
import com.fenrolia.me.communication.network.items.outgoing.UserActivityJson;
import com.fenrolia.me.communication.network.items.outgoing.UserPayments;
import com.fenrolia.me.communication.network.items.server.Advertisement;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.communication.network.items.server.Comment;
import com.fenrolia.me.communication.network.items.server.PhoneNumber;
import com.fenrolia.me.communication.network.items.server.PinCode;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.communication.network.items.server.polls.Poll;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.items.ContactsList;
import com.fenrolia.me.logic.items.ProviderIdItem;
import com.fenrolia.me.logic.items.ProvidersList;
import com.fenrolia.me.logic.items.SerializableTriplet;
import com.fenrolia.me.logic.items.googlelocation.GoogleLocationAutocomplete;
import com.fenrolia.me.logic.items.googlelocation.GoogleLocationCoordinate;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Builds every request the logic classes send. The app's own backend is reached at
 * Consts.BASE_URL with the user token in the "Fenrolia-Token" header; the outside services
 * (Facebook, Foursquare, Google) get their own base URL and no token header. Each request names
 * the class its reply is parsed into, since a request without one is reported as an error.
 */
public final class NetworkRequestFactory {

    /**
     * The header that build puts the caller's token under. Outside-service requests pass a null
     * token, so they never send it.
     */
    private static final String TOKEN_HEADER = "Fenrolia-Token";

    /**
     * The Foursquare API version date sent with every Foursquare request.
     */
    private static final String FOURSQUARE_VERSION = "20160101";

    /**
     * Only static builders live here, so the constructor is private and no instance is made.
     */
    private NetworkRequestFactory() {
    }

    // -----------------------------------------------------------------------
    // helpers
    // -----------------------------------------------------------------------

    /**
     * A POST or PUT without a body would go out as a GET, so it gets "{}". A String body is sent
     * as it is, any other object as its JSON. A null token sends no token header. params holds
     * query keys and values in pairs; a null value leaves its key out.
     */
    private static CommRequest build(String baseUrl, String path, Callbacks target, int method, Object body, String token,
                                     Class<?> targetClass, int oper, String... params) {
        // The body is chosen in three steps. A null body becomes "{}" for POST and PUT and stays
        // null for GET, DELETE and multipart. A String, such as a prebuilt JSON, is passed through
        // untouched. Anything else goes through JsonFactory. For example,
        // disableBroadcastsRequest's null body goes out as "{}", while removeAskRequest's DELETE
        // sends no body at all.
        String json = body == null ? (method == CommRequest.HTTP_POST || method == CommRequest.HTTP_PUT ? "{}" : null)
                : body instanceof String ? (String) body : JsonFactory.toJson(body);
        CommRequest request = new CommRequest(path, target, method, json, oper);
        request.setBaseUrl(baseUrl);
        // anonymousAuthTokenRequest and every outside-service builder pass a null token here.
        request.AddHeader(TOKEN_HEADER, token);
        request.setTargetClass(targetClass);
        // params must hold an even count: each pass reads a key at i and its value at i + 1, so an
        // odd count reads past the end of the array. With "userId", "42" the loop runs once (i =
        // 0); with three pairs it runs for i = 0, 2 and 4.
        for (int i = 0; i < params.length; i += 2) {
            request.AddParam(params[i], params[i + 1]);
        }
        return request;
    }

    /**
     * A GET on the app's backend with no body, so the query pairs are the only input sent.
     */
    private static CommRequest get(String path, Callbacks target, String token, Class<?> targetClass, int oper, String... params) {
        return build(Consts.BASE_URL, path, target, CommRequest.HTTP_GET, null, token, targetClass, oper, params);
    }

    /**
     * A POST on the app's backend; a null body still goes out as "{}".
     */
    private static CommRequest post(String path, Callbacks target, Object body, String token, Class<?> targetClass, int oper, String... params) {
        return build(Consts.BASE_URL, path, target, CommRequest.HTTP_POST, body, token, targetClass, oper, params);
    }

    /**
     * Search replies hold results of mixed types, so they need the search parser. The paging
     * offset goes into the tag, from which BusinessLogic ranks the results across pages.
     */
    private static CommRequest search(String path, Callbacks target, SearchQuery query, String token, int oper) {
        // Every search reply is declared as SearchServerResponse, whatever the endpoint.
        CommRequest request = post(path, target, query, token, SearchServerResponse.class, oper);
        // Each request gets a fresh deserializer around its own empty SearchServerResponse, so two
        // searches never share a result object.
        request.setHasCustomFactory(true);
        request.setCustomFactory(new SearchCustomDeserializer<SearchServerResponse>(new SearchServerResponse()));
        // For example, a second page asked for with from = 20 carries tag 20, and the first page
        // carries tag 0.
        request.setTag(query.getSearchQueryFrom());
        return request;
    }

    /**
     * Copies every argument into a SearchQuery. The category is the only optional part: a null
     * category leaves the headings unset, rather than sending the (0,0,0) heading.
     */
    private static SearchQuery query(SerializableTriplet<Integer, Integer, Integer> category, String term, String city, int from, int size,
                                     boolean sortByDistance, boolean openNow, double latitude, double longitude, double radius) {
        SearchQuery query = new SearchQuery();
        if (category != null) {
            query.setSearchQueryCategoryHeadings(heading(category));
        }
        query.setSearchQueryTerm(term);
        query.setSearchQuerySimpleLocation(city);
        query.setSearchQueryFrom(from);
        query.setSearchQuerySize(size);
        query.setSearchQuerySortOnlyByLocation(sortByDistance);
        query.setOpenNow(openNow);
        query.setSearchQueryLatitude(latitude);
        query.setSearchQueryLongitude(longitude);
        query.setSearchQueryRadius(radius);
        return query;
    }

    /**
     * Without a known location the coordinates stay 0.
     */
    private static SearchQuery query(SerializableTriplet<Integer, Integer, Integer> category, String term, String city, int from, int size,
                                     boolean sortByDistance, boolean openNow, Location location, double radius) {
        // Latitude and longitude are null-checked separately, so a fix at (0, 0) and no fix at all
        // both send 0, 0.
        return query(category, term, city, from, size, sortByDistance, openNow,
                location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude(), radius);
    }

    /**
     * A level id of 0 stands for the whole level above it, so (0,0,0) is every category.
     */
    private static CategoryHeading heading(SerializableTriplet<Integer, Integer, Integer> category) {
        // For example, (5, 0, 0) stands for the whole of first-level category 5.
        return new CategoryHeading(category.first, category.second, category.third);
    }

    /**
     * Wraps each string id in its own ProviderIdItem, in list order. An empty list gives an empty
     * ProvidersList, and a null list throws as soon as the loop starts.
     */
    private static ProvidersList providers(ArrayList<String> serviceProviderIds) {
        ProvidersList providers = new ProvidersList();
        for (String id : serviceProviderIds) {
            providers.add(new ProviderIdItem(id));
        }
        return providers;
    }

    /**
     * Paging is always set. Event types are passed through as given, null included, and only
     * userRecentActivitiesRequest ever passes any.
     */
    private static ActivityJson activity(int from, int size, int userId, ArrayList<String> eventTypes) {
        ActivityJson activity = new ActivityJson();
        activity.setActivityEventFrom(from);
        activity.setActivityEventSize(size);
        activity.setActivityEventTypes(eventTypes);
        // 0 is the current user, sent as no user id.
        if (userId != 0) {
            activity.setActivityUserId(userId);
        }
        return activity;
    }

    /**
     * userActivityRequest passes a null friend for its "me" path; userFriendActivityRequest passes
     * a User that holds only the friend's id.
     */
    private static UserActivityJson userActivity(int from, int size, User friend) {
        UserActivityJson activity = new UserActivityJson();
        activity.setUserActivityEventFrom(from);
        activity.setUserActivityEventSize(size);
        activity.setUserActivityEventFriend(friend);
        return activity;
    }

    /**
     * Activity replies hold payloads of mixed types, so they need the activity parser.
     */
    private static CommRequest activityFeed(String path, Callbacks target, UserActivityJson body, String token, int oper) {
        // Declared as UserActivityServerResponse and parsed by a new
        // UserActivityCustomDeserializer for each request.
        CommRequest request = post(path, target, body, token, UserActivityServerResponse.class, oper);
        request.setHasCustomFactory(true);
        request.setCustomFactory(new UserActivityCustomDeserializer<UserActivityServerResponse>(new UserActivityServerResponse()));
        return request;
    }

    /**
     * The dial code may come with a "+" or spaces; only its digits are sent.
     */
    private static RegisterUserJson registerUser(String firstName, String lastName, String countryCode, String phoneNumber, String pinCode) {
        RegisterUserJson user = new RegisterUserJson(firstName, lastName);
        // For example, "+44 " is stripped to "44" and sent as 44. A code with no digits leaves an
        // empty string and Integer.valueOf throws NumberFormatException; a null code throws before
        // that. The phone number itself is sent unchanged, typed as Mobile.
        user.setUserPhoneNumber(new PhoneNumber(null, Integer.valueOf(countryCode.replaceAll("\\D", "")), phoneNumber, PhoneNumberType.Mobile));
        // Only authUserRequest passes a pin code. Registration and resend pass null, so their
        // bodies carry no pin list.
        if (pinCode != null) {
            PinCode pin = new PinCode();
            pin.setPinCodeNumber(pinCode);
            ArrayList<PinCode> pins = new ArrayList<PinCode>();
            pins.add(pin);
            user.setUserPinCodes(pins);
        }
        return user;
    }

    /**
     * The three ids every response to an ask shares. updateBroadcastRequest and
     * thumbsRecommendationRequest each add their own fields on top of them.
     */
    private static BroadcastResponseNotification recommendation(int broadcastId, int serviceProviderId, int userId) {
        BroadcastResponseNotification recommendation = new BroadcastResponseNotification();
        recommendation.setBroadcastId(broadcastId);
        recommendation.setServiceProviderIdChosen(serviceProviderId);
        recommendation.setUserId(userId);
        return recommendation;
    }

    // -----------------------------------------------------------------------
    // registration and users
    // -----------------------------------------------------------------------

    public static CommRequest anonymousAuthTokenRequest(Callbacks target, int oper) {
        // Passes a null token, so it is sent with no token header. The register, authorize and
        // resend requests below take an anonymousToken argument in place of a user token.
        return get("users/anonymousToken", target, null, RegisterServerResponse.class, oper);
    }

    public static CommRequest registerUserRequest(Callbacks target, String firstName, String lastName, String countryCode, String phoneNumber,
                                                  ArrayList<ExternalReferenceJson> externalReferences, String referralCode, String anonymousToken, int oper) {
        // The pin argument is null here, so the body holds the names and phone number plus the
        // external references set next.
        RegisterUserJson user = registerUser(firstName, lastName, countryCode, phoneNumber, null);
        user.setUserExternalReferences(externalReferences);
        // A null or empty referral code leaves the field out. Otherwise the code sits two objects
        // deep, as userRefferalCode.userRefferalCodeId.
        if (referralCode != null && !referralCode.isEmpty()) {
            RegisterUserJson.UserRefferalCode code = new RegisterUserJson.UserRefferalCode();
            code.userRefferalCode = new RegisterUserJson.UserRefferalCodeId();
            code.userRefferalCode.userRefferalCodeId = referralCode;
            user.setUserUserRefferalCode(code);
        }
        // The anonymous token, not a user token, goes in the header.
        return post("users/register", target, user, anonymousToken, RegisterServerResponse.class, oper);
    }

    public static CommRequest authUserRequest(Callbacks target, String firstName, String lastName, String countryCode, String phoneNumber,
                                              String pinCode, String anonymousToken, int oper) {
        // The same body as registration minus the external references, and the only one of the
        // three that carries the one-entry pin code list.
        return post("users/authorize", target, registerUser(firstName, lastName, countryCode, phoneNumber, pinCode), anonymousToken, RegisterServerResponse.class, oper);
    }

    public static CommRequest reauthUserRequest(Callbacks target, String firstName, String lastName, String countryCode, String phoneNumber,
                                                String pinCode, String anonymousToken, int oper) {
        // Sends the registration body without a pin code, under the anonymous token.
        return post("users/resendPinCode", target, registerUser(firstName, lastName, countryCode, phoneNumber, null), anonymousToken, RegisterServerResponse.class, oper);
    }

    /**
     * The new token comes back in the reply's "Fenrolia-Token" header.
     */
    public static CommRequest refreshUserTokenRequest(Callbacks target, String token, int oper) {
        // With a null body this POST goes out as "{}", so the header carries the only data: the
        // current token.
        return post("users/refreshToken", target, null, token, RegisterServerResponse.class, oper);
    }

    public static CommRequest uploadUserImageRequest(Callbacks target, String imageFilePath, String token, int oper) {
        // Multipart with a null body, so no JSON is built; the file at imageFilePath is attached
        // next as the "photo" part.
        CommRequest request = build(Consts.BASE_URL, "userPhotos/upload", target, CommRequest.HTTP_MULTIPOST, null, token, BaseFenroliaResponse.class, oper);
        request.setFileData(imageFilePath, "photo");
        return request;
    }

    public static CommRequest gcmRegistrationIdRequest(Callbacks target, String gcmRegistrationId, String deviceImei, String deviceType, String token, int oper) {
        // The GCM registration id, device IMEI and device type travel together in one Device body.
        return post("devices/register", target, new Device(gcmRegistrationId, deviceImei, deviceType), token, DeviceServerResponse.class, oper);
    }

    public static CommRequest getMyReferralCode(Callbacks target, String token, int oper) {
        return get("users/referralCode", target, token, ReferralCodeServerResponse.class, oper);
    }

    public static CommRequest getUserRequest(Callbacks target, String token, int oper) {
        return get("users/me", target, token, RegisterServerResponse.class, oper);
    }

    public static CommRequest getUserFriendRequest(Callbacks target, String token, String userId, int oper) {
        // Parsed into the same reply class as users/me, but for the user whose id goes in the
        // userId query pair.
        return get("users/get", target, token, RegisterServerResponse.class, oper, "userId", userId);
    }

    public static CommRequest getUserFriendsRequest(Callbacks target, String token, int oper) {
        return get("users/friends", target, token, UserFriendsServerResponse.class, oper);
    }

    public static CommRequest getUserFollowersRequest(Callbacks target, String token, int oper) {
        return get("users/followers", target, token, UserFriendsServerResponse.class, oper);
    }

    public static CommRequest getUserFollowingRequest(Callbacks target, String token, int oper) {
        return get("users/following", target, token, UserFriendsServerResponse.class, oper);
    }

    public static CommRequest getUserFriendFollowersRequest(Callbacks target, String token, String userId, int oper) {
        // Followers and following reuse the current user's paths; the added userId pair switches
        // them to another user.
        return get("users/followers", target, token, UserFriendsServerResponse.class, oper, "userId", userId);
    }

    public static CommRequest getUserFriendFollowingRequest(Callbacks target, String token, String userId, int oper) {
        return get("users/following", target, token, UserFriendsServerResponse.class, oper, "userId", userId);
    }

    /**
     * The people the user follows who keep this provider as a favorite.
     */
    public static CommRequest getServiceProviderUserFriendsRequest(Callbacks target, String token, String serviceProviderId, int from, int size, int oper) {
        // from and size become strings through "" + from. For example, from 0 and size 10 give the
        // pairs serviceProviderId, from=0 and size=10.
        return get("serviceProviders/userFriends", target, token, UserFriendsServerResponse.class, oper,
                "serviceProviderId", serviceProviderId, "from", "" + from, "size", "" + size);
    }

    public static CommRequest followUserRequest(Callbacks target, ArrayList<User> users, String token, int oper) {
        // The list goes out as a JSON array of users. Follow, unfollow and respond share this body
        // shape and reply class, and differ only in path.
        return post("userFriends/follow", target, users, token, UserFriendsServerResponse.class, oper);
    }

    public static CommRequest unfollowUserRequest(Callbacks target, ArrayList<User> users, String token, int oper) {
        return post("userFriends/unfollow", target, users, token, UserFriendsServerResponse.class, oper);
    }

    public static CommRequest respondToFollowRequestRequest(Callbacks target, ArrayList<User> users, String token, int oper) {
        return post("userFriends/respond", target, users, token, UserFriendsServerResponse.class, oper);
    }

    public static CommRequest changeFriendsNotificationsSettingsRequest(Callbacks target, ArrayList<User> users, String token, int oper) {
        // The one PUT among these builders. A null list still goes out, as "{}".
        return build(Consts.BASE_URL, "userFriends/notificationSettings", target, CommRequest.HTTP_PUT, users, token, UserFriendsServerResponse.class, oper);
    }

    public static CommRequest syncUserContactsRequest(Callbacks target, ContactsList contacts, String token, int oper) {
        // The whole ContactsList is serialized as the body, and the reply is read as
        // SyncServerResponse.
        return post("userContacts/sync", target, contacts, token, SyncServerResponse.class, oper);
    }

    // -----------------------------------------------------------------------
    // activity feeds
    // -----------------------------------------------------------------------

    public static CommRequest userActivityRequest(Callbacks target, String token, int from, int size, int oper) {
        return activityFeed("userActivity/me", target, userActivity(from, size, null), token, oper);
    }

    public static CommRequest userFriendActivityRequest(Callbacks target, String token, int friendUserId, int from, int size, int oper) {
        User friend = new User();
        friend.setUserId(friendUserId);
        // The friend is sent as a User that holds only its id.
        return activityFeed("userActivity/friend", target, userActivity(from, size, friend), token, oper);
    }

    /**
     * The callers pass paging first and the user second; user 0 is the current user and null
     * event types mean every type.
     */
    public static CommRequest userRecentActivitiesRequest(Callbacks target, String token, int from, int size, int userId, ArrayList<String> eventTypes, int oper) {
        // For example, from 0, size 20, userId 0 and null types give a body with paging only;
        // userId 7 adds user id 7.
        return post("activity/recent", target, activity(from, size, userId, eventTypes), token, ActivityServerResponse.class, oper);
    }

    public static CommRequest followingRecentActivitiesRequest(Callbacks target, String token, int from, int size, int userId, String followingJson, int oper) {
        // A non-null followingJson is a ready JSON string and is sent as it is, so from, size and
        // userId are then not used. Otherwise the body is built with no event-type filter.
        return post("activity/followingRecent", target, followingJson != null ? followingJson : activity(from, size, userId, null), token, ActivityServerResponse.class, oper);
    }

    public static CommRequest myActivityRequest(Callbacks target, String token, int from, int size, int oper) {
        // Both this request and followingActivityRequest pass user 0, so neither sends a user id.
        return post("activity/mine", target, activity(from, size, 0, null), token, ActivityServerResponse.class, oper);
    }

    public static CommRequest followingActivityRequest(Callbacks target, String token, int from, int size, int oper) {
        return post("activity/following", target, activity(from, size, 0, null), token, ActivityServerResponse.class, oper);
    }

    public static CommRequest calcSRS(Callbacks target, String token, int oper) {
        // A GET with no parameters, read as ActivityServerResponse like the activity posts above.
        return get("activity/srs", target, token, ActivityServerResponse.class, oper);
    }

    // -----------------------------------------------------------------------
    // categories
    // -----------------------------------------------------------------------

    public static CommRequest firstCategoryRequest(Callbacks target, String token, int oper) {
        return get("categories/firstLevel", target, token, FirstLevelCatServerResponse.class, oper);
    }

    public static CommRequest secondCategoryRequest(Callbacks target, String token, int categoryFirstLevelId, int oper) {
        // The first-level id is sent as a string query pair.
        return get("categories/secondLevel", target, token, SecondLevelCatServerResponse.class, oper, "categoryFirstLevelId", "" + categoryFirstLevelId);
    }

    public static CommRequest thirdCategoryRequest(Callbacks target, String token, int categorySecondLevelId, int categoryFirstLevelId, int oper) {
        // The caller passes the second-level id before the first-level one, while the query sends
        // the first level before the second.
        return get("categories/thirdLevel", target, token, ThirdLevelCatServerResponse.class, oper,
                "categoryFirstLevelId", "" + categoryFirstLevelId, "categorySecondLevelId", "" + categorySecondLevelId);
    }

    public static CommRequest getTrendingAsksRequest(Callbacks target, String token, int oper) {
        return get("categories/trending", target, token, TrendingAsksResponse.class, oper);
    }

    // -----------------------------------------------------------------------
    // search
    // -----------------------------------------------------------------------

    public static CommRequest serviceProvidersRequest(Callbacks target, SerializableTriplet<Integer, Integer, Integer> category, String categoryName, String city,
                                                      String token, int from, int size, boolean sortByDistance, boolean openNow, int oper, Location location, double radius) {
        // The category name fills the search term beside the category heading; sortByDistance and
        // openNow are passed through unchanged.
        return search("search/serviceProviders", target, query(category, categoryName, city, from, size, sortByDistance, openNow, location, radius), token, oper);
    }

    public static CommRequest serviceProvidersByTermRequest(Callbacks target, String searchTerm, String city, String token, int from, int size,
                                                            boolean sortByDistance, boolean openNow, int oper, Location location, int radius) {
        // Sends no category heading. The int radius widens to double when it goes into the query.
        return search("search/serviceProvidersByTerm", target, query(null, searchTerm, city, from, size, sortByDistance, openNow, location, radius), token, oper);
    }

    public static CommRequest liveServiceProvidersByTermRequest(Callbacks target, String searchTerm, String token, int from, int size, boolean sortByDistance, int oper,
                                                                double latitude, double longitude, double radius, ArrayList<SerializableTriplet<Integer, Integer, Integer>> categories) {
        // openNow is always false and no city is sent. The coordinates arrive as plain numbers, so
        // the 0-for-no-location rule does not apply here.
        SearchQuery query = query(null, searchTerm, null, from, size, sortByDistance, false, latitude, longitude, radius);
        ArrayList<CategoryHeading> headings = new ArrayList<CategoryHeading>();
        // Unlike the single-category searches, this sends one heading per triplet. An empty list
        // sends an empty heading list; a null list throws in the loop.
        for (SerializableTriplet<Integer, Integer, Integer> category : categories) {
            headings.add(heading(category));
        }
        query.setSearchQueryCategoryHeadings(headings);
        return search("search/serviceProvidersByTerm", target, query, token, oper);
    }

    public static CommRequest nearbyServiceProvidersRequest(Callbacks target, String token, int from, int size, int oper, double radius, Location location) {
        // Always sorted by distance, with no term, city or category.
        return search("search/nearby", target, query(null, null, null, from, size, true, false, location, radius), token, oper);
    }

    public static CommRequest recommendedServiceProvidersRequest(Callbacks target, SerializableTriplet<Integer, Integer, Integer> category, String token, int from, int size,
                                                                 double radius, int oper, Location location) {
        // Not sorted only by distance, and a null category leaves the headings out.
        return search("search/recommended", target, query(category, null, null, from, size, false, false, location, radius), token, oper);
    }

    public static CommRequest nearbyRestaurantsRequest(Callbacks target, String token, int from, int size, int oper, double radius, Location location) {
        // The same query shape as nearbyServiceProvidersRequest, sent to the restaurants endpoint.
        return search("search/nearbyRestaurants", target, query(null, null, null, from, size, true, false, location, radius), token, oper);
    }

    public static CommRequest searchProviderRequest(Callbacks target, String searchTerm, double radius, String token, int oper, Location location) {
        // Both from and size are 0 for autocomplete, so no paging is asked for.
        return search("search/autocomplete", target, query(null, searchTerm, null, 0, 0, false, false, location, radius), token, oper);
    }

    public static CommRequest askAutocompleteRequest(Callbacks target, String queryPrefix, String token, int oper, Location location) {
        // Radius is 0 too, and the tag is 0 as for every unpaged search.
        return search("search/askAutocomplete", target, query(null, queryPrefix, null, 0, 0, false, false, location, 0), token, oper);
    }

    public static CommRequest getRecentSearches(Callbacks target, String token, int oper) {
        return get("search/recent", target, token, RecentSearchesResponse.class, oper);
    }

    /**
     * Reports where the device has stayed; the reply is not used.
     */
    public static CommRequest staticLocationRequest(Callbacks target, String token, Location location, float radius, int oper) {
        // Posted with the search body shape but not through search(), so the reply gets no search
        // parser and no paging tag. The float radius widens to double.
        return post("userLocations/static", target, query(null, null, null, 0, 0, false, false, location, radius), token, BaseFenroliaResponse.class, oper);
    }

    // -----------------------------------------------------------------------
    // service providers and favorites
    // -----------------------------------------------------------------------

    public static CommRequest serviceProviderByIDRequest(Callbacks target, int serviceProviderId, String token, int oper) {
        // The int id is sent as a string query pair.
        return get("serviceProviders/get", target, token, ServiceProviderServerResponse.class, oper, "serviceProviderId", "" + serviceProviderId);
    }

    public static CommRequest serviceProviderOpeningHoursRequest(Callbacks target, int serviceProviderId, String token, int oper) {
        return get("serviceProviders/openingHours", target, token, OpeningHoursServerResponse.class, oper, "serviceProviderId", "" + serviceProviderId);
    }

    public static CommRequest serviceProviderAdditionalInformationRequest(Callbacks target, int serviceProviderId, String token, int oper) {
        return get("serviceProviders/additionalInfo", target, token, ServiceProviderAdditionalInfoServerResponse.class, oper, "serviceProviderId", "" + serviceProviderId);
    }

    public static CommRequest appExternalReferencesRequest(Callbacks target, int serviceProviderId, String token, int oper) {
        return get("serviceProviders/externalReferences", target, token, ExternalReferencesServerResponse.class, oper, "serviceProviderId", "" + serviceProviderId);
    }

    /**
     * The caller passes longitude before latitude.
     */
    public static CommRequest getDirectionsRequest(Callbacks target, int serviceProviderId, String token, double longitude, double latitude, int oper) {
        // For example, a call with longitude 34.8 and latitude 32.1, in that order, sends
        // latitude=32.1 and then longitude=34.8.
        return get("serviceProviders/directions", target, token, DirectionsServerResponse.class, oper,
                "serviceProviderId", "" + serviceProviderId, "latitude", "" + latitude, "longitude", "" + longitude);
    }

    public static CommRequest shareProviderOnSocialNetworks(Callbacks target, ArrayList<ExternalReferenceJson> shares, String token, int oper) {
        // The shares list is serialized as a JSON array of external references.
        return post("serviceProviders/share", target, shares, token, BaseFenroliaResponse.class, oper);
    }

    public static CommRequest favoriteServiceProvidersRequest(Callbacks target, String token, int oper) {
        // The unfiltered list of favorites, by GET. The overload below filters them through
        // favorites/search with the search parser.
        return get("favorites", target, token, ServiceProvidersServerResponse.class, oper);
    }

    public static CommRequest favoriteServiceProvidersRequest(Callbacks target, SerializableTriplet<Integer, Integer, Integer> category, String token, int from, int size,
                                                              boolean openNow, int oper, Location location) {
        // Favorites are searched with radius 0, and sortByDistance is always false.
        return search("favorites/search", target, query(category, null, null, from, size, false, openNow, location, 0), token, oper);
    }

    public static CommRequest favoriteServiceProvidersByTermRequest(Callbacks target, String searchTerm, String token, int from, int size, boolean openNow, int oper, Location location) {
        // The same endpoint as the category overload, filtered by a term instead of a category.
        return search("favorites/search", target, query(null, searchTerm, null, from, size, false, openNow, location, 0), token, oper);
    }

    public static CommRequest friendFavoriteServiceProvidersRequest(Callbacks target, String token, String friendUserId, int oper) {
        // Another user's favorites through the same path, told apart by the userId pair.
        return get("favorites", target, token, ServiceProvidersServerResponse.class, oper, "userId", friendUserId);
    }

    public static CommRequest addProviderByIDRequest(Callbacks target, ArrayList<String> serviceProviderIds, String token, int oper) {
        // Add, remove, discover and undiscover share the ProvidersList body and reply class, and
        // differ only in path.
        return post("favorites/add", target, providers(serviceProviderIds), token, ServiceProvidersServerResponse.class, oper);
    }

    public static CommRequest removeServiceProvidersRequest(Callbacks target, String token, ArrayList<String> serviceProviderIds, int oper) {
        return post("favorites/remove", target, providers(serviceProviderIds), token, ServiceProvidersServerResponse.class, oper);
    }

    public static CommRequest discoverServiceProvidersRequest(Callbacks target, String token, ArrayList<String> serviceProviderIds, int oper) {
        return post("favorites/discover", target, providers(serviceProviderIds), token, ServiceProvidersServerResponse.class, oper);
    }

    public static CommRequest undiscoverServiceProvidersRequest(Callbacks target, String token, ArrayList<String> serviceProviderIds, int oper) {
        return post("favorites/undiscover", target, providers(serviceProviderIds), token, ServiceProvidersServerResponse.class, oper);
    }

    // -----------------------------------------------------------------------
    // ads
    // -----------------------------------------------------------------------

    public static CommRequest getAdForSearchQueryRequest(Callbacks target, SerializableTriplet<Integer, Integer, Integer> category, String categoryName, String city,
                                                         String token, int from, int size, boolean sortByDistance, int oper, Location location, double radius) {
        // The same query body as serviceProvidersRequest, but posted plainly and read as
        // SponsoredReplyServerResponse, so there is no search parser or tag. openNow is always
        // false.
        return post("ads/forSearch", target, query(category, categoryName, city, from, size, sortByDistance, false, location, radius), token, SponsoredReplyServerResponse.class, oper);
    }

    public static CommRequest getAdForSearchTermRequest(Callbacks target, String searchTerm, String city, String token, int from, int size,
                                                        boolean sortByDistance, int oper, Location location, int radius) {
        // The term-based twin of the request above, posted to the same ads endpoint.
        return post("ads/forSearch", target, query(null, searchTerm, city, from, size, sortByDistance, false, location, radius), token, SponsoredReplyServerResponse.class, oper);
    }

    public static CommRequest adClickedForSearchQueryRequest(Callbacks target, Advertisement ad, SerializableTriplet<Integer, Integer, Integer> category, String categoryName,
                                                             String city, String token, int from, int size, boolean sortByDistance, int oper, Location location, double radius) {
        // The click repeats the whole search query in the body and adds the ad's id as a query
        // pair; the reply is only the base response.
        return post("ads/click", target, query(category, categoryName, city, from, size, sortByDistance, false, location, radius), token, BaseFenroliaResponse.class, oper,
                "advertisementId", "" + ad.getAdvertisementId());
    }

    public static CommRequest getAdForBroadcastRequest(Callbacks target, Broadcast broadcast, String token, int oper) {
        // The caller's Broadcast is sent whole as the body.
        return post("ads/forBroadcast", target, broadcast, token, SponsoredReplyServerResponse.class, oper);
    }

    public static CommRequest sponsoredReplyClickedRequest(Callbacks target, Advertisement ad, Broadcast broadcast, String token, int oper) {
        // The null body goes out as "{}", and both ids travel as query pairs.
        return post("ads/sponsoredReplyClicked", target, null, token, BaseFenroliaResponse.class, oper,
                "advertisementId", "" + ad.getAdvertisementId(), "broadcastId", "" + broadcast.getBroadcastId());
    }

    // -----------------------------------------------------------------------
    // comments, photos and shoutouts
    // -----------------------------------------------------------------------

    public static CommRequest serviceProviderCommentsRequest(Callbacks target, String serviceProviderId, int from, int size, String token, int oper) {
        // The provider id is a String here, unlike the int ids in the photo requests, and is sent
        // without conversion.
        return get("comments", target, token, ServiceProviderCommentsServerResponse.class, oper,
                "serviceProviderId", serviceProviderId, "from", "" + from, "size", "" + size);
    }

    public static CommRequest addCommentRequest(Callbacks target, String commentText, int serviceProviderId, String token, int oper) {
        Comment comment = new Comment();
        comment.setCommentText(commentText);
        comment.setServiceProviderId(serviceProviderId);
        return post("comments/add", target, comment, token, AddCommentServerResponse.class, oper);
    }

    public static CommRequest removeCommentRequest(Callbacks target, Comment comment, int serviceProviderId, String token, int oper) {
        // Only a new Comment holding the comment id and the provider id is sent, not the caller's
        // comment object.
        Comment removed = new Comment();
        removed.setCommentId(comment.getCommentId());
        removed.setServiceProviderId(serviceProviderId);
        return post("comments/remove", target, removed, token, RemoveCommentServerResponse.class, oper);
    }

    public static CommRequest getProviderPhotosRequest(Callbacks target, int serviceProviderId, int from, int size, String token, int oper) {
        // Paging travels as query pairs, like the comment list above.
        return get("serviceProviderPhotos", target, token, ServiceProviderPhotosServerResponse.class, oper,
                "serviceProviderId", "" + serviceProviderId, "from", "" + from, "size", "" + size);
    }

    /**
     * The photo goes in the "photo" part and the comment with the provider id, as JSON, in the
     * "shoutout" part.
     */
    public static CommRequest postPhotoRequest(Callbacks target, String photoFilePath, String commentText, int serviceProviderId, double latitude, double longitude,
                                               String token, int oper) {
        Comment comment = new Comment();
        comment.setCommentText(commentText);
        comment.setServiceProviderId(serviceProviderId);
        // The provider id also goes out as a query pair, next to the coordinates; for example,
        // latitude 32.1 is sent as "32.1".
        CommRequest request = build(Consts.BASE_URL, "shoutouts/post", target, CommRequest.HTTP_MULTIPOST, comment, token, ShoutoutServerResponse.class, oper,
                "serviceProviderId", "" + serviceProviderId, "latitude", "" + latitude, "longitude", "" + longitude);
        request.setFileData(photoFilePath, "photo");
        return request;
    }

    /**
     * Removes the shoutout, whatever the name says.
     */
    public static CommRequest getShoutoutRequestRequest(Callbacks target, int shoutoutId, String token, int oper) {
        // A DELETE with no body; the shoutout id is the only query pair.
        return build(Consts.BASE_URL, "shoutouts", target, CommRequest.HTTP_DELETE, null, token, ShoutoutServerResponse.class, oper, "shoutoutId", "" + shoutoutId);
    }

    public static CommRequest likePhotoRequest(Callbacks target, int shoutoutId, boolean like, String token, int oper) {
        // like becomes the string "true" or "false" in the query, and the null body goes out as
        // "{}".
        return post("shoutouts/like", target, null, token, BaseFenroliaResponse.class, oper, "shoutoutId", "" + shoutoutId, "like", "" + like);
    }

    // -----------------------------------------------------------------------
    // asks (broadcasts) and the live feed
    // -----------------------------------------------------------------------

    public static CommRequest prepareBroadcastRequest(Callbacks target, SerializableTriplet<Integer, Integer, Integer> category, String token, int oper,
                                                      Location location, double radius, String question, String searchKey) {
        Broadcast broadcast = new Broadcast();
        // category must not be null, since its three fields are read directly.
        broadcast.setCategoryFirstLevelId(category.first);
        broadcast.setCategorySecondLevelId(category.second);
        broadcast.setCategoryThirdLevelId(category.third);
        // Without a location the coordinates are null here, whereas search queries send 0 for a
        // missing location.
        broadcast.setBroadcastLatitude(location == null ? null : location.getLatitude());
        broadcast.setBroadcastLongitude(location == null ? null : location.getLongitude());
        broadcast.setBroadcastRadius(radius);
        broadcast.setBroadcastQuestion(question);
        broadcast.setBroadcastTerm(searchKey);
        return post("broadcasts/prepare", target, broadcast, token, BroadcastServerResponse.class, oper);
    }

    public static CommRequest addBroadcastRequest(Callbacks target, Broadcast broadcast, String token, int oper) {
        return post("broadcasts/add", target, broadcast, token, AddBroadcastServerResponse.class, oper);
    }

    /**
     * A recommendation of a provider for an ask.
     */
    public static CommRequest updateBroadcastRequest(Callbacks target, int broadcastId, int serviceProviderId, int userId, String message, String token, int oper) {
        BroadcastResponseNotification recommendation = recommendation(broadcastId, serviceProviderId, userId);
        recommendation.setUserFriendBroadcastsMessage(message);
        // The response is marked as answered, with the message attached just before.
        recommendation.setUserFriendBroadcastsAnswered(true);
        return post("broadcasts/respond", target, recommendation, token, BroadcastNotificationResponse.class, oper);
    }

    /**
     * thumbsType is "up" or "down", action "create" or "delete".
     */
    public static CommRequest thumbsRecommendationRequest(Callbacks target, int broadcastId, int serviceProviderId, int userId, String thumbsType, String action,
                                                          String token, int oper) {
        BroadcastResponseNotification thumbs = recommendation(broadcastId, serviceProviderId, userId);
        // The thumbs type is sent twice: in the body as the reason, and in the query as type,
        // beside action.
        thumbs.setThumbsReason(thumbsType);
        return post("broadcasts/thumbs", target, thumbs, token, BroadcastNotificationResponse.class, oper, "type", thumbsType, "action", action);
    }

    public static CommRequest getOutgoingBroadcastDetailsRequest(Callbacks target, int broadcastId, String token, int oper) {
        return get("broadcasts/get", target, token, BroadcastServerResponse.class, oper, "broadcastId", "" + broadcastId);
    }

    public static CommRequest getBroadcastFriendsRequest(Callbacks target, int broadcastId, int from, int size, String token, int oper) {
        // BroadcastFriendsJson takes from, size and then the broadcast id.
        return post("broadcasts/responses", target, new BroadcastFriendsJson(from, size, broadcastId), token, BroadcastFriendsServerResponse.class, oper);
    }

    public static CommRequest myActiveBroadcastsRequest(Callbacks target, String token, int oper) {
        return get("broadcasts/active", target, token, AddBroadcastServerResponse.class, oper);
    }

    public static CommRequest disableBroadcastsRequest(Callbacks target, int broadcastId, String token, int oper) {
        // Disabling is a POST with "{}" and the id in the query; removal, below, is a DELETE with
        // no body.
        return post("broadcasts/disable", target, null, token, AddBroadcastServerResponse.class, oper, "broadcastId", "" + broadcastId);
    }

    public static CommRequest removeAskRequest(Callbacks target, int broadcastId, String token, int oper) {
        return build(Consts.BASE_URL, "broadcasts", target, CommRequest.HTTP_DELETE, null, token, BroadcastServerResponse.class, oper, "broadcastId", "" + broadcastId);
    }

    /**
     * The callers pass the longitude before the latitude. A timestamp of 0 means no lower bound.
     */
    public static CommRequest getLiveFeedRequest(Callbacks target, int from, int size, long fromTimestamp, double longitude, double latitude, double radius,
                                                 String token, int oper) {
        // query takes latitude before longitude, so the caller's reversed pair is put back in
        // order here.
        SearchQuery query = query(null, null, null, from, size, false, false, latitude, longitude, radius);
        // A non-zero timestamp is boxed to Long; 0 becomes null, leaving the field unset.
        query.setSearchQueryFromTimestamp(fromTimestamp == 0 ? null : fromTimestamp);
        // Goes through search(), so the live feed gets the search parser and carries from as its
        // tag.
        return search("live/feed", target, query, token, oper);
    }

    /**
     * The broadcasts carry only their ids.
     */
    public static CommRequest getLiveFeedRecommendationsRequest(Callbacks target, ArrayList<Broadcast> broadcasts, String token, int oper) {
        // Read as AddBroadcastServerResponse, the same reply class as the active and outgoing
        // broadcast lists.
        return post("live/recommendations", target, broadcasts, token, AddBroadcastServerResponse.class, oper);
    }

    public static CommRequest getLiveBroadcastStatusRequest(Callbacks target, int broadcastId, int lastResponseId, String token, int oper) {
        // lastResponseId is sent as a string next to the broadcast id.
        return get("live/broadcastStatus", target, token, LiveBroadcastStatusServerResponse.class, oper,
                "broadcastId", "" + broadcastId, "lastResponseId", "" + lastResponseId);
    }

    public static CommRequest getLiveBroadcastClusteredResponses(Callbacks target, int broadcastId, String token, int oper) {
        return get("live/clusteredResponses", target, token, BroadcastFriendsServerResponse.class, oper, "broadcastId", "" + broadcastId);
    }

    /**
     * Each cluster is sent as its provider with the page of comments wanted; a cluster without a
     * page size of its own takes from and size.
     */
    public static CommRequest getLiveBroadcastCommentsForClusteredResponses(Callbacks target, ArrayList<BroadcastFriendResponse> clusters, int broadcastId, int from, int size,
                                                                            String token, int oper) {
        // A new list of new objects is built, so the caller's clusters are not changed.
        ArrayList<BroadcastFriendResponse> pages = new ArrayList<BroadcastFriendResponse>();
        for (BroadcastFriendResponse cluster : clusters) {
            BroadcastFriendResponse page = new BroadcastFriendResponse();
            page.setBroadcastId(broadcastId);
            page.setServiceProviderIdChosen(cluster.getServiceProviderIdChosen());
            // Only the size decides. For example, with a call from 0 and size 3, a cluster at from
            // 3 and size 3 keeps both values, while a cluster with size 0 gets 0 and 3 even if its
            // own from is set.
            page.setUserFriendBroadcastsFrom(cluster.getUserFriendBroadcastsSize() == 0 ? from : cluster.getUserFriendBroadcastsFrom());
            page.setUserFriendBroadcastsSize(cluster.getUserFriendBroadcastsSize() == 0 ? size : cluster.getUserFriendBroadcastsSize());
            pages.add(page);
        }
        // The call's from and size also go as query pairs, beside the per-cluster values in the
        // body.
        return post("live/clusteredComments", target, pages, token, BroadcastFriendsServerResponse.class, oper,
                "broadcastId", "" + broadcastId, "from", "" + from, "size", "" + size);
    }

    public static CommRequest getLiveFeedItemFriendsRequest(Callbacks target, String token, int serviceProviderId, int broadcastId, int oper) {
        return get("live/serviceProviderFriends", target, token, BroadcastFriendsServerResponse.class, oper,
                "serviceProviderId", "" + serviceProviderId, "broadcastId", "" + broadcastId);
    }

    public static CommRequest getThankedResponsesRequest(Callbacks target, ArrayList<BroadcastNotification> notifications, String token, int oper) {
        // The notifications list is sent as a JSON array, and the reply is read as
        // ThankedAskResponsesResponse.
        return post("broadcasts/thanked", target, notifications, token, ThankedAskResponsesResponse.class, oper);
    }

    public static CommRequest thankResponseRequest(Callbacks target, int broadcastId, int serviceProviderId, int thankedUserId, int userFriendBroadcastsId,
                                                   String token, int oper) {
        // The user id is the thanked user's, and userFriendBroadcastsId names the single response
        // being thanked.
        BroadcastNotification thanks = new BroadcastNotification();
        thanks.setBroadcastId(broadcastId);
        thanks.setServiceProviderId(serviceProviderId);
        thanks.setUserId(thankedUserId);
        thanks.setUserFriendBroadcastsId(userFriendBroadcastsId);
        return post("broadcasts/thank", target, thanks, token, ThankResponse.class, oper);
    }

    public static CommRequest addCommentForAskRequest(Callbacks target, int broadcastId, int serviceProviderId, String commentText, String token, int oper) {
        BroadcastNotification comment = new BroadcastNotification();
        comment.setBroadcastId(broadcastId);
        // The provider goes into serviceProviderIdChosen here, where thankResponseRequest uses
        // serviceProviderId.
        comment.setServiceProviderIdChosen(serviceProviderId);
        comment.setComment(new BroadcastNotification.AskComment(commentText));
        return post("broadcasts/comment", target, comment, token, BaseFenroliaResponse.class, oper);
    }

    public static CommRequest askSuggestions(Callbacks target, int broadcastId, String token, int oper) {
        return get("broadcasts/suggestions", target, token, ServiceProvidersServerResponse.class, oper, "broadcastId", "" + broadcastId);
    }

    // -----------------------------------------------------------------------
    // notifications
    // -----------------------------------------------------------------------

    public static CommRequest getNotificationsRequest(Callbacks target, int size, int from, String token, int oper) {
        // The signature takes size before from, but NotificationsJson receives from first.
        return post("notifications/incoming", target, new NotificationsJson(from, size), token, NotificationsResponse.class, oper);
    }

    public static CommRequest getOutgoingNotificationsRequest(Callbacks target, int latestBroadcastId, int count, String token, int oper) {
        // The same body type carries the latest broadcast id in from's place and the count in
        // size's place.
        return post("notifications/outgoing", target, new NotificationsJson(latestBroadcastId, count), token, AddBroadcastServerResponse.class, oper);
    }

    // -----------------------------------------------------------------------
    // gamification, cash and external references
    // -----------------------------------------------------------------------

    public static CommRequest getGamificationRanksRequest(Callbacks target, String token, int level, int oper) {
        return get("gamification/ranks", target, token, GamificationServerResponse.class, oper, "level", "" + level);
    }

    public static CommRequest getLeaderBoardRequest(Callbacks target, int from, int size, String token, int oper) {
        // Leaderboard entries are read with the same reply class as friend lists.
        return get("gamification/leaderboard", target, token, UserFriendsServerResponse.class, oper, "from", "" + from, "size", "" + size);
    }

    public static CommRequest getUserExternalReferrence(Callbacks target, String token, int oper) {
        return get("externalReferences/user", target, token, UserExternalReferencesServerResponse.class, oper);
    }

    public static CommRequest withdraw(Callbacks target, double amount, String token, int oper) {
        // The body carries only the amount, set as a double.
        UserPayments payment = new UserPayments();
        payment.setUserPaymentsAmount(amount);
        return post("payments/withdraw", target, payment, token, BaseFenroliaResponse.class, oper);
    }

    /**
     * Links an outside account (Facebook, Twitter, Paypal) to the user: its id and its token
     * under the source's name.
     */
    public static CommRequest externalReferenceRequest(Callbacks target, String externalId, String externalToken, String sourceName, String token, int oper) {
        ExternalReferenceJson reference = new ExternalReferenceJson();
        reference.setExternalReferenceExternalId(externalId);
        reference.setExternalReferenceExternalReferenceSource(new ExternalReferenceSourceJson(sourceName));
        reference.setExternalReferenceUserExternalReferences(new ExternalReferenceUserExternalReferences(externalToken));
        return post("externalReferences/add", target, reference, token, BaseFenroliaResponse.class, oper);
    }

    // -----------------------------------------------------------------------
    // polls
    // -----------------------------------------------------------------------

    /**
     * The polls carry only their ids.
     */
    public static CommRequest getPollsANswersRequest(Callbacks target, ArrayList<Poll> polls, String token, int oper) {
        // The polls list goes out as a JSON array, and the reply is read as
        // GetPollsServerResponse.
        return post("polls/get", target, polls, token, GetPollsServerResponse.class, oper);
    }

    public static CommRequest answerPollRequest(Callbacks target, String pollId, int answerId, String token, int oper) {
        // The poll is built from its id alone, with a new answer object that holds the chosen
        // answer id.
        Poll poll = new Poll(pollId);
        poll.setUserPollAnswer(new Poll.UserPollAnswer());
        poll.getUserPollAnswer().answerId = answerId;
        return post("polls/answer", target, poll, token, BaseFenroliaResponse.class, oper);
    }

    // -----------------------------------------------------------------------
    // application configuration
    // -----------------------------------------------------------------------

    public static CommRequest appConfigRequest(Callbacks target, String token, int oper) {
        return get("applicationConfig", target, token, AppConfigServerResponse.class, oper);
    }

    /**
     * The caller passes longitude before latitude.
     */
    public static CommRequest appConfigRequest(Callbacks target, String token, double longitude, double latitude, int oper) {
        // For example, longitude 34.8 and latitude 32.1 go out as latitude=32.1 and
        // longitude=34.8.
        return get("applicationConfig/location", target, token, AppConfigServerResponse.class, oper, "latitude", "" + latitude, "longitude", "" + longitude);
    }

    // -----------------------------------------------------------------------
    // outside services
    // -----------------------------------------------------------------------

    /**
     * The page's fan count from the Facebook Graph API.
     */
    public static CommRequest facebookLikeCountRequest(Callbacks target, String facebookPageId, String accessToken, int oper) {
        // The page id is the whole path on the Graph base URL, and only the fan_count field is
        // asked for. The access token travels as a query pair, since the token header is null.
        return build(Consts.FACEBOOK_GRAPH_URL, facebookPageId, target, CommRequest.HTTP_GET, null, null, FacebookBusinessDetailsObject.class, oper,
                "fields", "fan_count", "access_token", accessToken);
    }

    /**
     * The venue's details from the Foursquare API.
     */
    public static CommRequest foursquareLikeCountRequest(Callbacks target, String venueId, String oauthToken, int oper) {
        // The venue id is added to the path, and the caller's OAuth token and the API version go
        // as query pairs.
        return build(Consts.FOURSQUARE_API_URL, "venues/" + venueId, target, CommRequest.HTTP_GET, null, null, FoursquareBusinessDetailsObject.class, oper,
                "oauth_token", oauthToken, "v", FOURSQUARE_VERSION);
    }

    /**
     * Foursquare venues near a point; the reply is handed on unparsed, as a JSON object.
     */
    public static CommRequest foursquareNearbyPlacesRequest(Callbacks target, double latitude, double longitude, String query, int oper) {
        // "ll" is latitude then longitude joined by a comma; for example, 40.7 and -74.0 give
        // "40.7,-74.0". The OAuth token is the user's stored Foursquare external reference, read
        // from AppManager when the request is built.
        return build(Consts.FOURSQUARE_API_URL, "venues/search", target, CommRequest.HTTP_GET, null, null, JsonObject.class, oper,
                "ll", latitude + "," + longitude, "query", query, "oauth_token", AppManager.getInstance().getExternalReferenceToken("Foursquare"), "v", FOURSQUARE_VERSION);
    }

    /**
     * Google place predictions for the typed text, near the last known location when there is
     * one.
     */
    public static CommRequest getAutocompleteLocationRequest(Callbacks target, String input, Location location, int oper) {
        // With no location, both location and radius are null and left out. With one, for example
        // at 51.5 and -0.1, location is "51.5,-0.1" and radius "50000". The key comes from Consts.
        return build(Consts.GOOGLE_MAPS_API_URL, "place/autocomplete/json", target, CommRequest.HTTP_GET, null, null, GoogleLocationAutocomplete.class, oper,
                "input", input, "location", location == null ? null : location.getLatitude() + "," + location.getLongitude(),
                "radius", location == null ? null : "50000", "key", Consts.GOOGLE_PLACES_API_KEY);
    }

    /**
     * The coordinates and address of a Google place id.
     */
    public static CommRequest getAutocompleteLocationCoordinatesRequest(Callbacks target, String placeId, int oper) {
        // A single GET keyed by the place id, with the same key as the autocomplete request, read
        // as GoogleLocationCoordinate.
        return build(Consts.GOOGLE_MAPS_API_URL, "geocode/json", target, CommRequest.HTTP_GET, null, null, GoogleLocationCoordinate.class, oper,
                "place_id", placeId, "key", Consts.GOOGLE_PLACES_API_KEY);
    }
}
