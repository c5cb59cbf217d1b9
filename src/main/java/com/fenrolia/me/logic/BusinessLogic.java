/*
 * Connects screens to the server. Most public methods build a network request, usually with the
 * token from AppManager, tag it with a numeric request id and send it. onNetDataDone then switches
 * on that id to unpack the typed reply, check its result code and pass the payload to the
 * request's target. The favorites list and the first-level categories are kept in memory and
 * mirrored to files, so callers can get a cached copy before the server answers. The favorites
 * list also backs local searches, whose results are memoized until a fresh server list arrives. A
 * search radius and a city image name are kept as simple shared state.
 */
package com.fenrolia.me.logic;

import android.location.Location;

import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.NetworkRequestFactory;
import com.fenrolia.me.communication.network.items.ActivityServerResponse;
import com.fenrolia.me.communication.network.items.AddBroadcastServerResponse;
import com.fenrolia.me.communication.network.items.AddCommentServerResponse;
import com.fenrolia.me.communication.network.items.AppConfigServerResponse;
import com.fenrolia.me.communication.network.items.ApplicationConfig;
import com.fenrolia.me.communication.network.items.DirectionsServerResponse;
import com.fenrolia.me.communication.network.items.ExternalReferencesServerResponse;
import com.fenrolia.me.communication.network.items.FacebookBusinessDetailsObject;
import com.fenrolia.me.communication.network.items.FirstLevelCatServerResponse;
import com.fenrolia.me.communication.network.items.FoursquareBusinessDetailsObject;
import com.fenrolia.me.communication.network.items.OpeningHoursServerResponse;
import com.fenrolia.me.communication.network.items.RecentSearchesResponse;
import com.fenrolia.me.communication.network.items.RemoveCommentServerResponse;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.SearchServerResponse;
import com.fenrolia.me.communication.network.items.SecondLevelCatServerResponse;
import com.fenrolia.me.communication.network.items.ServerResponseResult;
import com.fenrolia.me.communication.network.items.ServiceProviderAdditionalInfoServerResponse;
import com.fenrolia.me.communication.network.items.ServiceProviderCommentsServerResponse;
import com.fenrolia.me.communication.network.items.ServiceProviderPhotosServerResponse;
import com.fenrolia.me.communication.network.items.ServiceProviderServerResponse;
import com.fenrolia.me.communication.network.items.ServiceProvidersServerResponse;
import com.fenrolia.me.communication.network.items.SponsoredReplyServerResponse;
import com.fenrolia.me.communication.network.items.ThirdLevelCatServerResponse;
import com.fenrolia.me.communication.network.items.UserActivityServerResponse;
import com.fenrolia.me.communication.network.items.UserFriendsServerResponse;
import com.fenrolia.me.communication.network.items.enums.ActivityEventAction;
import com.fenrolia.me.communication.network.items.enums.ServerRespnseResultCode;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceJson;
import com.fenrolia.me.communication.network.items.server.ActivityEvent;
import com.fenrolia.me.communication.network.items.server.ActivityEventObject;
import com.fenrolia.me.communication.network.items.server.Advertisement;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.CategoryFirstLevel;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.communication.network.items.server.Comment;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.items.SerializableTriplet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Request ids are plain int literals shared by each sender and its matching case in onNetDataDone
 * and onNetError. If one side's number changes without the other, the reply falls through the
 * switch, which has no default and does nothing.
 */
public class BusinessLogic extends BaseLogic {

	/**
	 * Once non-null, this field never goes back to null in this class. loadFavorites only fills it
	 * while it is empty, and the 1010 reply only stores non-null lists. Volatile lets the
	 * getFavorites worker thread and the reply handler see each other's writes.
	 */
	private volatile ArrayList<ServiceProvider> _favorites;
	/**
	 * Filled from the categories file by initData or getFirstLevelCategoriesRequest. Each
	 * successful 1005 reply replaces it and rewrites the file.
	 */
	ArrayList<CategoryFirstLevel> _firstCategories;

	/**
	 * Set only after a 1052 reply puts a city picture in place. It is null until then.
	 */
	private String _cityImageName;
	
	/**
	 * Sent with category searches and their ad requests. Term searches take their own radius
	 * argument instead. Defaults to 0, and the setter does not check the value.
	 */
	private double _searchRadius = 0;
	
	/**
	 * Both loads read files synchronously, so this blocks the calling thread until the categories
	 * and favorites files are read.
	 */
	public void initData()  {
		_firstCategories =  (ArrayList<CategoryFirstLevel>)getFilesManager().load(Consts.CAT_FIRST_FILENAME);
		loadFavorites();
	}

	/**
	 * Reads the favorites file, which takes a while, and keeps it only if no list was set
	 * meanwhile, so a fresher server list (1010) is never replaced by the file's copy. Returns the
	 * list kept, or null when none was.
	 */
	private ArrayList<ServiceProvider> loadFavorites() {
		ArrayList<ServiceProvider> loaded =  (ArrayList<ServiceProvider>)getFilesManager().load(Consts.FAVORITES_FILENAME);
		// The file read stays outside the lock so disk work never holds it. Only the check-and-set
		// is guarded, and it uses the same lock as the store in the 1010 case.
		synchronized (this) {
			if(_favorites != null) return null;
			_favorites = loaded;
			return loaded;
		}
	}

	public void getFirstLevelCategoriesRequest(UiHandler handler)  {
		// The server list comes back through the 1005 case of onNetDataDone, which stores and
		// saves it. The code below meanwhile hands over the cached list, so a handler can receive
		// 1005 data twice: the cached copy and the server's.
		sendRequest(NetworkRequestFactory.firstCategoryRequest(handler, AppManager.getInstance().getFenroliaToken(),1005), 100);

		// Falls back to the file when initData has not run or found nothing. When neither memory
		// nor the file has a list, only the server reply reaches the handler.
		if(_firstCategories == null) {
			_firstCategories =  (ArrayList<CategoryFirstLevel>)getFilesManager().load(Consts.CAT_FIRST_FILENAME);
		}
		if (_firstCategories != null) {
			handler.onNetDataDone(_firstCategories, 1005);
		}
	}

	/**
	 * Only the first level is cached. Second-level replies (1006) go straight to the handler and
	 * are dropped on a failure code.
	 */
	public void getSecondLevelCategoriesRequest(UiHandler handler, int catId) {
		sendRequest(NetworkRequestFactory.secondCategoryRequest(handler, AppManager.getInstance().getFenroliaToken(), catId, 1006), 100);
	}

	/**
	 * The second-level id is passed before the first-level id. A 1007 reply with a failure code is
	 * dropped without telling the handler.
	 */
	public void getThirdLevelCategoriesRequest(UiHandler handler, int secondLevelId,int firstLevelId) {
		sendRequest(NetworkRequestFactory.thirdCategoryRequest(handler, AppManager.getInstance().getFenroliaToken(), secondLevelId, firstLevelId, 1007), 100);
	}

