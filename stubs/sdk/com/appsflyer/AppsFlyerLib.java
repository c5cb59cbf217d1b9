// Stand-in for AppsFlyer (com.appsflyer.AppsFlyerLib): there is no attribution server, so events are
// not sent and startTracking reports the failed conversion-data request through the project's own
// AppsFlyerLib$1. Values the SDK stores go to the SharedPreferences "appsflyer-data".
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
	static AppsFlyerConversionListener ͺ;

	private static final AppsFlyerLib instance = new AppsFlyerLib();

	private AppsFlyerLib() {
	}

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void startTracking(Application application, String devKey) {
		new AppsFlyerLib$1(this, new HashMap<String, String>(), new WeakReference<Context>(application))
				.ˋ("No attribution server can be reached");
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
	}

	/** Hands the conversion data to the conversion listener, if one is set. */
	@SuppressWarnings("unchecked")
	static void access$8000(Map conversionData) {
		if (ͺ != null) {
			ͺ.onInstallConversionDataLoaded(conversionData);
		}
	}

	static void access$5800(Context context, String key, String value) {
		context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
