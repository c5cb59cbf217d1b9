/*
 * Merges incoming attribution values into the shared params map, saves the map as a JSON string
 * under the key "deeplinkAttribution", and then passes it on through access$8000. On error it
 * saves the unmerged map and reports the error, but only when AppsFlyerLib.ͺ is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements p.a {
	private AppsFlyerLib appsFlyerLib;
	private Map params;
	private WeakReference contextRef;

	AppsFlyerLib$1(AppsFlyerLib appsFlyerLib, Map params, WeakReference contextRef) {
		this.appsFlyerLib = appsFlyerLib;
		this.params = params;
		this.contextRef = contextRef;
	}

	@Override
	public final void ˎ(Map<String, String> _conversionData) {
		// Incoming values overwrite any key already present in params, so the saved map reflects
		// the latest data.
		for (String key : _conversionData.keySet()) {
			params.put(key, _conversionData.get(key));
		}

		cacheDeeplinkAttribution(params);
		AppsFlyerLib.access$8000(params);
	}

	@Override
	public final void ˋ(String errorString) {
		if (AppsFlyerLib.ͺ != null) {
			cacheDeeplinkAttribution(params);
			AppsFlyerLib.ͺ.onAttributionFailure(errorString);
		}
	}

	private void cacheDeeplinkAttribution(Map<String, String> _conversionData) {

		// The context is held weakly; once it has been collected, the save is skipped without
		// notice.
		if (contextRef.get() != null) {
			JSONObject mapToJson = new JSONObject(_conversionData);
			String jsonStr = mapToJson.toString();
			AppsFlyerLib.access$5800((Context)contextRef.get(), "deeplinkAttribution", jsonStr);
		}
	}
}