	public void getServiceProvideByCatIdRequest(UiHandler handler, SerializableTriplet<Integer, Integer, Integer> catId, String categoryName,String city, int index, int pageSize, boolean sortByDistance, boolean openNow, Location location) {
		// Uses the shared _searchRadius rather than an argument, so setSearchRadius must run first
		// to get a non-zero radius. The 1008 search case ranks the replies and flags favorites.
		sendRequest(NetworkRequestFactory.serviceProvidersRequest(handler, catId, categoryName, city, AppManager.getInstance().getFenroliaToken(), index, pageSize, sortByDistance, openNow, 1008,location,_searchRadius), 100);
	}

	public void getAdForSearchQuery(UiHandler handler, SerializableTriplet<Integer, Integer, Integer> catId, String categoryName,String city, int index, int pageSize, boolean sortByDistance, Location location) {
		// Shares id 1097 with getAdForSearchTerm, so both kinds of reply land in the same case and
		// carry the same id to the handler.
		sendRequest(NetworkRequestFactory.getAdForSearchQueryRequest(handler, catId, categoryName, city, AppManager.getInstance().getFenroliaToken(), index, pageSize, sortByDistance, 1097,location,_searchRadius), 100);
	}

	public void adClickedForSearchQuery(UiHandler handler, Advertisement ad, SerializableTriplet<Integer, Integer, Integer> catId, String categoryName,String city, int index, int pageSize, boolean sortByDistance, Location location) {
		// onNetDataDone has no 1098 case, so a successful reply produces no callback. Only a
		// network error reaches the handler, through onNetError.
		sendRequest(NetworkRequestFactory.adClickedForSearchQueryRequest(handler, ad, catId, categoryName,city, AppManager.getInstance().getFenroliaToken(), index, pageSize, sortByDistance, 1098,location,_searchRadius), 100);
	}

	public void getNearByServiceProvide(UiHandler handler, int index, int pageSize, Location location, double distance) {
		// Shares id 1025 with getRecommendedServiceProvideByCatIdRequest. Both replies are ranked
		// in the search case, and a network error yields an empty list rather than an error.
		sendRequest(NetworkRequestFactory.nearbyServiceProvidersRequest(handler, AppManager.getInstance().getFenroliaToken(), index, pageSize, 1025, distance, location), 100);
	}
	
	public void getNearByRestaurants(UiHandler handler, int index, int pageSize, Location location, double distance) {
		// The 1049 reply reaches the handler only when the handler's runtime class is exactly
		// UiHandler, and its result code is not checked.
		sendRequest(NetworkRequestFactory.nearbyRestaurantsRequest(handler, AppManager.getInstance().getFenroliaToken(), index, pageSize, 1049, distance, location), 100);
	}
	
	public void sendStaticLocationToServer(UiHandler handler, Location location, float distance) {
		// No case in onNetDataDone handles 1089, so nothing is delivered on success.
		sendRequest(NetworkRequestFactory.staticLocationRequest(handler, AppManager.getInstance().getFenroliaToken(),
																			location, distance, 1089), 100);
	}

	public void getFavoritesServiceProvideByCatIdRequest(UiHandler handler, SerializableTriplet<Integer, Integer, Integer> catId, int index, int pageSize, boolean onlyOpenForBussines, Location location) {
		// Ranked in the search case like 1008. Unlike 1008, 1016 and 1025, a network error here is
		// reported through notifyError rather than as an empty list.
		sendRequest(NetworkRequestFactory.favoriteServiceProvidersRequest(handler, catId, AppManager.getInstance().getFenroliaToken(), index, pageSize, onlyOpenForBussines, 1019,location), 100);
	}

	public void getRecommendedServiceProvideByCatIdRequest(UiHandler handler, SerializableTriplet<Integer, Integer, Integer> catId,int index, int pageSize, Location currentLocation, double distance) {
		sendRequest(NetworkRequestFactory.recommendedServiceProvidersRequest(handler, catId, AppManager.getInstance().getFenroliaToken(), index, pageSize, distance, 1025, currentLocation), 100);
	}

	public void getFavoritesServiceProvideByTermIdRequest(UiHandler handler, String searchTem, int index, int pageSize, boolean onlyOpenForBussines, Location currentLocation) {
		// The term goes to the server. searchFavorites, by contrast, filters the local copy of the
		// favorites.
		sendRequest(NetworkRequestFactory.favoriteServiceProvidersByTermRequest(handler, searchTem, AppManager.getInstance().getFenroliaToken(), index, pageSize, onlyOpenForBussines, 1020,currentLocation), 100);
	}

	public void getFacebookLikeCountRequest(UiHandler handler, String facebookPageId, String accessToken) {
		// Uses the given access token instead of the app token. The 1042 reply is passed on as the
		// details object itself, without a result-code check.
		sendRequest(NetworkRequestFactory.facebookLikeCountRequest(handler, facebookPageId, accessToken, 1042), 100);
	}

	public void getFoursquareLikeCountRequest(UiCallback callback, String venueId, String oauthToken) {
		// Takes a UiCallback rather than a UiHandler. As with the Facebook request, the 1043 reply
		// is forwarded unchecked.
		sendRequest(NetworkRequestFactory.foursquareLikeCountRequest(callback, venueId, oauthToken, 1043), 100);
	}

	public void getFoursquareNearbyPlacesRequest(UiHandler handler, double latitude, double longitud, String text) {
		// The 1050 reply object is handed over as is, and only to a target whose class is exactly
		// UiHandler.
		sendRequest(NetworkRequestFactory.foursquareNearbyPlacesRequest(handler, latitude, longitud, text, 1050), 100);
	}

	public void getAppConfigRequest(UiHandler handler) {
		// The 1046 reply never reaches the handler. onNetDataDone only saves a non-null config to
		// file and installs it in AppManager.
		sendRequest(NetworkRequestFactory.appConfigRequest(handler, AppManager.getInstance().getFenroliaToken(), 1046), 100);
	}

	public void getAppConfigLocationRequest(UiHandler handler) {
		// Reads the last known location twice and passes longitude before latitude. Each branch of
		// the 1052 case answers the handler with either a city name or null.
		sendRequest(NetworkRequestFactory.appConfigRequest(handler, AppManager.getInstance().getFenroliaToken(),
																	 AppManager.getInstance().getLocationManager().getLastKnownLocation().getLongitude(),
																	 AppManager.getInstance().getLocationManager().getLastKnownLocation().getLatitude(),
																	 1052), 100);
	}

	public void getExternalReferencesRequest(UiCallback callback, int providerId) {
		// The 1047 reply is forwarded whole, as the response object rather than its inner payload,
		// without a result-code check.
		sendRequest(NetworkRequestFactory.appExternalReferencesRequest(callback, providerId, AppManager.getInstance().getFenroliaToken(), 1047), 100);
	}

	public void getDirectionsRequest(UiHandler handler, int providerId) {
		// Sends the last known location, longitude first. A 1072 reply with a non-success code
		// goes to notifyError.
		sendRequest(NetworkRequestFactory.getDirectionsRequest(handler, providerId, AppManager.getInstance().getFenroliaToken(),
																	 AppManager.getInstance().getLocationManager().getLastKnownLocation().getLongitude(),
																	 AppManager.getInstance().getLocationManager().getLastKnownLocation().getLatitude(),
																	 1072), 100);
	}
	
