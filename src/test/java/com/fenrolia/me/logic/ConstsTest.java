package com.fenrolia.me.logic;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.communication.network.items.server.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstsTest {

	private SharedPreferences prefs() {
		return FenroliaApplication._context.getSharedPreferences(FenroliaApplication._context.getPackageName(), Context.MODE_PRIVATE);
	}

	@After
	public void restoreDefaults() {
		prefs().edit().clear().commit();
		Consts.init();
	}

	@Test
	public void initRestoresTheSavedHostsAndRebuildsThePicturePrefixes() {
		// Saved under the keys SecretSettingsFragment and the outside services use.
		prefs().edit()
				.putString("" + "https://fenrolia.me".hashCode(), "http://localhost:8080/")
				.putString("" + "https://maps.googleapis.com/maps/api/".hashCode(), "http://localhost:8081/maps/")
				.commit();

		Consts.init();

		assertEquals("http://localhost:8080/", Consts.BASE_URL);
		User user = new User();
		user.setUserId(7);
		assertEquals("http://localhost:8080/userPhotos/redirectToUserPhoto?userId=7&photoType=Small", user.getUserPhoto().getSmallPhoto());
		assertEquals("http://localhost:8080/serviceProviderPhotos/redirectToServiceProviderPhoto?serviceProviderId=3&photoType=Small",
				String.format(Consts.BUSINESS_PICTURE_PREFIX, 3, "Small"));
		assertEquals("http://localhost:8080/photo/redirectToPhoto?photoId=5&photoType=Original", String.format(Consts.PICTURE_PREFIX, 5, "Original"));
		assertEquals("http://localhost:8081/maps/", Consts.GOOGLE_MAPS_API_URL);
		assertEquals("https://graph.facebook.com/", Consts.FACEBOOK_GRAPH_URL);
		assertEquals(FenroliaApplication._context.getFilesDir() + "/", Consts.FILES_DIR);
	}
}
