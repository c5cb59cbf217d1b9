/*
 * Central process-wide object that owns the app's shared helpers and small pieces of state. Most
 * getters create their object on first call and keep it, so one instance of each logic class
 * serves the whole app. It reads and writes one app-private SharedPreferences file for flags, the
 * auth token and the image URL. It builds mail, SMS and share intents, and forwards location
 * events to the main screen's fragments. Construction starts a background thread that loads the
 * saved application config, copies its values into static settings in Consts, and then initialises
 * BusinessLogic. UI handlers are kept in a lock-guarded set that BaseLogic checks before it
 * delivers any network result.
 */
package com.fenrolia.me.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.CommunicationManager;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.items.ApplicationConfig;
import com.fenrolia.me.communication.network.items.ServiceProviderExternalReferences;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.fragments.BaseFragment;
import com.fenrolia.me.fragments.CategoriesGridFragment;
import com.fenrolia.me.fragments.LiveFragment;
import com.fenrolia.me.fragments.MainFragment;
import com.fenrolia.me.logic.items.CountriesList;
import com.fenrolia.me.logic.items.CountryCodeItem;
import com.fenrolia.me.logic.items.GamificationLogic;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Reached only through getInstance(), since the constructor is private; getInstance builds it on
 * the first call and returns the same object afterwards.
 */
public class AppManager {

	// -----------------------------------------------------------------------
	// Private Members.
	// -----------------------------------------------------------------------
	private static AppManager 			_instance;
	/**
	 * Lock used by registerHandler and removeReqFromQueue around changes to _uiHandlers;
	 * isHandlerRegistered and getRegisteredHandlers read the set without taking it.
	 */
	protected Object 					_syncObj = new Object();
	/**
	 * Loaded from assets on first use and reused after that; _typeFaceLight is filled only by
	 * getProximaNovaLight, because getTypeFaceLight returns the regular face.
	 */
	private Typeface					_typeFaceBold,
										_typeFaceRegular,
										_typeFaceLight;
	/**
	 * In-memory copy of the saved token; null means preferences have not been read yet in this
	 * process.
	 */
	private String 						_token = null;
	private FilesManager 				_filesManager;
	private GcmLogic 					_gcmLogic;
	private TwitterLogic 				_twitterLogic;
	private SyncLogic 					_syncLogic;
	private AnalyticsLogic 				_analyticsLogic;
	private BusinessLogic 				_businessLogic;
	private RegistrationLogic			_registrationLogic;

	private GamificationLogic 			_gamificationLogic;
	private LiveLogic 					_liveLogic;
	private LocationManager 			_locationManager;

	private MapFragment 				_mapFragment;
	private ApplicationConfig 			_appConfig;
	private ArrayList<CountryCodeItem> 	_countriesList;
	/**
	 * Null until a loaded config supplies a value; getUserProfileRecentFavoritesSize returns 20
	 * while it is null.
	 */
	private Integer						_userProfileRecentFavoritesSize;
	/**
	 * Taken once in the constructor, so a change to the device's default zone later in the process
	 * is not picked up by getTimezoneId.
	 */
	private final String 				_timezoneId;

	/**
	 * Handlers that may still receive results; once a handler is removed, BaseLogic's notifyUi and
	 * notifyUiError skip it silently.
	 */
	protected HashSet<UiHandler> _uiHandlers = new HashSet<UiHandler>();
	/**
	 * Filled from the saved user file by getUserDetails; if that load returns null the field stays
	 * null and the next call tries the file again.
	 */
	private User 						_user ;

	// -----------------------------------------------------------------------
	// Class Constructor.
	// -----------------------------------------------------------------------
	private AppManager() {
			// Created first, because the thread started by initAll loads the config file through
			// this manager.
			_filesManager = new FilesManager();
			_timezoneId = TimeZone.getDefault().getID();

			// getAnalyticsLogic creates the analytics object here, so it exists before
			// Consts.init() and before the background thread starts.
			getAnalyticsLogic().sendAFInitEvent();
			getAnalyticsLogic().sendTwitterInitEvent();

			// Runs before initAll(), so the overrides that deployConfigurations writes into Consts
			// on the background thread come after this step.
			Consts.init();
			// Published before initAll(): its thread reaches the files manager through getInstance().
			_instance = this;
			// Returns at once; config loading and business data setup finish later on their own
			// thread.
			initAll();
	}