	public void getServiceProvideBySearchTem(UiHandler handler, String searchTerm,String city, int index, int pageSize, boolean sortByDistance, boolean openNow, Location location, int searchRadius) {
		// Unlike the category search, the radius comes from the argument, not from _searchRadius.
		// A network error delivers an empty list.
		sendRequest(NetworkRequestFactory.serviceProvidersByTermRequest(handler, searchTerm, city, AppManager.getInstance().getFenroliaToken(), index, pageSize, sortByDistance, openNow, 1016,location, searchRadius), 100);
	}

	public void getAdForSearchTerm(UiHandler handler, String searchTerm,String city, int index, int pageSize, boolean sortByDistance, Location location, int searchRadius) {
		// Its reply shares the 1097 case with getAdForSearchQuery.
		sendRequest(NetworkRequestFactory.getAdForSearchTermRequest(handler, searchTerm, city, AppManager.getInstance().getFenroliaToken(), index, pageSize, sortByDistance, 1097,location, searchRadius), 100);
	}

	public void getLiveServiceProvideBySearchTem(UiHandler handler, String searchTerm, int index, int pageSize, boolean sortByDistance, double latitude, double longitude, double distance, ArrayList<SerializableTriplet<Integer, Integer, Integer>> categories) {
		// Reuses id 1016, so its reply is ranked and flagged like getServiceProvideBySearchTem's
		// and reaches the handler under the same id.
		sendRequest(NetworkRequestFactory.liveServiceProvidersByTermRequest(handler, searchTerm, AppManager.getInstance().getFenroliaToken(), index, pageSize, sortByDistance, 1016, latitude, longitude, distance, categories), 100);
	}


	public void getFavoriteServiceProvidesRequest(UiHandler handler) {
		// The 1010 reply replaces the in-memory favorites, rewrites the favorites file and clears
		// the search cache. getFavorites calls this after serving its cached copy.
		sendRequest(NetworkRequestFactory.favoriteServiceProvidersRequest(handler, AppManager.getInstance().getFenroliaToken(), 1010), 100);
	}

	public void getFriendFavoriteServiceProvidesRequest(UiHandler handler, String friendUserId) {
		// A 1023 failure code is reported through notifyError. The friend's list never touches
		// _favorites.
		sendRequest(NetworkRequestFactory.friendFavoriteServiceProvidersRequest(handler, AppManager.getInstance().getFenroliaToken(), friendUserId,1023), 100);
	}

	public void removeServiceProvidersRequest(UiHandler handler, ArrayList<String> serviceProviderIdList) {
		// Ids 1011, 1013, 1017 and 1018 share one reply case, and none of them updates _favorites.
		// isFavorite and searchFavorites keep using the old list until the next 1010 reply.
		sendRequest(NetworkRequestFactory.removeServiceProvidersRequest(handler, AppManager.getInstance().getFenroliaToken(), serviceProviderIdList, 1011), 100);
	}

	public void discoverServiceProvidersRequest(UiHandler handler, ArrayList<String> serviceProviderIdList) {
		sendRequest(NetworkRequestFactory.discoverServiceProvidersRequest(handler, AppManager.getInstance().getFenroliaToken(), serviceProviderIdList, 1017), 100);
	}

	public void undiscoverServiceProvidersRequest(UiHandler handler, ArrayList<String> serviceProviderIdList) {
		sendRequest(NetworkRequestFactory.undiscoverServiceProvidersRequest(handler, AppManager.getInstance().getFenroliaToken(), serviceProviderIdList, 1018), 100);
	}

	public void getServiceProvideByIdRequest(UiHandler handler, int serviceProviderId) {
		// A 1012 reply with a failure code is reported through notifyError rather than dropped.
		sendRequest(NetworkRequestFactory.serviceProviderByIDRequest(handler, serviceProviderId, AppManager.getInstance().getFenroliaToken(), 1012), 100);
	}

	public void addServiceProvideByIdRequest(UiHandler handler, ArrayList<String> serviceProviderIdList) {
		sendRequest(NetworkRequestFactory.addProviderByIDRequest(handler, serviceProviderIdList, AppManager.getInstance().getFenroliaToken(),1013), 100);
	}

	public void searchServiceProvideRequest(UiHandler handler, String searchTerm, Location lastLocation, double distance) {
		// The 1014 and 1051 replies are forwarded without ranks or favorite flags, and a failure
		// code is dropped.
		sendRequest(NetworkRequestFactory.searchProviderRequest(handler, searchTerm, distance, AppManager.getInstance().getFenroliaToken(),1014, lastLocation), 100);
	}
	
	public void askAutocompleteRequest(UiHandler handler, String queryPrefix, Location lastLocation) {
		sendRequest(NetworkRequestFactory.askAutocompleteRequest(handler, queryPrefix, AppManager.getInstance().getFenroliaToken(),1051, lastLocation), 100);
	}

	public void getUserActivityRequest(UiHandler handler, int index, int pageSize) {
		// Ids 1027 and 1028 share one case. A failure code is dropped without calling the handler.
		sendRequest(NetworkRequestFactory.userActivityRequest(handler, AppManager.getInstance().getFenroliaToken(), index, pageSize, 1027), 100);
	}

	public void getUserFriendActivityRequest(UiHandler handler,int userFriendId, int index, int pageSize) {
		sendRequest(NetworkRequestFactory.userFriendActivityRequest(handler, AppManager.getInstance().getFenroliaToken(), userFriendId , index, pageSize, 1028), 100);
	}
	
	public void getUserRecentActivityRequest(UiHandler handler,int from, int size, int userId,ArrayList<String> eventTypes) {
		// The 1066 and 1081 replies share the activity case with 1067, and failures go to
		// notifyError.
		sendRequest(NetworkRequestFactory.userRecentActivitiesRequest(handler, AppManager.getInstance().getFenroliaToken(), from , size, userId,eventTypes, 1066), 100);
	}
	
	public void getFollowingRecentActivityRequest(UiHandler handler,int from, int size, int userId, String followingJson) {
		sendRequest(NetworkRequestFactory.followingRecentActivitiesRequest(handler, AppManager.getInstance().getFenroliaToken(), from , size, userId,followingJson, 1081), 100);
	}
	
	public void getMyActivityRequest(UiHandler handler,int index, int pageSize) {
		// Ids 1062 and 1063 share one case, which uses notifyError on failure.
		sendRequest(NetworkRequestFactory.myActivityRequest(handler, AppManager.getInstance().getFenroliaToken(), index, pageSize, 1062), 100);
	}
	
	public void disableBroadcastRequest(UiHandler handler,int broadcastId) {
		// The 1071 reply's inner object is passed through, and failures go to notifyError.
		sendRequest(NetworkRequestFactory.disableBroadcastsRequest(handler, broadcastId, AppManager.getInstance().getFenroliaToken(), 1071), 100);
	}
	
	public void getMyActiveBroadcastsRequest(UiHandler handler) {
		// The 1070 case turns each returned broadcast into an activity event sent by the current
		// user, so the handler receives events rather than Broadcast objects.
		sendRequest(NetworkRequestFactory.myActiveBroadcastsRequest(handler, AppManager.getInstance().getFenroliaToken(), 1070), 100);
	}

