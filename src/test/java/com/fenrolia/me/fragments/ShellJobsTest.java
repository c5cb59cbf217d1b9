/*
 * Gives the app a simulated GPS fix in San Francisco and answers geocoder lookups through a
 * shadow, then checks several parts of the home screen: the city feed and image, the demo-city
 * toggle, the tabs and corner button, the drawer rows and share intent, and changing the server
 * host from the secret settings screen and from the search box. Every test starts from
 * homeInSanFrancisco, which sets the location, signs in, marks two first-time hints as seen and
 * launches. The Config annotation installs the geocoder shadow for the whole class, so every
 * Geocoder.getFromLocation call in the app gets its answer.
 */
package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The home shell: location and demo city, tabs, drawer, secret settings. */
@Config(shadows = ShellJobsTest.CityGeocoder.class)
public class ShellJobsTest extends AppTestBase {

	/** The phone's geocoder (a network service): San Francisco in the west, New York elsewhere. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Latitude and maxResults are ignored and the city depends on longitude alone. The fix at
		 * -122.4130 is below -100 and yields San Francisco; any longitude of -100 or more yields
		 * New York. The result is a mutable ArrayList rather than the immutable List.of list.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setLocality(longitude < -100 ? "San Francisco" : "New York");
			address.setCountryCode("US");
			return new ArrayList<>(List.of(address));
		}
	}

	@Test
	public void theFeedAndCityImageFollowThePhonesFix() throws Exception {
		Activity main = homeInSanFrancisco();
		waitWhileTimePasses(() -> findText(main.getWindow().getDecorView(), "Mission burrito or SoMa sushi for Friday?") != null);
		// Page 0 of the home tabs must show the drawable created from the sanfran resource. The
		// new_york button stays visible because the fix is outside the demo city.
		ImageView city = (ImageView) home(main).getFragmentAtIndex(0).getView().findViewById(R.id.image);
		assertEquals(R.drawable.sanfran_image, shadowOf(city.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_york).getVisibility());
		// The city image name is set later than the feed appears, so this polls; the dynamic image
		// file only has to exist once the name is known.
		waitFor(() -> "San Francisco".equals(AppManager.getInstance().getBusinessLogic().getCityImageName()));
		assertTrue(new File(Consts.FILES_DIR + Consts.DYNAMIC_IMAGE_PATH).exists());
	}

	@Test
	public void theCityButtonSwitchesTheFeedBetweenTheDemoCityAndTheRealFix() throws Exception {
		Activity main = homeInSanFrancisco();
		waitWhileTimePasses(() -> findText(main.getWindow().getDecorView(), "Mission burrito or SoMa sushi for Friday?") != null);
		// The button toggles: the first click shows the demo city's posts and none from the fix's
		// city, and the second click brings the fix's feed back.
		main.findViewById(R.id.new_york).performClick();
		waitWhileTimePasses(() -> findText(main.getWindow().getDecorView(), "Best late-night slice around the Village?") != null);
		assertNull(findText(main.getWindow().getDecorView(), "Mission burrito"));
		main.findViewById(R.id.new_york).performClick();
		waitWhileTimePasses(() -> findText(main.getWindow().getDecorView(), "Mission burrito or SoMa sushi for Friday?") != null);
	}

	@Test
	public void theHomeTabsShowTheirPagesAndTheCornerButtonFollowsTheTab() throws Exception {
		Activity main = homeInSanFrancisco();
		TabLayout tabs = (TabLayout) main.findViewById(R.id.inbox_tabs);
		// On tab 0 the corner button opens CashFragment, and on tab 3 the same button opens
		// SettingsFragment. Back closes CashFragment before tab 1 is selected.
		main.findViewById(R.id.search).performClick();
		waitFor(() -> hasFragmentTagged(main, "CashFragment"));
		main.onBackPressed();
		tabs.getTabAt(1).select();
		waitWhileTimePasses(() -> findText(home(main).getFragmentAtIndex(1).getView(), "Health & Beauty") != null);
		tabs.getTabAt(3).select();
		waitWhileTimePasses(() -> findText(home(main).getFragmentAtIndex(3).getView(), "Coffee first.") != null);
		main.findViewById(R.id.search).performClick();
		waitFor(() -> hasFragmentTagged(main, "SettingsFragment"));
	}

	@Test
	public void theDrawerOpensTheTabsAndSettingsAndSharesTheApp() throws Exception {
		Activity main = homeInSanFrancisco();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(Gravity.START, false);
		// The header shows the signed-in user's first and last name on two lines once the drawer
		// content is laid out.
		waitWhileTimePasses(() -> findText(main.getWindow().getDecorView(), "Dana\nMiller") != null);
		ListView items = (ListView) main.findViewById(R.id.menu_list);
		// All four section rows (Live, Explore, My Profile, Activity) show whole on the screen.
		assertEquals(4, items.getChildCount());
		// The fourth row's bottom edge equals the list height, so all four rows fit on screen
		// without scrolling.
		assertEquals(items.getHeight(), items.getChildAt(3).getBottom());
		ViewPager pager = (ViewPager) main.findViewById(R.id.inbox_pager);
		// The third argument is the row id and the second is the position. Drawer rows do not map
		// one-to-one to pager pages: row 2 selects page 3 and row 3 selects page 2.
		items.performItemClick(null, 2, 2); // My Profile
		assertEquals(3, pager.getCurrentItem());
		waitWhileTimePasses(() -> findText(home(main).getFragmentAtIndex(3).getView(), "Coffee first.") != null);
		items.performItemClick(null, 3, 3); // Activity
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(0); // a swipe back to Live: the Activity row opens its tab again
		drawer.closeDrawer(Gravity.START, false);
		drawer.openDrawer(Gravity.START, false);
		// After the swipe to page 0, the same row must select page 2 again instead of treating it
		// as already chosen.
		items.performItemClick(null, 3, 3);
		assertEquals(2, pager.getCurrentItem());
		main.findViewById(R.id.invite).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Check out Fenrolia! Android: https://play.google.com/store/apps/details?id=com.fenrolia.me\niPhone: https://apps.apple.com/",
				share.getStringExtra(Intent.EXTRA_TEXT));
		main.findViewById(R.id.settings).performClick();
		waitFor(() -> hasFragmentTagged(main, "SettingsFragment"));
		drawer.openDrawer(Gravity.START, false); // Settings took the tabs' place: a section row brings them back
		items.performItemClick(null, 2, 2);
		// The pager is looked up again because Settings replaced the tabs, and the section row has
		// to restore them.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.inbox_pager)).getCurrentItem());
	}

	@Test
	public void theServerHostChangesInTheSecretSettingsAndFromTheSearchBox() throws Exception {
		Activity main = homeInSanFrancisco();
		drawer(main, R.id.drawer_server_host);
		// follow starts the activity that the drawer's intent asked for and returns it.
		Activity secret = follow(shadowOf(main).getNextStartedActivity());
		assertEquals("Version 1.0", ((TextView) secret.findViewById(R.id.version)).getText().toString());
		EditText host = (EditText) secret.findViewById(R.id.host_edit);
		// The host field starts with the test server's URL plus "api/", the host that each test's
		// setup saves.
		assertEquals(server.url() + "api/", host.getText().toString());
		// The typed host has no trailing slash. After the button, BASE_URL and the saved
		// preference both end in "/api/". The preference key is the decimal text of the hashCode
		// of the string given.
		host.setText("http://staging.example/api");
		secret.findViewById(R.id.do_it_button).performClick();
		assertEquals("Done!!", ShadowToast.getTextOfLatestToast());
		assertEquals("http://staging.example/api/", Consts.BASE_URL);
		assertEquals("http://staging.example/api/", AppManager.getInstance().getPrefrences("" + "https://fenrolia.me".hashCode()));

		// The floating button on tab 1 opens search. A query starting with "appconfig:changehost-"
		// and sent with the search action sets the host to the text after the dash. That path
		// confirms with a single "Done!", which tells it apart from the settings screen's
		// "Done!!".
		home(main).getFragmentAtIndex(1).getView().findViewById(R.id.fab).performClick();
		waitFor(() -> hasFragmentTagged(main, "SearchFragment"));
		EditText search = (EditText) main.findViewById(R.id.search_text);
		search.setText("appconfig:changehost-" + server.url() + "api/");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Done!", ShadowToast.getTextOfLatestToast());
		assertEquals(server.url() + "api/", Consts.BASE_URL);
	}

	/**
	 * MainFragment, found by its tag, holds the four home tab pages that getFragmentAtIndex
	 * returns.
	 */
	private static MainFragment home(Activity main) {
		return (MainFragment) main.getFragmentManager().findFragmentByTag("MainFragment");
	}

	/** Dana, back on a later day, with the phone's fix and geocoder in San Francisco: the home tabs. */
	private Activity homeInSanFrancisco() throws Exception {
		// The GPS provider is enabled and the fix simulated before launch, so the first location
		// read already sees San Francisco. The fix time is now so it is not treated as old.
		Context context = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.7699);
		fix.setLongitude(-122.4130);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		logInAsDana();
		// Both first-time flags are saved as "false" before launch, so the Live tour and the
		// location hint do not cover the screen.
		AppManager.getInstance().savePrefrences("ISFIRSTTIMELiveFTUEFragment1", "false");
		AppManager.getInstance().savePrefrences("ISFIRSTTIMELOCATION_HINT", "false");
		return launch();
	}
}