	// -----------------------------------------------------------------------
	// Singleton.
	// -----------------------------------------------------------------------
	public static AppManager getInstance() {
		// No lock is taken. The first caller builds the instance, and because the constructor
		// assigns _instance before starting its thread, a getInstance call from that thread sees
		// this object rather than building a second one.
		if (_instance == null)
			_instance = new AppManager();

		return _instance;
	}

	// -----------------------------------------------------------------------
	// hasInternetConnection
	// -----------------------------------------------------------------------
	public boolean hasInternetConnection() {
		// Only Wi-Fi and mobile networks are checked, and mobile is looked at only when Wi-Fi is
		// not connected. Any exception during the lookup is printed and the method returns false.
		boolean result = false;
		try
		{
			ConnectivityManager connMgr = (ConnectivityManager) FenroliaApplication._context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr != null)
			{
				NetworkInfo wifi = connMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifi.isConnected())
					result = true;
				else
				{
					NetworkInfo mobile = connMgr
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (mobile.isConnected())
						result = true;
				}
			}

		} catch (Exception e)		{
			e.printStackTrace();
		}
		return result;
	}

	// -----------------------------------------------------------------------
	// getFilesManager
	// -----------------------------------------------------------------------
	public FilesManager getFilesManager() {
		// The constructor already sets this field, so this branch acts only as a fallback.
		if (_filesManager == null)
			_filesManager = new FilesManager();

		return _filesManager;
	}

	// -----------------------------------------------------------------------
	// getRegistrationLogic
	// -----------------------------------------------------------------------
	public RegistrationLogic getRegistrationLogic() {
		// Same pattern as the other logic getters: created on first call, then the same object is
		// returned.
		if (_registrationLogic == null)
			_registrationLogic = new RegistrationLogic();

		return _registrationLogic;
	}

	// -----------------------------------------------------------------------
	// getGcmLogic
	// -----------------------------------------------------------------------
	public GcmLogic getGcmLogic() {
		if (_gcmLogic == null)
			_gcmLogic = new GcmLogic();

		return _gcmLogic;
	}

	// -----------------------------------------------------------------------
	// getTwitterLogic
	// -----------------------------------------------------------------------
	public TwitterLogic getTwitterLogic() {
		if (_twitterLogic == null)
			_twitterLogic = new TwitterLogic();

		return _twitterLogic;
	}

	// -----------------------------------------------------------------------
	// getSyncLogic
	// -----------------------------------------------------------------------
	public SyncLogic getSyncLogic() {
		if (_syncLogic == null)
			_syncLogic = new SyncLogic();

		return _syncLogic;
	}

	// -----------------------------------------------------------------------
	// getAnalyticsLogic
	// -----------------------------------------------------------------------
	public AnalyticsLogic getAnalyticsLogic() {
		// First called from the constructor, before _instance is assigned.
		if (_analyticsLogic == null)
			_analyticsLogic = new AnalyticsLogic();

		return _analyticsLogic;
	}

	// -----------------------------------------------------------------------
	// getBusinessLogic
	// -----------------------------------------------------------------------
	public synchronized BusinessLogic getBusinessLogic() {
		// Synchronized on this instance, so the initAll thread and other callers that reach it at
		// the same time get one shared BusinessLogic.
		if (_businessLogic == null)
			_businessLogic = new BusinessLogic();

		return _businessLogic;
	}

	// -----------------------------------------------------------------------
	// getGamificationLogic
	// -----------------------------------------------------------------------
	public GamificationLogic getGamificationLogic() {
		if (_gamificationLogic == null)
			_gamificationLogic = new GamificationLogic();

		return _gamificationLogic;
	}

	// -----------------------------------------------------------------------
	// getLiveLogic
	// -----------------------------------------------------------------------
	public LiveLogic getLiveLogic() {
		if (_liveLogic == null)
			_liveLogic = new LiveLogic();

		return _liveLogic;
	}

	// -----------------------------------------------------------------------
	// getLocationManager
	// -----------------------------------------------------------------------
	public LocationManager getLocationManager() {
		if (_locationManager == null)
			_locationManager = new LocationManager();

		return _locationManager;
	}

	// -----------------------------------------------------------------------
	// savePrefrences
	// -----------------------------------------------------------------------
	public synchronized void savePrefrences(String str, String name) {
		// Every preference accessor opens the same file, named after the package. This pair also
		// passes MODE_MULTI_PROCESS; the int accessors and the two-argument string getter pass
		// MODE_PRIVATE alone. commit() writes synchronously and returns only after the write.
		SharedPreferences prefs = FenroliaApplication._context.getSharedPreferences(
				FenroliaApplication._context.getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		Editor e = prefs.edit();
		e.putString(str, name);
		e.commit();
	}

	// -----------------------------------------------------------------------
	// getPrefrences
	// -----------------------------------------------------------------------
	public synchronized String getPrefrences(String str) {
		SharedPreferences prefs = FenroliaApplication._context.getSharedPreferences(
				FenroliaApplication._context.getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE
						| Context.MODE_MULTI_PROCESS);

		// A missing key gives an empty string, which callers such as getFenroliaToken and
		// getUserImageURL pass on as-is.
		return prefs.getString(str, "");
	}

	// -----------------------------------------------------------------------
	// getIntPrefrences
	// -----------------------------------------------------------------------
	public synchronized int getIntPrefrences(String str) {
		SharedPreferences prefs = FenroliaApplication._context.getSharedPreferences(
				FenroliaApplication._context.getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE
		);
		// A missing key gives 0.
		return prefs.getInt(str, 0);
	}

	// -----------------------------------------------------------------------
	// getPrefrences
	// -----------------------------------------------------------------------
	public synchronized String getPrefrences(String str, String defaultType) {
		SharedPreferences prefs = FenroliaApplication._context.getSharedPreferences(
				FenroliaApplication._context.getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE
		);
		// The caller's default is returned when the key is absent.
		return prefs.getString(str, defaultType);
	}

	// -----------------------------------------------------------------------
	// savePrefrences
	// -----------------------------------------------------------------------
	public synchronized void savePrefrences(String str, int name) {
		SharedPreferences prefs = FenroliaApplication._context.getSharedPreferences(
				FenroliaApplication._context.getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE
		);
		Editor e = prefs.edit();
		e.putInt(str, name);
		e.commit();
	}

	// -----------------------------------------------------------------------
	// getPrefrences
	// -----------------------------------------------------------------------
	public synchronized int getPrefrences(String str, int defaultType) {
		SharedPreferences prefs = FenroliaApplication._context.getSharedPreferences(
				FenroliaApplication._context.getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE
		);
		// Used by the 1/0 flags below, which pass 0 as the default so that a missing key reads as
		// false.
		return prefs.getInt(str, defaultType);
	}

	// -----------------------------------------------------------------------
	// isFirstTime
	// -----------------------------------------------------------------------
	public boolean isFirstTime(String key) {
		// Returns true exactly once per key. The first call finds no entry, gets the default
		// "true", stores "false" and returns true; later calls read "false". For example,
		// isFirstTime("Tour") reads and writes the key "ISFIRSTTIMETour".
		if ("true".equals(getPrefrences("ISFIRSTTIME" + key, "true"))) {
			savePrefrences("ISFIRSTTIME" + key, "false");
			return true;
		} else {
			return false;
		}
	}

	// -----------------------------------------------------------------------
	// getRegisteredHandlers
	// -----------------------------------------------------------------------
	public HashSet<UiHandler> getRegisteredHandlers()	{
		// Returns the live set itself, and callers iterate it without holding _syncObj.
		return _uiHandlers;
	}

	// -----------------------------------------------------------------------
	// registerHandler
	// -----------------------------------------------------------------------
	public void registerHandler(UiHandler handler) {
		// HashSet ignores a handler that is already registered, so registering twice needs only
		// one unregister.
		synchronized (_syncObj)	{
				_uiHandlers.add(handler);
		}
	}

	// -----------------------------------------------------------------------
	// unRegisterHandler
	// -----------------------------------------------------------------------
	public void unRegisterHandler(UiHandler handler) {
		// A null handler is ignored; any other is removed under the lock.
		if (handler != null)
			removeReqFromQueue(handler);
	}

	// -----------------------------------------------------------------------
	// removeReqFromQueue
	// -----------------------------------------------------------------------
	private void removeReqFromQueue(UiHandler handler) {
		synchronized (_syncObj)	{
			// Removing a handler that is not in the set changes nothing.
			if (_uiHandlers.contains(handler))
				_uiHandlers.remove(handler);
		}
	}

	// -----------------------------------------------------------------------
	// isHandlerRegistered
	// -----------------------------------------------------------------------
	public boolean isHandlerRegistered(UiHandler handler)	{
		// BaseLogic calls this before every UI delivery.
		return _uiHandlers.contains(handler);
	}

	// -----------------------------------------------------------------------
	// getTypeFaceBold
	// -----------------------------------------------------------------------
	public Typeface getTypeFaceBold() {
		// The asset is read once; later calls return the cached face.
		if (_typeFaceBold == null) {
			_typeFaceBold = Typeface.createFromAsset(FenroliaApplication._context.getAssets(), "fonts/ProximaNova-Bold.ttf");
		}
		return _typeFaceBold;
	}

	// -----------------------------------------------------------------------
	// getTypeFaceLight
	// -----------------------------------------------------------------------
	public Typeface getTypeFaceLight() {
		// Gives the regular face, not the light one.
		return getTypeFaceRegular();
	}

	// -----------------------------------------------------------------------
	// getTypeFaceRegular
	// -----------------------------------------------------------------------
	public Typeface getTypeFaceRegular() {
		if (_typeFaceRegular == null) {
			_typeFaceRegular = Typeface.createFromAsset(FenroliaApplication._context.getAssets(), "fonts/ProximaNova-Regular.ttf");
		}
		return _typeFaceRegular;
	}

	// -----------------------------------------------------------------------
	// getProximaNovaLight
	// -----------------------------------------------------------------------
	public Typeface getProximaNovaLight() {
		if (_typeFaceLight == null) {
			_typeFaceLight = Typeface.createFromAsset(FenroliaApplication._context.getAssets(), "fonts/ProximaNova-Light.otf");
		}
		return _typeFaceLight;
	}

	// -----------------------------------------------------------------------
	// getUserImagePath
	// -----------------------------------------------------------------------
	public String getUserImagePath() {
		// Only builds the path; whether an image exists there is tracked separately by the
		// PREF_HAS_IMAGE flag.
		return Consts.FILES_DIR + "images/" + Consts.AVATAR_FILENAME + ".jpeg";
	}

	// -----------------------------------------------------------------------
	// setHasUserImage
	// -----------------------------------------------------------------------
	public void setHasUserImage(boolean isIt) {
		// Stored as 1 or 0. hasUserImage treats anything but 1 as false, including a missing key,
		// which reads as 0.
		savePrefrences("PREF_HAS_IMAGE", isIt? 1 : 0);
	}

	// -----------------------------------------------------------------------
	// hasUserImage
	// -----------------------------------------------------------------------
	public boolean hasUserImage() {
		return getPrefrences("PREF_HAS_IMAGE", 0) == 1;
	}

	// -----------------------------------------------------------------------
	// getUserDetails
	// -----------------------------------------------------------------------
	public User getUserDetails() {
		if (_user == null) {
			// The loaded object is cast to User, so the file must hold a User. A null result is
			// not cached.
			_user = (User) getFilesManager().load(Consts.USER_FILENAME);
		}

		return _user;
	}

	// -----------------------------------------------------------------------
	// setIsLoggedIn
	// -----------------------------------------------------------------------
	public synchronized void setIsLoggedIn(boolean isIt) {
		// Same 1/0 encoding as the image flag; a user who never logged in reads as 0, which is
		// false.
		savePrefrences("PREF_LOGGED_IN", isIt? 1 : 0);
	}

	// -----------------------------------------------------------------------
	// isLoggedIn
	// -----------------------------------------------------------------------
	public synchronized boolean isLoggedIn() {
		int res = getPrefrences("PREF_LOGGED_IN", 0);

		return res == 1;
	}

	// -----------------------------------------------------------------------
	// getCountryCodesList
	// -----------------------------------------------------------------------
	public ArrayList<CountryCodeItem> getCountryCodesList() {
		// Parsed on first request. If parsing throws, the trace is printed, null is returned and
		// the next call tries again.
		if (_countriesList == null) {
			try {
				initCountriesList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return _countriesList;
	}

	// -----------------------------------------------------------------------
	// initAll
	// -----------------------------------------------------------------------
	public void initAll() {
		// The order inside run() matters. getAppConfig loads the saved config into _appConfig, and
		// deployConfigurations reads that field directly without loading it, so it must come
		// second. initData runs last. An exception at any step skips the remaining steps and is
		// only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// init application config
					getAppConfig();
					deployConfigurations();

					// init business logic and init what needs to be called
					getBusinessLogic().initData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// -----------------------------------------------------------------------
	// initCountriesList
	// -----------------------------------------------------------------------
	private void initCountriesList() throws UnsupportedEncodingException,
			IOException {
		// The asset is read as UTF-8 JSON into CountriesList, which is stored in an
		// ArrayList<CountryCodeItem> field.
		InputStream in_s = FenroliaApplication._context.getAssets().open("CountryCodes.json");
		try {
		Gson gson = new Gson();
		JsonReader reader = new JsonReader(new InputStreamReader(in_s, "UTF-8"));
		CountriesList ret = gson.fromJson(reader, CountriesList.class);

		// Set only after a full parse, so a failed parse leaves the field null.
		_countriesList = ret;
		} finally {
			// The stream is closed even when parsing throws.
			in_s.close();
		}
	}

	// -----------------------------------------------------------------------
	// getCountryIndexByISO
	// -----------------------------------------------------------------------
	@SuppressLint("DefaultLocale")
	public CountryCodeItem getCountryIndexByISO(String iso) {
		// Loads the list if needed. The match ignores case and the first match wins, so "us" and
		// "US" find the same entry; null means no code matched. iso must not be null.
		getCountryCodesList();
		for (CountryCodeItem country : _countriesList) {
			if (country.getCode().toLowerCase().equals(iso.toLowerCase())) {
				return country;
			}
		}

		return null;
	}

	// -----------------------------------------------------------------------
	// sendGeneralEmail
	// -----------------------------------------------------------------------
	public void sendGeneralEmail(Activity activity) {
		// Fixed greeting body for the general support mail.
		String body = "I'm a fan!";
		body += "\n";

		// Only the address is URI-encoded; the subject and body go into the mailto string as they
		// are.
		sendEmail(activity, "mailto:" + Uri.encode("support@helpdesk.example") + "?subject=Hi Fenrolia&body=" + body);
	}


	public void sendGeneralEmail(Activity activity, String mail) {
		// Opens a mail to the given address with an empty subject and body.
		sendEmail(activity, "mailto:" + Uri.encode(mail) + "?subject=" + "&body=" + "");
	}

	public void sendGeneralEmail(Activity activity, String mail, String subject, String body) {
		// Subject and body are not encoded here, so callers must escape characters such as &
		// themselves; sendReportMistakeEmail does this for its body.
		sendEmail(activity, "mailto:" + Uri.encode(mail) + "?subject=" + subject + "&body=" + body);
	}

	public void sendGeneralSMS(Activity activity, String number, String message ) {
		// The message and the recipient go in extras on a VIEW intent with an sms: URI. "" +
		// message turns a null message into the text "null". A null number leaves the address
		// extra unset.
		Intent sendIntent = new Intent("android.intent.action.VIEW");
		sendIntent.setData(Uri.parse("sms:"));
		sendIntent.putExtra("sms_body", "" + message);
		if (number != null)
			sendIntent.putExtra("address", number);

		// Without an activity, the app context is used, and it needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity.
		if (activity != null)
			activity.startActivity(sendIntent);
		else {
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			FenroliaApplication._context.startActivity(sendIntent);
		}
	}

	/**
	 * Shares plain text through a chooser; with a null activity nothing is started.
	 */
	public void socialShare(Activity activity, String subject, String text) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		if (activity != null) {
			activity.startActivity(Intent.createChooser(sharingIntent, "How do you want to share?"));
		}
	}

	// -----------------------------------------------------------------------
	// openCantAccessEmail
	// -----------------------------------------------------------------------
	public void openCantAccessEmail(Activity activity, String number) {
		// The number is appended after the label with no space.
		String body = "I'm having trouble signing in.";
		body += "\n";
		body += "My phone number is:" + number;
		body += "\n";
		body += "I can't:";

		sendEmail(activity, "mailto:" + Uri.encode("support@helpdesk.example") + "?subject=Hi Fenrolia&body=" + body);
		}

	// -----------------------------------------------------------------------
	// sendReportMistakeEmail
	// -----------------------------------------------------------------------
	public void sendReportMistakeEmail(Activity activity, ServiceProvider provider, boolean isAddress, boolean isPhoneNumber, boolean isBusinessName ) {
		// Stays -1 when there is no provider or no id.
		int businessId = -1;
		if (provider != null && provider.getServiceProviderId() != null)
			businessId = provider.getServiceProviderId();

		String phoneNumber = "";
		String businessName = "";
		User user = getUserDetails();
		String userName = getUserName(user);

		if (provider != null && provider.getServiceProviderName() != null)
			businessName = provider.getServiceProviderName();

		// Only the first listed phone number is reported; with none, an empty string is used.
		if (provider != null && (provider.getServiceProviderPhoneNumbers() != null && provider.getServiceProviderPhoneNumbers().isEmpty() == false))
			phoneNumber = provider.getServiceProviderPhoneNumbers().get(0).getPhoneNumberNumber();

		// Slots in order: the business name, then one line for each field flagged as wrong, then
		// the phone number, the id and the user name. For example, isAddress and isBusinessName
		// set give "Address\nName\n" in the middle.
		String str = "Hi,\nI found a mistake in %s's\n%s%s%s\nBusiness phone number is: %s \n" +
				"Internal businessID is: %s \n\nThanks,\n%s";
		String body = String.format(str,
				businessName,
				isAddress? "Address\n":"",
				isPhoneNumber? "Phone number\n":"",
				isBusinessName? "Name\n":"",
				phoneNumber,
				"" + businessId,
				userName);


		// & and # in the body are percent-encoded, so they cannot end the body parameter or start
		// a fragment in the mailto URI.
		sendEmail(activity, "mailto:" + Uri.encode("support@helpdesk.example") + "?subject=" + "Hi Fenrolia, I found a mistake in business details&body=" + body.replace("&", "%26").replace("#", "%23"));
	}

	// -----------------------------------------------------------------------
	// sendEmail
	// -----------------------------------------------------------------------
	private void sendEmail(Activity activity, String url) {
		// An ACTION_SENDTO intent carrying the mailto URI, wrapped in a chooser. Without an
		// activity, the chooser gets NEW_TASK so the app context can start it.
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setType("text/html");
		i.setData(Uri.parse(url));

		Intent chooser = Intent.createChooser(i, "Send Email");

		if (activity != null)
			activity.startActivity(chooser);
		else{
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			FenroliaApplication._context.startActivity(chooser);
		}
	}

	// -----------------------------------------------------------------------
	// saveFenroliaToken
	// -----------------------------------------------------------------------
	public void saveFenroliaToken(ArrayList<HashMap<String, String>> headerFields) {
		// headerFields must not be null, and each map must have at least one entry, because the
		// loop indexes the first key without checking.
		Iterator<HashMap<String, String>> iterator = headerFields.iterator();

		while (iterator.hasNext()) {
			HashMap<String, String> map = iterator.next();

			// Each map is read as one header, and only its first key and value are used. The first
			// map whose key is "Fenrolia-Token", ignoring case, wins. If none matches, the stored
			// token is left unchanged.
			if (!((String) map.keySet().toArray()[0]).equalsIgnoreCase("Fenrolia-Token"))
				continue;

			if (CommunicationManager.DEBUG)
				Log.i("AppManager", "Saving Token");

			// The token is both persisted and cached in memory, so getFenroliaToken() does not reread
			// preferences.
			savePrefrences("PREF_FENROLIA_TOKEN", (String)map.values().toArray()[0]);
			_token = (String) map.values().toArray()[0];
			return;
		}
	}

	// -----------------------------------------------------------------------
	// getFenroliaToken
	// -----------------------------------------------------------------------
	public String getFenroliaToken() {
		// An empty string read from preferences is cached too, so only saveFenroliaToken() replaces
		// it later in this process.
		if (_token == null)
			_token = getPrefrences("PREF_FENROLIA_TOKEN");

		return _token;
	}

	/**
	 * The platform requires the phone-state permission for getDeviceId().
	 */
	public String getDeviceIMEI() {
		TelephonyManager telephonyManager =
				(TelephonyManager) FenroliaApplication._context
						.getSystemService(Context.TELEPHONY_SERVICE);
		/*
		 * getDeviceId() returns the unique device ID. For example,the IMEI for
		 * GSM and the MEID or ESN for CDMA phones.
		 */
		return telephonyManager.getDeviceId();
	}

	// -----------------------------------------------------------------------
	// getUserImageURL
	// -----------------------------------------------------------------------
	public String getUserImageURL() {
		// The stored value is appended to the prefix; if nothing was stored, the prefix alone is
		// returned.
		return Consts.PROFILE_PICTURE_PREFIX + getPrefrences("PREF_IMAGE_URL");
	}

	// -----------------------------------------------------------------------
	// setUserImageURL
	// -----------------------------------------------------------------------
	public void setUserImageURL(String str) {
		savePrefrences("PREF_IMAGE_URL", str);
	}

	// -----------------------------------------------------------------------
	// getUserName
	// -----------------------------------------------------------------------
	public String getUserName(User user) {
		// A null user falls back to the saved user. Missing parts become "", so the result always
		// contains the separating space: first name only gives that name plus a trailing space.
		// With no user at all, the result is "".
		if (user == null)
			user = getUserDetails();

		String result = "";
		if (user != null) {
			String first = "";
			String last    = "";
			if (user.getUserLastName() != null)
				last = user.getUserLastName();
			if (user.getUserFirstName() != null)
				first = user.getUserFirstName();

			result = first + " " + last;
		}
		return result;
	}

	// -----------------------------------------------------------------------
	// getUserFirstName
	// -----------------------------------------------------------------------
	public String getUserFirstName(User user) {
		// Returns only the first name, or "" when there is no user or no first name.
		if (user == null)
			user = getUserDetails();

		String result = "";
		if (user != null) {
			String first = "";
			if (user.getUserFirstName() != null)
				first = user.getUserFirstName();

			result = first;
		}
		return result;
	}

	// -----------------------------------------------------------------------
	// getMapFragment
	// -----------------------------------------------------------------------
	public MapFragment getMapFragment() {
		// Created once and handed to every caller.
		if (_mapFragment == null)
			_mapFragment = MapFragment.newInstance();

		return _mapFragment;
	}

	// -----------------------------------------------------------------------
	// getAppConfig
	// -----------------------------------------------------------------------
	public ApplicationConfig getAppConfig() {
		// Loaded from the saved file on first call. The initAll thread calls this before
		// deployConfigurations reads the field.
		if (_appConfig == null)
			_appConfig = (ApplicationConfig) getFilesManager().load(Consts.APP_CONFIG_FILENAME);

		return _appConfig;
	}

	// -----------------------------------------------------------------------
	// setAppConfig
	// -----------------------------------------------------------------------
	public void setAppConfig(ApplicationConfig appConfig) {
		// Replaces the cached config without running deployConfigurations again, so the values in
		// Consts stay as they were set at startup.
		_appConfig = appConfig;
	}

	// -----------------------------------------------------------------------
	// deployConfigurations
	// -----------------------------------------------------------------------
	private void deployConfigurations() {
		// A value overrides a Consts setting only when it is present. Numeric values must also be
		// non-zero and different from the current one. For example, a search radius of 0 in the
		// config leaves DEFAULT_SEARCH_RADIUS unchanged.
		if (_appConfig != null) {
			if (_appConfig.getApplicationConfigSearchQueryRadius() != null &&
				_appConfig.getApplicationConfigSearchQueryRadius() != 0 &&
				_appConfig.getApplicationConfigSearchQueryRadius() != Consts.DEFAULT_SEARCH_RADIUS) {
				Consts.DEFAULT_SEARCH_RADIUS = _appConfig.getApplicationConfigSearchQueryRadius();
			}

			if (_appConfig.getApplicationConfigPrivacyEndpoint() != null &&
				Consts.PRIVACY_URL.equals(_appConfig.getApplicationConfigPrivacyEndpoint()) == false) {
				Consts.PRIVACY_URL = _appConfig.getApplicationConfigPrivacyEndpoint();
			}

			if (_appConfig.getApplicationConfigTermsEndpoint() != null &&
					Consts.TERMS_AND_CONDITIONS_URL.equals(_appConfig.getApplicationConfigTermsEndpoint()) == false) {
				Consts.TERMS_AND_CONDITIONS_URL = _appConfig.getApplicationConfigTermsEndpoint();
			}

			// Unlike the radius values, this size is taken even when it is 0.
			if (_appConfig.getApplicationConfigUserActivityServiceProviderFilteredSize() != null) {
				_userProfileRecentFavoritesSize = _appConfig.getApplicationConfigUserActivityServiceProviderFilteredSize();
			}

			if (_appConfig.getApplicationConfigNearBySearchQueryRadius() != null &&
					_appConfig.getApplicationConfigNearBySearchQueryRadius() != 0 &&
					_appConfig.getApplicationConfigNearBySearchQueryRadius() != Consts.NEARBY_SEARCH_RADIUS) {
				Consts.NEARBY_SEARCH_RADIUS = _appConfig.getApplicationConfigNearBySearchQueryRadius();
			}

			if (_appConfig.getApplicationConfigMinimumWithdrawAmount() != null &&
					_appConfig.getApplicationConfigMinimumWithdrawAmount() != 0 &&
					_appConfig.getApplicationConfigMinimumWithdrawAmount() != Consts.MINIMUM_WITHDRAW_AMOUNT) {
				Consts.MINIMUM_WITHDRAW_AMOUNT = _appConfig.getApplicationConfigMinimumWithdrawAmount();
			}
		}
	}

	// -----------------------------------------------------------------------
	// getExternalReferenceToken
	// -----------------------------------------------------------------------
	public String getExternalReferenceToken(String refName) {
		// Returns "" for a null name, a missing config or an empty reference list, and also when
		// no reference matches. The first reference whose source name equals refName wins, and its
		// token may itself be null.
		String token = "";
		if (refName == null)
			return token;

		// getInstance() returns this same object.
		ApplicationConfig appConfig = AppManager.getInstance().getAppConfig();
		if (appConfig != null &&
			appConfig.getApplicationConfigServiceProviderExternalReferences() != null &&
			appConfig.getApplicationConfigServiceProviderExternalReferences().isEmpty() == false ) {

			Iterator<ServiceProviderExternalReferences> iterator = appConfig.getApplicationConfigServiceProviderExternalReferences().iterator();
			while (iterator.hasNext()) {
				ServiceProviderExternalReferences ref = iterator.next();
				if (ref.getServiceProviderExternalReferencesExternalReference() != null &&
					ref.getServiceProviderExternalReferencesExternalReference().externalReferenceExternalReferenceSource != null &&
					refName.equals(ref.getServiceProviderExternalReferencesExternalReference().externalReferenceExternalReferenceSource.externalReferenceSourceName)) {
					token = ref.getServiceProviderExternalReferencesToken();
					break;
				}
			}
		}

		return token;
	}

	/**
	 * Asks the activity for the city image, then finds MainFragment by its class-name tag. It
	 * refreshes the fragment at index 0 if that is a LiveFragment, and redraws the map at index 1
	 * if that is a CategoriesGridFragment. Any exception is printed and ignored.
	 */
	public void locationArrived(MainActivity context) {
		if (context != null) {
			context.sendCityImageRequest();
			try {
				Fragment f = context.getFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
				if (f != null && f instanceof MainFragment) {
					BaseFragment baseF = ((MainFragment)f).getFragmentAtIndex(0);
					if (baseF != null && baseF instanceof LiveFragment)
						((LiveFragment) baseF).updateData();

					baseF = ((MainFragment)f).getFragmentAtIndex(1);
					if (baseF != null && baseF instanceof CategoriesGridFragment)
						((CategoriesGridFragment)baseF).doMap();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the event to MainFragment when it is found under its class-name tag; exceptions are
	 * printed and ignored.
	 */
	public void addressArrived(MainActivity context) {
		if (context != null) {
			try {
				Fragment f = context.getFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
				if (f != null && f instanceof MainFragment) {
					((MainFragment)f).addressArrived();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 20 is used until a loaded config sets the size.
	 */
	public int getUserProfileRecentFavoritesSize() {
		if (_userProfileRecentFavoritesSize == null)
			return 20;

		return _userProfileRecentFavoritesSize;
	}

	public String getTimezoneId() {
		// _timezoneId is final and set in the constructor, so the fallback branch is not reached
		// once construction finishes.
		return _timezoneId == null? TimeZone.getDefault().getID() : _timezoneId;
	}
}
