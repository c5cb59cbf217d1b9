package com.fenrolia.me.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrolia.me.FenroliaApplication;

import java.util.Arrays;
import java.util.List;

/**
 * Global constants. The host, the picture prefixes, the outside service URLs and FILES_DIR are set
 * by init(); the radii, the minimum withdraw amount and the privacy and terms URLs may be replaced
 * by the application config.
 */
public class Consts {

	public static String BASE_URL = "https://fenrolia.me/";

	public static String PROFILE_PICTURE_PREFIX = BASE_URL + "userPhotos/redirectToUserPhoto?userId=%s&photoType=%s";
	public static String BUSINESS_PICTURE_PREFIX = BASE_URL + "serviceProviderPhotos/redirectToServiceProviderPhoto?serviceProviderId=%s&photoType=%s";
	public static String BUSINESS_EXTERNAL_PICTURE_PREFIX = BASE_URL + "photo/redirectToPhoto?photoId=%s&photoType=%s";
	public static String PICTURE_PREFIX = BASE_URL + "photo/redirectToPhoto?photoId=%s&photoType=%s";

	public static String GOOGLE_MAPS_API_URL = "https://maps.googleapis.com/maps/api/";
	public static String FACEBOOK_GRAPH_URL = "https://graph.facebook.com/";
	public static String FOURSQUARE_API_URL = "https://api.foursquare.com/v2/";
	public static final String GOOGLE_PLACES_API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";

	public static String PRIVACY_URL = "https://fenrolia.me/privacy";
	public static String TERMS_AND_CONDITIONS_URL = "https://fenrolia.me/terms";
	public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.fenrolia.me";

	public static double DEFAULT_SEARCH_RADIUS = 20;
	public static double NEARBY_SEARCH_RADIUS = 2;
	public static int MINIMUM_WITHDRAW_AMOUNT = 10;

	public static String FILES_DIR;

	// File names of the files manager, and of the location image under FILES_DIR.
	public static final String USER_FILENAME = "user";
	public static final String FAVORITES_FILENAME = "favorites";
	public static final String CAT_FIRST_FILENAME = "categories_first_level";
	public static final String APP_CONFIG_FILENAME = "app_config";
	public static final String NOTIFICATIONS_ID_FILENAME = "notifications_id";
	public static final String FACEBOOK_USER_DETAILS = "facebook_user_details";
	public static final String TWITTER_USER_DETAILS = "twitter_user_details";
	public static final String AVATAR_FILENAME = "avatar";
	public static final String DYNAMIC_IMAGE_PATH = "dynamic_location_image.jpg";

	public static final int FENROLIA_ORANGE_COLOR = 0xFFFF684D;

	public static final List<String> PERMISSIONS_PUBLISH = Arrays.asList("publish_actions");
	public static final List<String> PERMISSIONS_FRIENDS = Arrays.asList("user_friends");

	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Restores the host saved by SecretSettingsFragment and the outside service URLs, each saved
	 * under the hash code of its default, and rebuilds the picture prefixes from the host.
	 */
	public static void init() {
		SharedPreferences prefs = FenroliaApplication._context.getSharedPreferences(
				FenroliaApplication._context.getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE);

		BASE_URL = prefs.getString("" + "https://fenrolia.me".hashCode(), "https://fenrolia.me/");
		PROFILE_PICTURE_PREFIX = BASE_URL + "userPhotos/redirectToUserPhoto?userId=%s&photoType=%s";
		BUSINESS_PICTURE_PREFIX = BASE_URL + "serviceProviderPhotos/redirectToServiceProviderPhoto?serviceProviderId=%s&photoType=%s";
		BUSINESS_EXTERNAL_PICTURE_PREFIX = BASE_URL + "photo/redirectToPhoto?photoId=%s&photoType=%s";
		PICTURE_PREFIX = BASE_URL + "photo/redirectToPhoto?photoId=%s&photoType=%s";

		GOOGLE_MAPS_API_URL = prefs.getString("" + "https://maps.googleapis.com/maps/api/".hashCode(), "https://maps.googleapis.com/maps/api/");
		FACEBOOK_GRAPH_URL = prefs.getString("" + "https://graph.facebook.com/".hashCode(), "https://graph.facebook.com/");
		FOURSQUARE_API_URL = prefs.getString("" + "https://api.foursquare.com/v2/".hashCode(), "https://api.foursquare.com/v2/");

		FILES_DIR = FenroliaApplication._context.getFilesDir() + "/";
	}
}