	public void getFollowingActivityRequest(UiHandler handler, int index, int pageSize) {
		sendRequest(NetworkRequestFactory.followingActivityRequest(handler, AppManager.getInstance().getFenroliaToken(), index, pageSize, 1063), 100);
	}
	
	public void getRecentSearches(UiHandler handler) {
		// A 1026 failure code is dropped silently.
		sendRequest(NetworkRequestFactory.getRecentSearches(handler, AppManager.getInstance().getFenroliaToken(), 1026), 100);
	}

	public void shareProviderOnSocialNetworks(UiHandler handler,ArrayList<ExternalReferenceJson> externalReferenceJsonList) {
		// No case handles 1065, so only a network error reaches the handler.
		sendRequest(NetworkRequestFactory.shareProviderOnSocialNetworks(handler, externalReferenceJsonList, AppManager.getInstance().getFenroliaToken(),1065), 100);
	}
	
	public void sendExternalReference(UiHandler handler, String externalId, String externalToken, String sourceName) {
		// No case handles 1038, so a successful reply produces no callback.
		sendRequest(NetworkRequestFactory.externalReferenceRequest(handler, externalId, externalToken, sourceName, AppManager.getInstance().getFenroliaToken(), 1038), 100);
	}

	public void getCommentsForServiceProvider(UiHandler handler, String serviceProviderId, int index, int pageSize) {
		// A 1044 failure code is dropped without calling the handler.
		sendRequest(NetworkRequestFactory.serviceProviderCommentsRequest(handler, serviceProviderId, index, pageSize, AppManager.getInstance().getFenroliaToken(), 1044), 100);
	}

	public void addCommentsForServiceProvider(UiHandler handler, int serviceProviderId, String comment) {
		// The 1045 reply is forwarded whole, and its result code is not checked here.
		sendRequest(NetworkRequestFactory.addCommentRequest(handler, comment, serviceProviderId, AppManager.getInstance().getFenroliaToken(), 1045), 100);
	}

	public void removeCommentsForServiceProvider(UiHandler handler, int serviceProviderId, Comment comment) {
		sendRequest(NetworkRequestFactory.removeCommentRequest(handler,  comment, serviceProviderId, AppManager.getInstance().getFenroliaToken(), 1048), 100);
	}

	public void getServiceProviderOpeningHours(UiHandler handler,int serviceProviderId) {
		// The opening hours payload is forwarded without a result-code check, so a failed reply
		// can arrive as a null payload.
		sendRequest(NetworkRequestFactory.serviceProviderOpeningHoursRequest(handler, serviceProviderId, AppManager.getInstance().getFenroliaToken(), 1041), 100);
	}

	public void getServiceProviderAdditionalInformation(UiHandler handler,int serviceProviderId) {
		sendRequest(NetworkRequestFactory.serviceProviderAdditionalInformationRequest(handler, serviceProviderId, AppManager.getInstance().getFenroliaToken(), 1053), 100);
	}

	public void changeFriendsNotificationsSettings(UiHandler handler,ArrayList<User> userJsonList) {
		// The 1054 reply is passed through as the raw reply object.
		sendRequest(NetworkRequestFactory.changeFriendsNotificationsSettingsRequest(handler, userJsonList, AppManager.getInstance().getFenroliaToken(), 1054), 100);
	}
	
	public void followUser(UiHandler handler,ArrayList<User> userList) {
		// The 1057 reply is forwarded as the raw reply object.
		sendRequest(NetworkRequestFactory.followUserRequest(handler, userList, AppManager.getInstance().getFenroliaToken(),1057), 100);
	}
	
	public void unfollowUser(UiHandler handler,ArrayList<User> userList) {
		sendRequest(NetworkRequestFactory.unfollowUserRequest(handler, userList, AppManager.getInstance().getFenroliaToken(),1060), 100);
	}
	
	public void getUserFollowers(UiHandler handler) {
		// Followers (1055) and following (1056) both arrive as UserFriendsServerResponse and are
		// forwarded unchecked.
		sendRequest(NetworkRequestFactory.getUserFollowersRequest(handler, AppManager.getInstance().getFenroliaToken(),1055), 100);
	}
	
	public void getUserFollowing(UiHandler handler) {
		sendRequest(NetworkRequestFactory.getUserFollowingRequest(handler, AppManager.getInstance().getFenroliaToken(),1056), 100);
	}
	
	public void getServiceProviderPhotosRequest(UiHandler handler, int serviceProvideId, int index, int numberOfPhotos) {
		// A 1083 reply with a failure code goes to notifyError.
		sendRequest(NetworkRequestFactory.getProviderPhotosRequest(handler, serviceProvideId, index, numberOfPhotos, AppManager.getInstance().getFenroliaToken(), 1083), 100);
	}
	
	public void removeShoutoutRequest(UiHandler handler, int shoutoutId) {
		// No case handles 1094, so only a network error reaches the handler.
		sendRequest(NetworkRequestFactory.getShoutoutRequestRequest(handler, shoutoutId, AppManager.getInstance().getFenroliaToken(), 1094), 100);
	}
	
	public void likePhoto(UiHandler handler, int shoutoutId, boolean like) {
		// No case handles 1100, so only a network error reaches the handler.
		sendRequest(NetworkRequestFactory.likePhotoRequest(handler, shoutoutId, like, AppManager.getInstance().getFenroliaToken(), 1100), 100);
	}
	
	public void getLeaderBoard(UiHandler handler,int offset, int numberOfUsers) {
		// The leaderboard reply is parsed as UserFriendsServerResponse, and failures go to
		// notifyError.
		sendRequest(NetworkRequestFactory.getLeaderBoardRequest(handler, offset, numberOfUsers, AppManager.getInstance().getFenroliaToken(), 1101), 100);
	}
	
