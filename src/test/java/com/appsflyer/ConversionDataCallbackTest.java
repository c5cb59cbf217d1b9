/*
 * Robolectric tests that build the conversion callback around a params map and call its methods
 * directly. Afterwards they check the map and the "appsflyer-data" shared preferences.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The project's own conversion-data callback (AppsFlyerLib$1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConversionDataCallbackTest {

	/**
	 * JUnit makes a new test instance for each test, so these fields are set up again for every
	 * test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences store = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);

	/**
	 * Passes the same map the test checks afterwards, since the callback is expected to change it
	 * in place.
	 */
	private AppsFlyerLib$1 callback(Map<String, String> params) {
		return new AppsFlyerLib$1(AppsFlyerLib.getInstance(), params, new WeakReference<>(context));
	}

	@Test
	public void conversionDataIsMergedIntoParamsAndCached() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("af_dev_key", "key");
		params.put("media_source", "organic");
		Map<String, String> conversion = new HashMap<>();
		conversion.put("media_source", "facebook");
		conversion.put("campaign", "spring");

		callback(params).ˎ(conversion);

		// The conversion value replaces the one already in params.
		assertEquals("facebook", params.get("media_source"));
		assertEquals("spring", params.get("campaign"));
		JSONObject cached = new JSONObject(store.getString("deeplinkAttribution", null));
		// Three keys: af_dev_key, the single media_source that was overwritten, and campaign.
		assertEquals(3, cached.length());
		assertEquals("key", cached.getString("af_dev_key"));
		assertEquals("facebook", cached.getString("media_source"));
		assertEquals("spring", cached.getString("campaign"));
	}

	@Test
	public void failureWithoutListenerWritesNothing() {
		Map<String, String> params = new HashMap<>();
		params.put("af_dev_key", "key");

		callback(params).ˋ("server unreachable");

		// Only the absence of the cached key is checked; params are not looked at.
		assertFalse(store.contains("deeplinkAttribution"));
	}
}
