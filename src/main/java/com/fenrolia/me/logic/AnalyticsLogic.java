/*
 * Sends app analytics to three SDKs (Google Analytics, AppsFlyer and the Facebook app-events
 * logger) from one event or screen call. sendEvent turns an enum value and optional key/value
 * pairs into one map that is handed to each sender. sendScreen records a screen view in Google
 * Analytics and as a plain Facebook event. The Google Analytics tracker is created lazily and
 * reused. The Facebook logger is created only by the first sendScreen with a non-null activity,
 * and until then sendFacebookEvent drops events. An int counter in private shared preferences
 * drives a launch-count event.
 */
package com.fenrolia.me.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.appsflyer.AppsFlyerLib;
import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.CommunicationManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsLogic {

    /**
     * Each constant carries the string used as the event name for AppsFlyer and Facebook and as
     * the category for Google Analytics.
     */
    public enum AnalyticsEvent{
        //APPSFLYER
        APPSFLYER_EVENT_REGISTRATION_STARTED("REGISTRATION_STARTED"),
        APPSFLYER_EVENT_REGISTRATION_COMPLETE("REGISTRATION_COMPLETE"),
        APPSFLYER_EVENT_REFERRAL_CODE_ENTERED("REFERRAL_CODE_ENTERED"),
        APPSFLYER_EVENT_ASK_SENT("ASK_SENT"),
        APPSFLYER_EVENT_SECOND_ASK_SENT("SECOND_ASK_SENT"),
        APPSFLYER_EVENT_ASK_ANSWERED("ASK_ANSWERED"),
        APPSFLYER_EVENT_ASK_UPVOTED("ASK_UPVOTED"),
        APPSFLYER_EVENT_PASSIVE_SEARCH_COMMITTED("PASSIVE_SEARCH_COMMITTED"),
        APPSFLYER_EVENT_PASSIVE_SEARCH_CATEGORY("PASSIVE_SEARCH_CATEGORY"),
        APPSFLYER_EVENT_STATIC_LOCATION("STATIC_LOCATION"),
        APPSFLYER_EVENT_RECOMMENDATION_THANKED("RECOMMENDATION_THANKED"),
        APPSFLYER_EVENT_COMMENT_THANKED("COMMENT_THANKED"),
        APPSFLYER_EVENT_COMMENT_ADDED("COMMENT_ADDED"),
        APPSFLYER_EVENT_CASH_OUT("CASH_OUT"),
        APPSFLYER_EVENT_CASH_SCREEN("CASH_SCREEN"),
        APPSFLYER_EVENT_CASH_OUT_AMOUNT("CASH_OUT_AMOUNT"),
        APPSFLYER_EVENT_PAYPAL_STARTED("PAYPAL_STARTED"),
        APPSFLYER_EVENT_PAYPAL_SUCCESS("PAYPAL_SUCCESS"),
        APPSFLYER_EVENT_PAYPAL_FAILED("PAYPAL_FAILED"),
        APPSFLYER_EVENT_EXTENDED_GAMIFICATION_VIEW("GAMIFICATION_VIEW"),
        APPSFLYER_EVENT_MY_CODE_SCREEN("MY_CODE_SCREEN"),
        APPSFLYER_EVENT_MY_CODE_SCREEN_SHARE("MY_CODE_SCREEN_SHARE"),
        APPSFLYER_EVENT_GAMIFICATION_RULEZ("GAMIFICATION_RULEZ"),
        APPSFLYER_EVENT_OPENTABLE_CLICKED("OPENTABLE_CLICKED"),
        APPSFLYER_EVENT_SEAMLESS_CLICKED("SEAMLESS_CLICKED"),
        APPSFLYER_EVENT_ASK_THUMBED_UP("ASK_THUMBED_UP"),
        APPSFLYER_EVENT_ASK_THUMBED_DOWN("ASK_THUMBED_DOWN");

        private String type;
        AnalyticsEvent(String type) { this.type = type;}
        public String getType() { return type; }
    }

    /**
     * Shared tracker, null until initGA runs. It also keeps the screen name set by sendGAScreen
     * until that name is overwritten.
     */
    private Tracker _tracaker;
    /**
     * Stays null until getFacebookLogger is called from sendFBScreen.
     */
    private AppEventsLogger _facebooLogger;

    public AnalyticsLogic() {
        initGA();
        initAF();
    }


    /**
     * Calls initGA on every access so the tracker is created if still null. The method is
     * synchronized, so two concurrent callers here do not both build one.
     */
    private synchronized Tracker getTracker() {
        initGA();
        return _tracaker;
    }

    public void sendFacebookInitEvent(Activity activity) {
        AppEventsLogger.activateApp(activity);
        // The counter goes up by one on every call. The custom event is logged only on the call
        // that reads 2, which is the third; later calls read 3, 4 and so on and log nothing extra.
        int currCount =getPrefrences("PREF_ACRIVATION_COUNTER", 0);
        if (currCount == 2) {
            AppEventsLogger.newLogger(activity).logEvent("App Launched Third Time");
            savePrefrences("PREF_ACRIVATION_COUNTER", currCount + 1);

        } else {
            savePrefrences("PREF_ACRIVATION_COUNTER", currCount + 1);
        }

    }
    public void sendAFInitEvent() {
    }

    public void sendTwitterInitEvent() {
    }

    /**
     * Initialize a new tracker whenever the application is launched.
     */
    private void initGA() {

        // Built once, and later calls return early, so verbose logging and advertising-ID
        // collection are configured only at creation.
        if (_tracaker == null) {
            // Obtain the shared Tracker instance.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(FenroliaApplication._context);

            if (CommunicationManager.DEBUG) {
                analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            }

            _tracaker = analytics.newTracker(FenroliaApplication._context.getString(R.string.ga_tracking_id));
            _tracaker.enableAdvertisingIdCollection(true);
        }
    }

    private void initAF() {
    }


    /**
     * Send event triggers, this message will be send to Google Analytics, AppsFlyer and Facebook.
     *
     * @param event - event enum
     * @param data  - event extra data as 'key value' pair
     */
    public synchronized void sendEvent(final AnalyticsEvent event, Pair<String, String>... data) {
        // The event type is stored as both key and value, so the map is non-empty even with no
        // pairs; a pair with the same key overwrites it. Example:
        // sendEvent(APPSFLYER_EVENT_REGISTRATION_COMPLETE, null) gives
        // {REGISTRATION_COMPLETE=REGISTRATION_COMPLETE}.
        HashMap<String, String> map = new HashMap<>();
        map.put(event.getType(), event.getType());

        // A single null argument arrives as a null array, which this check skips.
        if (data != null) {
            for (Pair<String, String> pair : data)
                map.put(pair.first, pair.second);
        }

        sendGA(event, map);
        // AppsFlyer takes Object values, so the same entries are copied into a new map of that
        // type.
        sendAF(event, new HashMap<String, Object>(map));
        sendFacebookEvent(event, map);
    }


    private void sendAF(final AnalyticsEvent event, HashMap<String, Object> data) {
        AppsFlyerLib.getInstance().trackEvent(FenroliaApplication._context, event.getType(), data);
    }

    private void sendGA(final AnalyticsEvent event, HashMap<String, String> data) {
        // Clears any screen name left by sendGAScreen, so the event hit is not attached to the
        // last screen viewed.
        getTracker().setScreenName(null);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(event.getType())
                .setAll(data);

        getTracker().send(builder.build());
    }

    private void sendFacebookEvent(final AnalyticsEvent event, HashMap<String, String> data) {

        // Without a logger, which is set only after a screen was sent with an activity, the event
        // is not sent to Facebook.
        if (_facebooLogger != null) {
            Bundle bundle = new Bundle();
            if (data != null && !data.isEmpty()){
                for (Map.Entry<String, String> entry : data.entrySet()){
                    bundle.putString(entry.getKey(),entry.getValue());
                }
            }
            _facebooLogger.logEvent(event.getType(), bundle);
            // Besides the custom event, four event types also log a standard Facebook event.
            // Comparing the enum names as strings gives the same result as comparing the
            // constants.
            if (event.name().equals(AnalyticsEvent.APPSFLYER_EVENT_REGISTRATION_COMPLETE.name())){
                _facebooLogger.logEvent(
                        AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);

            } else if (event.name().equals(AnalyticsEvent.APPSFLYER_EVENT_ASK_SENT.name())) {
                _facebooLogger.logEvent(
                        AppEventsConstants.EVENT_NAME_SEARCHED);

            } else if (event.name().equals(AnalyticsEvent.APPSFLYER_EVENT_ASK_ANSWERED.name())) {
                _facebooLogger.logEvent(
                        AppEventsConstants.EVENT_NAME_ADDED_TO_CART);

            } else if (event.name().equals(AnalyticsEvent.APPSFLYER_EVENT_ASK_UPVOTED.name())) {
                _facebooLogger.logEvent(
                        AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST);

            }
        }


    }

    /**
     * Order matters for Facebook: sendFBScreen creates the logger that later sendEvent calls rely
     * on.
     */
    public synchronized void sendScreen(String screenName, final Activity activity) {
        sendFBScreen(screenName, activity);
        sendGAScreen(screenName);
        sendAFScreen(screenName);
    }

    private synchronized void sendAFScreen(String screenName){
    }

    private synchronized void sendGAScreen(final String screenName) {
        // The screen name stays on the tracker for later hits until sendGA clears it.
        getTracker().setScreenName(screenName);
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    private synchronized void sendFBScreen(String screenName, final Activity activity) {
        // A null activity skips Facebook entirely and leaves the logger uncreated.
        if (activity != null) {
            getFacebookLogger(activity);
            _facebooLogger.logEvent(screenName);
        }
    }


    /**
     * Initializes the Facebook SDK when needed and creates the logger once, from whichever
     * activity first reaches here. Later activities reuse it.
     */
    private void getFacebookLogger(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(FenroliaApplication._context);
        }
        if (_facebooLogger == null) {
            _facebooLogger = AppEventsLogger.newLogger(activity);
        }
    }

    public synchronized void savePrefrences(String key, int value) {
        // The preferences file is named after the package. commit writes synchronously, so the
        // counter is stored before sendFacebookInitEvent returns.
        SharedPreferences sharedPreferences = FenroliaApplication._context.getSharedPreferences(
                FenroliaApplication._context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * Get Value by Key
     *
     * @param key          -
     * @param defaultValue - Default value
     * @return
     */
    public synchronized int getPrefrences(String key, int defaultValue) {
        // Reads the same package-named file as savePrefrences and returns defaultValue when the
        // key is absent.
        SharedPreferences sharedPreferences = FenroliaApplication._context.getSharedPreferences(
                FenroliaApplication._context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        return sharedPreferences.getInt(key, defaultValue);
    }
}