	public void respondToFollowRequest(UiHandler handler, boolean approve,int userId, int friendId) {
		// The single User sent carries the two ids crosswise: friendId becomes its user id and
		// userId its friend id, with approve as the approval flag. The 1061 reply is forwarded
		// unchecked.
		User follow = new User();
		follow.setUserId(friendId);
		follow.setUserIdFriend(userId);
		follow.setUserFriendsApprovedEnabled(approve);
		ArrayList<User> users = new ArrayList<User>();
		users.add(follow);
		sendRequest(NetworkRequestFactory.respondToFollowRequestRequest(handler, users, AppManager.getInstance().getFenroliaToken(), 1061), 100);
	}
	/**
	 * Runs on a new thread, so the handler's onNetDataDone is called from that background thread
	 * for the cached copy. On every call, a server request follows the cached delivery, so the
	 * handler can hear 1010 twice.
	 */
	public void getFavorites(final UiHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(_favorites!=null){
					handler.onNetDataDone(_favorites, 1010);
				}else{
					// loadFavorites returns null when the file holds nothing or when another
					// thread filled _favorites during the read. In either case no cached copy is
					// delivered here.
					ArrayList<ServiceProvider> loaded = loadFavorites();
					if(loaded!=null){
						handler.onNetDataDone(loaded, 1010); 
					} 
				}
				getFavoriteServiceProvidesRequest(handler);
			}
		}).start();
	}

	/**
	 * Compares by serviceProviderId with equals. For example, a favorite with id 42 matches a
	 * provider with id 42, while favorites without an id never match. The argument must be
	 * non-null. The first call may read the favorites file on the calling thread.
	 */
	public boolean isFavorite(ServiceProvider serviceProvide) {
		if(_favorites == null) {
			loadFavorites();
		}
		if(_favorites!=null){
			// The iterator is taken from the list current at this moment. A concurrent 1010 reply
			// replaces the field, not this list, so the loop finishes over the old one.
			Iterator<ServiceProvider> providerIterator = _favorites.iterator();
			while (providerIterator.hasNext()) {
				ServiceProvider favorite = providerIterator.next();
				if ((favorite.getServiceProviderId() != null) && (favorite.getServiceProviderId().equals(serviceProvide.getServiceProviderId()))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * getTerm doubles as the memory-cache key in searchFavorites, and the concrete type decides
	 * which matching rule applies.
	 */
	public interface ISearchTerm {
		public String getTerm();
	}

	/**
	 * Filters the local favorites, not the server. A StringSearchTerm matches by text through
	 * containsPhrase. Any other term is cast to a category triplet for inCategory, so it must be a
	 * SerializableTriplet or the cast throws ClassCastException.
	 */
	public ArrayList<SearchResult<ServiceProvider>> searchFavorites(ISearchTerm searchTerm) {
		
		// A null term yields a new empty list, which is not cached.
		if(searchTerm == null) {
			return new ArrayList<SearchResult<ServiceProvider>>();
		}
		
		// A cache hit skips filtering entirely. Entries last until clearCache runs, which the 1010
		// case does on each new favorites list.
		if (getFromMemCache(searchTerm.getTerm()) != null) {
			return (ArrayList<SearchResult<ServiceProvider>>) getFromMemCache(searchTerm.getTerm());
		} else {

			ArrayList<SearchResult<ServiceProvider>> result = new ArrayList<SearchResult<ServiceProvider>>();

			if(_favorites == null) {
				loadFavorites();
			}
			
			if(_favorites!=null){
				for (ServiceProvider curProvider : _favorites) {
						// Reassigning the loop variable does not change the list. Each helper
						// returns the provider itself on a match and null otherwise.
						curProvider = ((searchTerm instanceof StringSearchTerm) == true) ? containsPhrase(searchTerm.getTerm(), curProvider) : inCategory((SerializableTriplet<Integer, Integer, Integer>)searchTerm, curProvider);
						if (curProvider != null) {
							// Sets the flag on the object held in _favorites, so the list items
							// themselves end up marked.
							curProvider.setServiceProviderIsFavorite(true);
							// Each match is wrapped with a score of 0 and the provider's name as
							// its label.
							result.add(new SearchResult<ServiceProvider>(0F, curProvider.getServiceProviderName(), ServiceProvider.class.getSimpleName(), curProvider));
						}
				}
			}

			// result is never null here, so an empty result, for example when no favorites file
			// exists yet, is cached until the next clearCache.
			if (result != null) {
				addToMemoryCache(searchTerm.getTerm(), result);
			}
			return result;
		}

	}

	/**
	 * Walks each heading, mapping a missing level to 0, and returns the provider on the first
	 * heading that fits. Zeros in the triplet act as wildcards for the lower levels: (3,0,0)
	 * matches any heading under first level 3, (3,7,0) matches (3,7,12) but not (3,8,12), and
	 * (3,7,12) needs all three equal. The triplet's parts must be non-null because equals is
	 * called on them.
	 */
	private ServiceProvider inCategory(SerializableTriplet<Integer, Integer, Integer> categorie, ServiceProvider curProvider) {
		if (curProvider.getServiceProviderCategoryHeadings() != null) {
			for (CategoryHeading curHeading : curProvider.getServiceProviderCategoryHeadings()) {
				Integer curItemCatFirstLevel = (curHeading.getCategoryFirstLevel() == null ? 0 : curHeading.getCategoryFirstLevel().getCategoryFirstLevelId());
				curItemCatFirstLevel = (curItemCatFirstLevel == null ? 0 : curItemCatFirstLevel);
				Integer curItemCatSecondLevel = (curHeading.getCategorySecondLevel() == null ? 0 : curHeading.getCategorySecondLevel().getCategorySecondLevelId());
				curItemCatSecondLevel = (curItemCatSecondLevel == null ? 0 : curItemCatSecondLevel);
				Integer curItemCatThirdLevel = (curHeading.getCategoryThirdLevel() == null ? 0 : curHeading.getCategoryThirdLevel().getCategoryThirdLevelId());
				curItemCatThirdLevel = (curItemCatThirdLevel == null ? 0 : curItemCatThirdLevel);
				// A heading without a first level maps to 0, so the triplet (0,0,0) matches it
				// through this branch.
				if (categorie.first.equals(curItemCatFirstLevel) && categorie.second.equals(0) && categorie.third.equals(0)) {
					return curProvider;
				} else if (categorie.first.equals(curItemCatFirstLevel) && categorie.second.equals(curItemCatSecondLevel) && categorie.third.equals(0)) {
					return curProvider;
				} else if (categorie.first.equals(curItemCatFirstLevel) && categorie.second.equals(curItemCatSecondLevel) && categorie.third.equals(curItemCatThirdLevel)) {
					return curProvider;
				}
			}
		}
		return null;
	}

	/**
	 * Case-insensitive substring search. The name is checked first, then every level name of every
	 * heading, with missing names treated as empty. For example, the phrase "Bar" matches a
	 * third-level name "Wine Bars" because "wine bars" contains "bar". The phrase must be
	 * non-null.
	 */
	private ServiceProvider containsPhrase(String phrase, ServiceProvider curProvider) {
		
		if (curProvider.getServiceProviderName() != null && curProvider.getServiceProviderName().toLowerCase().contains(phrase.toLowerCase())) {
			return curProvider;
		}

		if (curProvider.getServiceProviderCategoryHeadings() != null) {
			for (CategoryHeading curHeading : curProvider.getServiceProviderCategoryHeadings()) {
				String curItemCatFirstLevel = (curHeading.getCategoryFirstLevel() == null ? "": curHeading.getCategoryFirstLevel().getCategoryFirstLevelName());
				curItemCatFirstLevel = (curItemCatFirstLevel == null ? "" : curItemCatFirstLevel).toLowerCase();
				String curItemCatSecondLevel = (curHeading.getCategorySecondLevel() == null ? "": curHeading.getCategorySecondLevel().getCategorySecondLevelName());
				curItemCatSecondLevel = (curItemCatSecondLevel == null ? "" : curItemCatSecondLevel).toLowerCase();
				String curItemCatThirdLevel = (curHeading.getCategoryThirdLevel() == null ? "": curHeading.getCategoryThirdLevel().getCategoryThirdLevelName());
				curItemCatThirdLevel = (curItemCatThirdLevel == null ? "" : curItemCatThirdLevel).toLowerCase();
				if ((curItemCatThirdLevel.contains(phrase.toLowerCase())) || (curItemCatFirstLevel.contains(phrase.toLowerCase())) || (curItemCatSecondLevel.contains(phrase.toLowerCase()))) {
					return curProvider;
				}
			}
		}
		return null;
	}

	/**
	 * Routes each reply by the request id it was sent with. Most cases cast getTargetObj to the
	 * expected reply type, check its code with validateResponse and pass the inner payload to the
	 * target through notifyCaller. Some cases forward the reply unchecked, some report failures
	 * through notifyError and the rest drop failures. Ids with no case, such as 1065 or 1098, are
	 * ignored.
	 */
	@Override
	public void onNetDataDone(BaseResponse response, int requestId) {
		switch (requestId) {
			case 1005:
				FirstLevelCatServerResponse firstLevelCatServerResponse = (FirstLevelCatServerResponse) response.getTargetObj();
				if (validateResponse(firstLevelCatServerResponse.getServerResponseResult())) {
					// Stores the list in memory and on disk before notifying, so a later
					// getFirstLevelCategoriesRequest can serve it before the server answers.
					_firstCategories = firstLevelCatServerResponse.getServerResponseObject();
					getFilesManager().save(Consts.CAT_FIRST_FILENAME, _firstCategories);
					notifyCaller((UiCallback)response.getRequest().getTarget(), firstLevelCatServerResponse.getServerResponseObject(), requestId);
				}
				break;
			case 1006:
				SecondLevelCatServerResponse secondLevelCatServerResponse = (SecondLevelCatServerResponse) response.getTargetObj();
				if (validateResponse(secondLevelCatServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), secondLevelCatServerResponse.getServerResponseObject(), requestId);
				}
				break;
			case 1007:
				ThirdLevelCatServerResponse thirdLevelCatServerResponse = (ThirdLevelCatServerResponse) response.getTargetObj();
				if (validateResponse(thirdLevelCatServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), thirdLevelCatServerResponse.getServerResponseObject(), requestId);
				}
				break;
			case 1011:
			case 1013:
			case 1017:
			case 1018: {
				// Removal, addition and discover replies share one reply type. The returned list
				// goes to the caller, and _favorites is left as it is.
				ServiceProvidersServerResponse catServiceProviderServerResponse = (ServiceProvidersServerResponse) response.getTargetObj();
				if (validateResponse(catServiceProviderServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), catServiceProviderServerResponse.getServerResponseObject(), requestId);
				}
				break;
			}
			case 1008:
			case 1016:
			case 1019:
			case 1020:
			case 1025:
			{
				SearchServerResponse searchResponse = (SearchServerResponse) response.getTargetObj();
				if (validateResponse(searchResponse.getServerResponseResult())) {
					// the request tag holds the paging offset used for ranking
					int offset = 0;
					if (response.getRequest().getTag() != null) {
						// An Integer tag becomes the offset. A tag of 0, or no tag at all, leaves
						// the offset at 0.
						if (!(response.getRequest().getTag() instanceof Integer) || ((Integer)response.getRequest().getTag()) != 0) {
							offset = (Integer)response.getRequest().getTag();
						}
					}

					// Ranks count every position on the page, including results that are not
					// providers. With a tag of 20, the entry at i = 2 gets rank 23 whatever the
					// two earlier entries are.
					ArrayList<SearchResult<?>> searchResult = searchResponse.getServerResponseObject();
					if (searchResult != null) {
						for (int i = 0; i < searchResult.size(); i++) {
							if (searchResult.get(i).searchResultType.equals(ServiceProvider.class.getSimpleName())) {
								ServiceProvider serviceProvider = (ServiceProvider) searchResult.get(i).searchResultResult;
								serviceProvider.setServiceProviderRank(offset + i + 1);
								// isFavorite may read the favorites file on this thread the first
								// time. The flag is set directly on the provider objects before
								// the list is passed on.
								serviceProvider.serviceProviderIsFavorite = isFavorite(serviceProvider);
							}
						}
					}

					notifyCaller((UiCallback)response.getRequest().getTarget(), searchResponse.getServerResponseObject(), requestId);
				}
				break;
			}
			case 1012:
				ServiceProviderServerResponse serviceProviderServerResponse = (ServiceProviderServerResponse) response.getTargetObj();
				if (validateResponse(serviceProviderServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), serviceProviderServerResponse.getServerResponseObject(), requestId);
				} else {
					notifyError((UiCallback) response.getRequest().getTarget(), response, requestId);
				}
				break;
			case 1010:
				ServiceProvidersServerResponse favoriteServiceProviderServerResponse = (ServiceProvidersServerResponse) response.getTargetObj();
				if (validateResponse(favoriteServiceProviderServerResponse.getServerResponseResult())) {
					ArrayList<ServiceProvider> serializedList = favoriteServiceProviderServerResponse.getServerResponseObject();
					
					if(serializedList!=null){
						// The file is written before the in-memory swap. A null list leaves both
						// untouched, but the caller is still notified with null.
						getFilesManager().save(Consts.FAVORITES_FILENAME, serializedList);
						synchronized (this) {
							// Holding the same lock as loadFavorites's check-and-set ensures that
							// check sees this assignment.
							_favorites = serializedList;
						}
						// Drops memoized searchFavorites results, which were computed from the old
						// list.
						clearCache();
					}
					notifyCaller((UiCallback)response.getRequest().getTarget(), favoriteServiceProviderServerResponse.getServerResponseObject(), requestId);
				}
				break;
			case 1023:
				ServiceProvidersServerResponse friendFavoriteServiceProviderServerResponse = (ServiceProvidersServerResponse) response.getTargetObj();
				if (validateResponse(friendFavoriteServiceProviderServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), friendFavoriteServiceProviderServerResponse.getServerResponseObject(), requestId);
				}else{
					notifyError((UiCallback) response.getRequest().getTarget(), response, requestId);
				}
				break;
			case 1014:
			case 1051:
				SearchServerResponse searchResponse = (SearchServerResponse) response.getTargetObj();
				if (validateResponse(searchResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), searchResponse.getServerResponseObject(), requestId);
				}
				break;
			case 1042:
				// The third-party reply is forwarded as the parsed details object, with no
				// result-code check.
				FacebookBusinessDetailsObject facebookBusinessDetailsObject = (FacebookBusinessDetailsObject) response.getTargetObj();
				notifyCaller((UiCallback)response.getRequest().getTarget(), facebookBusinessDetailsObject, requestId);
				break;
			case 1043:
				FoursquareBusinessDetailsObject foursquareBusinessDetailsObject = (FoursquareBusinessDetailsObject) response.getTargetObj();
				notifyCaller((UiCallback)response.getRequest().getTarget(), foursquareBusinessDetailsObject, requestId);
				break;
			case 1049:
				// getClass().equals needs an exact class match, so a subclass of UiHandler
				// receives nothing. The result code is not checked.
				if(response.getRequest().getTarget().getClass().equals(UiHandler.class)){
					SearchServerResponse restaurantsResponse = (SearchServerResponse) response.getTargetObj();
					((UiHandler)response.getRequest().getTarget()).onNetDataDone(restaurantsResponse.getServerResponseObject(), requestId);
				}
				break;
			case 1050:
				if(response.getRequest().getTarget().getClass().equals(UiHandler.class)){
					((UiHandler)response.getRequest().getTarget()).onNetDataDone(response.getTargetObj(), requestId);
				}
				break;
			case 1046:
				AppConfigServerResponse appConfigServerResponse = (AppConfigServerResponse) response.getTargetObj();
				ApplicationConfig applicationConfig = appConfigServerResponse.getServerResponseObject();
				// The reply is neither validated nor sent to the caller. A null config leaves the
				// saved file and AppManager's config unchanged.
				if(applicationConfig!=null){
					getFilesManager().save(Consts.APP_CONFIG_FILENAME, applicationConfig);
					AppManager.getInstance().setAppConfig(applicationConfig);
				}
				break;
			case 1047:
				ExternalReferencesServerResponse externalReferencesServerResponse = (ExternalReferencesServerResponse) response.getTargetObj();
				// The whole reply is forwarded, so the receiver reads its result code itself.
				notifyCaller((UiCallback)response.getRequest().getTarget(), externalReferencesServerResponse, requestId);
				break;
			case 1026:
				RecentSearchesResponse recentResponse = (RecentSearchesResponse) response.getTargetObj();
				if (validateResponse(recentResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), recentResponse.getServerResponseObject(), requestId);
				}
				break;
			case 1027:
			case 1028:
			{
				UserActivityServerResponse userActivityServerResponse = (UserActivityServerResponse) response.getTargetObj();
				if (validateResponse(userActivityServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(),  userActivityServerResponse.getServerResponseObject(), requestId);
				}
				break;
			}
			case 1052:
				AppConfigServerResponse appConfigServerResponseByLocation = (AppConfigServerResponse) response.getTargetObj();
				ApplicationConfig applicationConfigByLocation = appConfigServerResponseByLocation.getServerResponseObject();
				// Proceeds only with at least one photo and a location naming a city or a state.
				// Otherwise the caller gets null.
				if(applicationConfigByLocation!=null && applicationConfigByLocation.getApplicationConfigPhotos() != null
						&& !applicationConfigByLocation.getApplicationConfigPhotos().isEmpty() && applicationConfigByLocation.getApplicationConfigLocation() != null
						&&  (applicationConfigByLocation.getApplicationConfigLocation().getCity() != null || applicationConfigByLocation.getApplicationConfigLocation().getState() != null))
				{
					// The city takes precedence, and the state is used only when the city is null.
					String cityNameString = (applicationConfigByLocation.getApplicationConfigLocation().getCity() == null)?
							applicationConfigByLocation.getApplicationConfigLocation().getState(): applicationConfigByLocation.getApplicationConfigLocation().getCity();
					// Any name containing New York, in any letter case, gets null, the same answer
					// as when no image is available.
					if(cityNameString.toLowerCase().contains("New York".toLowerCase())) {
						notifyCaller((UiCallback)response.getRequest().getTarget(), null, requestId);
					}else if(!isInsideFilesDir(new File(Consts.FILES_DIR + cityNameString + ".jpg"))) {
						notifyCaller((UiCallback)response.getRequest().getTarget(), null, requestId);
					}else if(new File(Consts.FILES_DIR+cityNameString+ ".jpg").exists())
					{
						// A cached city picture is copied over the shared dynamic image, and the
						// caller gets the city name.
						getFilesManager().copy(new File(Consts.FILES_DIR+cityNameString + ".jpg"), new File(Consts.FILES_DIR + Consts.DYNAMIC_IMAGE_PATH));
						setCityImage(cityNameString);
						notifyCaller((UiCallback)response.getRequest().getTarget(), cityNameString, requestId);
					}else{
						// Only the first photo URL is tried. The download goes to the shared
						// dynamic image path and is then copied to the city-named file, so the
						// next reply for that city takes the cached branch above.
						String url = applicationConfigByLocation.getApplicationConfigPhotos().get(0).getPhotoFileUrl();
						boolean download = getFilesManager().downloadFile(url, Consts.FILES_DIR + Consts.DYNAMIC_IMAGE_PATH, false);
						if(download){
							getFilesManager().copy(new File(Consts.FILES_DIR + Consts.DYNAMIC_IMAGE_PATH), new File(Consts.FILES_DIR + cityNameString + ".jpg"));
							setCityImage(cityNameString);
							notifyCaller((UiCallback)response.getRequest().getTarget(), cityNameString, requestId);
						}else{
							// A failed download leaves _cityImageName at its previous value.
							notifyCaller((UiCallback)response.getRequest().getTarget(), null, requestId);
						}
					}
				}else{
					notifyCaller((UiCallback)response.getRequest().getTarget(), null, requestId);
				}
				break;
			case 1044: {
				ServiceProviderCommentsServerResponse commentsServerResponse = (ServiceProviderCommentsServerResponse) response.getTargetObj();
				if (validateResponse(commentsServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), commentsServerResponse.getServerResponseObject(), requestId);
				}
				break;
			}
			case 1045:
				// Add and remove comment replies are forwarded whole, without a result-code check.
				AddCommentServerResponse addCommentServerResponse = (AddCommentServerResponse) response.getTargetObj();
				notifyCaller((UiCallback)response.getRequest().getTarget(), addCommentServerResponse, requestId);
				break;
			case 1048:
				RemoveCommentServerResponse removeCommentServerResponse = (RemoveCommentServerResponse) response.getTargetObj();
				notifyCaller((UiCallback)response.getRequest().getTarget(), removeCommentServerResponse, requestId);
				break;
			case 1041:
				// Opening hours and additional information are forwarded as inner payloads without
				// a result-code check.
				OpeningHoursServerResponse openingHoursServerResponse = (OpeningHoursServerResponse) response.getTargetObj();
				notifyCaller((UiCallback)response.getRequest().getTarget(), openingHoursServerResponse.getServerResponseObject(), requestId);
				break;
			case 1053:
				ServiceProviderAdditionalInfoServerResponse serviceProviderAdditionalInfoServerResponse = (ServiceProviderAdditionalInfoServerResponse) response.getTargetObj();
				notifyCaller((UiCallback)response.getRequest().getTarget(), serviceProviderAdditionalInfoServerResponse.getServerResponseObject(), requestId);
				break;
			case 1054:
				// Ids 1054, 1057, 1060 and 1061 each pass the raw reply object through.
				notifyCaller((UiCallback)response.getRequest().getTarget(), response.getTargetObj(), requestId);
				break;
			case 1055:
			{
				// Followers and following use the same reply type and are forwarded without a
				// result-code check.
				UserFriendsServerResponse userFollowersServerResponse = (UserFriendsServerResponse) response.getTargetObj();
				notifyCaller((UiCallback)response.getRequest().getTarget(), userFollowersServerResponse.getServerResponseObject(), requestId);
				break;
			}
			case 1056:
			{
				UserFriendsServerResponse userFollowingServerResponse = (UserFriendsServerResponse) response.getTargetObj();
				notifyCaller((UiCallback)response.getRequest().getTarget(), userFollowingServerResponse.getServerResponseObject(), requestId);
				break;
			}
			case 1057:
				notifyCaller((UiCallback)response.getRequest().getTarget(), response.getTargetObj(), requestId);
				break;
			// 1067 shares this case with the two activity feeds, and failures reach the caller as
			// errors.
			case 1066:
			case 1067:
			case 1081:{
				ActivityServerResponse activityServerResponse = (ActivityServerResponse) response.getTargetObj();
				if (validateResponse(activityServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), activityServerResponse.getServerResponseObject(), requestId);
				}else{
					notifyError((UiCallback) response.getRequest().getTarget(), response, requestId);
				}
				break;
			}
			case 1060:
				notifyCaller((UiCallback)response.getRequest().getTarget(), response.getTargetObj(), requestId);
				break;
			case 1061:
				notifyCaller((UiCallback)response.getRequest().getTarget(), response.getTargetObj(), requestId);
				break;
			case 1063:
			case 1062 : 
			{
				ActivityServerResponse activityServerResponseFollowing = (ActivityServerResponse) response.getTargetObj();
				if (validateResponse(activityServerResponseFollowing.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), activityServerResponseFollowing.getServerResponseObject(), requestId);
				}else{
					notifyError((UiCallback) response.getRequest().getTarget(), response, requestId);
				}
				break;
			}
			case 1072:
			{
				DirectionsServerResponse providerDirectionsServerResponse = (DirectionsServerResponse) response.getTargetObj();
				if (validateResponse(providerDirectionsServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), providerDirectionsServerResponse.getServerResponseObject(), requestId);
				} else {
					notifyError((UiCallback) response.getRequest().getTarget(), response, requestId);
				}
				break;
			}
			case 1070: {
				
				AddBroadcastServerResponse responseServerResponse = (AddBroadcastServerResponse) response.getTargetObj();
				if (validateResponse(responseServerResponse.getServerResponseResult())) {
					// Broadcasts are turned into activity events so they fit a list of other
					// activity. A null broadcast list still produces an empty event list for the
					// caller.
					ArrayList<Broadcast> broadcastArrayList = responseServerResponse.getServerResponseObject();
					 ArrayList<ActivityEvent> listEvents = new ArrayList<ActivityEvent>();
					if (broadcastArrayList != null) {
						// Read once, so every event carries the same sender object.
						User sender = AppManager.getInstance().getUserDetails();
						
						for (Broadcast broadcast : broadcastArrayList) {
							ActivityEvent event = new ActivityEvent();
							event.setActivityEventType(ActivityEventAction.UserSentBroadcast);
							ActivityEventObject object = new ActivityEventObject();
							object.setActivityBroadcast(broadcast);
							event.setAnalyticsEventUser(sender);
							event.setAnalyticsEventObject(object);
							// Inserting at index 0 reverses the server order: broadcasts [A, B, C]
							// become events [C, B, A].
							listEvents.add(0, event);
						}
					}
					
					notifyCaller((UiCallback)response.getRequest().getTarget(), listEvents, requestId);
				}else{
					notifyError((UiCallback) response.getRequest().getTarget(), response, requestId);
				}

				break;
			}
			case 1071: {
				
				AddBroadcastServerResponse responseServerResponse = (AddBroadcastServerResponse) response.getTargetObj();
				if (validateResponse(responseServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), responseServerResponse.getServerResponseObject(), requestId);
				}else{
					notifyError((UiCallback) response.getRequest().getTarget(), response, requestId);
				}
				break;
			}
			case 1083: {
				
				ServiceProviderPhotosServerResponse responseServerResponse = (ServiceProviderPhotosServerResponse) response.getTargetObj();
				if (validateResponse(responseServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), responseServerResponse.getServerResponseObject(), requestId);
				}else{
					notifyError((UiCallback) response.getRequest().getTarget(), response, requestId);
				}
				break;
			}
			case 1101:{
				// The leaderboard reuses the friends reply type.
				UserFriendsServerResponse userLeaderboardServerResponse = (UserFriendsServerResponse) response.getTargetObj();
				if (validateResponse(userLeaderboardServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), userLeaderboardServerResponse.getServerResponseObject(), requestId);
				}else{
					notifyError((UiCallback) response.getRequest().getTarget(), response, requestId);
				}
				break;
			}
			case 1097:
			{
				// Handles ad replies from both the query request and the term request.
				SponsoredReplyServerResponse adForSearchQueryServerResponse = (SponsoredReplyServerResponse) response.getTargetObj();
				if (validateResponse(adForSearchQueryServerResponse.getServerResponseResult())) {
					notifyCaller((UiCallback)response.getRequest().getTarget(), adForSearchQueryServerResponse.getServerResponseObject(), requestId);
				}else{
					notifyError((UiCallback) response.getRequest().getTarget(), response, requestId);
				}
				break;
			}
		}
	}

	/**
	 * Called only after the city's picture is in place at the dynamic image path.
	 */
	private void setCityImage(String cityNameString) {
		_cityImageName = cityNameString;
	}

	/**
	 * Canonical paths resolve . and .. segments and symbolic links before the comparison. The base
	 * always gets a trailing separator, so a sibling folder does not pass a plain prefix test.
	 * With base /data/files, /data/files/Rome.jpg passes, while /data/files2/Rome.jpg and
	 * /data/x.jpg do not.
	 */
	private boolean isInsideFilesDir(File file) {
		try {
			String base = new File(Consts.FILES_DIR).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the city image step is skipped.
			return false;
		}
	}

	/**
	 * Null until a 1052 reply stores a city picture. After that it keeps the last such city, even
	 * when later replies yield null.
	 */
	public String getCityImageName() {
		return _cityImageName;
	}
	
	/**
	 * Compares the reply's code string to the enum constant's name, so the match is exact and
	 * case-sensitive: "SUCCESS" passes, while "success" or a null code does not.
	 */
	public boolean validateResponse(ServerResponseResult result) {
		ServerRespnseResultCode serverRespnseResultCode = ServerRespnseResultCode.SUCCESS;
		String stringServerResponseResultCode = result.getServerResponseResultCode();
		return serverRespnseResultCode.name().equals(stringServerResponseResultCode);
	}

	@Override
	public void onNetError(int serial, BaseResponse response, int serialId) {
		// Search ids 1008, 1016 and 1025 turn a network failure into an empty list delivered as
		// ordinary data. Every other id, including searches 1019 and 1020, gets notifyError.
		if((serialId == 1016) || (serialId == 1008)){
			ArrayList<ServiceProvider> serializedList = new ArrayList<ServiceProvider>();
			notifyCaller((UiCallback)response.getRequest().getTarget(), serializedList, serialId);
		}else if(serialId == 1025){
			ArrayList<ServiceProvider> serializedList = new ArrayList<ServiceProvider>();
			notifyCaller((UiCallback)response.getRequest().getTarget(), serializedList, serialId);
		}else{
			notifyError((UiCallback) response.getRequest().getTarget(), response, serialId);
		}
	}

	/**
	 * Applies only to category searches and category ad requests built later. Requests already
	 * sent keep the radius they were built with.
	 */
	public void setSearchRadius(double searchRadius) {
		_searchRadius = searchRadius;
	}

	public double getSearchRadius() {
		return _searchRadius;
	}
}
