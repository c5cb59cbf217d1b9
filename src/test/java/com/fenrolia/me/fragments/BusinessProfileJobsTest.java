/*
 * Robolectric tests drive the business profile screen from the discover tab. Each test reaches a
 * profile through a category row and a business row, then clicks its views and checks the text,
 * toasts, dialogs and started intents that follow. The profile helper does the navigation in a
 * fixed order and returns the fragment the test works on. The started helper pops one started
 * intent per call, so the checks read intents in the order the clicks fired them. The install
 * helper registers a fake app with an intent filter so intents that need a handler can resolve,
 * and one test runs the image download thread directly against a closed local port.
 */
package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.asyncimageview.ImageHTTPThread;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

/** A business's profile and what it hands on. */
public class BusinessProfileJobsTest extends ScreensTestBase {

	/**
	 * The order matters here: the business row is looked up among adapter rows only after the
	 * results fragment is shown and its hint has been dismissed.
	 */
	private ServiceProviderProfileFragment profile(Activity main, String category, String name) throws Exception {
		tapRowInAdapters(main, category);
		waitFor(() -> shown(main, SearchServiceProvidersFragment.class) != null);
		dismissHint(shown(main, SearchServiceProvidersFragment.class));
		tapRowInAdapters(main, name);
		waitFor(() -> shown(main, ServiceProviderProfileFragment.class) != null);
		return shown(main, ServiceProviderProfileFragment.class);
	}

	/**
	 * The id is looked up inside the fragment's own view, so an id that also exists elsewhere in
	 * the activity resolves to the profile's copy.
	 */
	private static View view(ServiceProviderProfileFragment profile, int id) {
		return profile.getView().findViewById(id);
	}

	/**
	 * Returns and removes the oldest started intent not yet read, so repeated calls walk through
	 * the starts in order, and a click that started nothing gives null here.
	 */
	private static Intent started(Activity main) {
		return Shadows.shadowOf(main).getNextStartedActivity();
	}

	/** Reports the phone number as a mistake and returns the mail link the app opens. */
	private String reportAWrongPhoneNumber(Activity main, ServiceProviderProfileFragment profile) {
		// The edit title opens the mistake dialog, and only the phone number box is checked before
		// confirming.
		view(profile, R.id.edit_title).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.check_box_number)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The started intent carries the mail intent in its EXTRA_INTENT extra, so the mailto link
		// is read from that inner intent and not from the outer intent's data.
		return ((Intent) started(main).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
	}

	/** An installed app with an activity that takes these intents. */
	private static void install(Activity main, String packageName, String action, String scheme, String type) throws Exception {
		// addActivityIfNotPresent means a second install for the same package keeps one activity
		// and only adds another filter, as the navigation test does for two schemes.
		ShadowPackageManager pm = Shadows.shadowOf(main.getPackageManager());
		ComponentName app = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(action);
		// Implicit intents passed to startActivity are resolved with CATEGORY_DEFAULT, so the
		// filter would not match them without it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A null scheme or type leaves that part out, giving either a view filter with only a
		// scheme or a send filter with only a MIME type.
		if (scheme != null) {
			filter.addDataScheme(scheme);
		}
		if (type != null) {
			filter.addDataType(type);
		}
		pm.addIntentFilterForActivity(app, filter);
	}

	@Test
	public void aProfileShowsHoursTravelTimesSocialCountsAndPhotos() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Bleecker Street Trattoria");
		// The first two checks wait for the social counts, and the checks after them read text
		// once, without waiting.
		waitForText(main, "1841 Facebook likes");
		waitForText(main, "412 Foursquare checkins");
		assertShows(main, "221 Bleecker St, New York, NY");
		assertShows(main, "Sunday - Saturday  12:00PM - 11:00PM");
		assertShows(main, "6 mins");
		// Exactly one photo view is expected in the container for this business.
		waitFor(() -> ((ViewGroup) view(profile, R.id.photos_container)).getChildCount() == 1);
	}

	@Test
	public void openingHoursOnTheHalfHourShowTheirMinutes() throws Exception {
		Activity main = discover();
		profile(main, "Food & Drink", "Chelsea Pasta Lab");
		// The half-hour times keep their minutes, so 17:30 shows as 5:30PM and not as 5PM.
		waitForText(main, "Tuesday - Saturday  5:30PM - 10:30PM");
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Bleecker Street Trattoria");
		TextView button = (TextView) view(profile, R.id.favorite_text);
		// This business starts out as a favourite of the logged-in user, so the first click
		// removes it and the second click adds it back.
		waitFor(() -> "Remove from favorites".equals(button.getText().toString()));
		button.performClick();
		waitFor(() -> "Add to favorites".equals(button.getText().toString()));
		assertEquals("Removed from your favorites", ShadowToast.getTextOfLatestToast());
		button.performClick();
		waitFor(() -> "Remove from favorites".equals(button.getText().toString()));
	}

	@Test
	public void callBookRideNavigateAndOpenTheWebsite() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Bleecker Street Trattoria");
		// The test waits for the booking button to become visible before making any click, so
		// every intent read afterwards comes from a loaded profile.
		waitFor(() -> view(profile, R.id.openTableButton).getVisibility() == View.VISIBLE);
		view(profile, R.id.phone_text).performClick();
		// Each click is followed by one read of a started intent, which pairs every click with its
		// own intent.
		assertEquals("tel:212-555-0101", started(main).getDataString());
		view(profile, R.id.openTableButton).performClick();
		assertEquals("http://m.opentable.com/restaurants/bleecker-street-trattoria-new-york/1001?rid=1001&refId=OPENTABLE_REF_ID",
				started(main).getDataString());
		view(profile, R.id.uber_there_text).performClick();
		assertTrue(started(main).getDataString().startsWith("https://m.uber.com/sign-up"));
		// An app that takes google.navigation links is registered before the walking click, and
		// the link ends in mode=w for walking.
		install(main, "com.google.android.apps.maps", Intent.ACTION_VIEW, "google.navigation", null);
		view(profile, R.id.walking_text).performClick();
		assertEquals("google.navigation:q=40.7296,-74.0015&mode=w", started(main).getDataString());
		install(main, "com.google.android.apps.maps", Intent.ACTION_VIEW, "geo", null);
		// The map click listener is called directly with a null point, and the resulting geo link
		// carries zoom 15.5 and the business name as its label.
		map(main, R.id.map_contianer).getOnMapClickListener().onMapClick(null);
		assertEquals("geo:40.7296,-74.0015?z=15.5&q=40.7296,-74.0015(Bleecker Street Trattoria)", started(main).getDataString());
		waitFor(() -> view(profile, R.id.menu_title).getVisibility() == View.VISIBLE);
		view(profile, R.id.menu_title).performClick();
		settle();
		// The menu opens in an in-app web view fragment, so its URL is read from that fragment's
		// arguments under EXTRA_URL and not from an intent.
		assertEquals("http://bleecker-trattoria.example.com/menu", shown(main, ExternalUrlWebViewFragment.class).getArguments().getString("EXTRA_URL"));
		// Going back returns to the profile, so the website title can be clicked next.
		main.onBackPressed();
		settle();
		view(profile, R.id.website_title).performClick();
		settle();
		assertEquals("http://bleecker-trattoria.example.com", shown(main, ExternalUrlWebViewFragment.class).getArguments().getString("EXTRA_URL"));
	}

	@Test
	public void emailTheBusiness() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Health & Beauty", "Bright Smile Dental");
		// Waiting for an @ makes sure the address itself is shown before the click, and not just a
		// visible field.
		waitFor(() -> view(profile, R.id.email_title).getVisibility() == View.VISIBLE && ((TextView) view(profile, R.id.email_title)).getText().toString().contains("@"));
		view(profile, R.id.email_title).performClick();
		Intent mail = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
		// The @ is percent-encoded as %40, and the empty subject and body stay in the link as
		// empty parameters.
		assertEquals("mailto:frontdesk%40brightsmile.example.com?subject=&body=", mail.getDataString());
	}

	@Test
	public void commentAfterFavouritingAndRemoveTheComment() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Sora Sushi Bar");
		// This business is not a favourite at the start, and favouriting it is what lets the
		// comment through below.
		waitForText(main, "Add to favorites");
		// An empty comment is rejected first, with its own prompt.
		view(profile, R.id.comment_button).performClick();
		waitForText(main, "Please insert a comment");
		((EditText) view(profile, R.id.add_comment_edittext)).setText("Best omakase in the East Village");
		view(profile, R.id.comment_button).performClick();
		waitForText(main, "Add this business to your favorites before commenting");
		view(profile, R.id.favorite_text).performClick();
		waitForText(main, "Remove from favorites");
		((EditText) view(profile, R.id.add_comment_edittext)).setText("Best omakase in the East Village");
		view(profile, R.id.comment_button).performClick();
		waitForText(main, "Comment added");
		ListView comments = (ListView) view(profile, R.id.comments_list);
		waitFor(() -> findText(comments, "Best omakase in the East Village") != null);
		// Long-pressing the first row opens the context menu as a dialog, and that dialog's first
		// choice removes the comment.
		comments.showContextMenuForChild(comments.getChildAt(0));
		ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Remove comment", choices.getAdapter().getItem(0).toString());
		choices.performItemClick(null, 0, 0);
		waitForText(main, "Comment removed");
		// findText returns null once the removed row is gone from the list.
		assertEquals(null, findText(comments, "Best omakase in the East Village"));
	}

	@Test
	public void moreCommentsLoadAtTheEndOfTheList() throws Exception {
		// 21 people favour Sora Sushi Bar and comment on it: one more than a page of 20.
		for (int i = 10; i <= 30; i++) {
			final String text = "Comment number " + i;
			// Each pass logs in as a different guest, and the numbers 10 to 30 always give a
			// two-digit phone suffix, so there are 21 distinct users.
			logIn("Guest", "Number" + i, "21255503" + i);
			// Each user first favours business id 2 and then comments on it, because the comment
			// test shows that a favourite is needed before commenting.
			send(1013, handler -> AppManager.getInstance().getBusinessLogic().addServiceProvideByIdRequest(handler, new ArrayList<>(Arrays.asList("2"))));
			send(1045, handler -> AppManager.getInstance().getBusinessLogic().addCommentsForServiceProvider(handler, 2, text));
		}
		Activity main = discover();
		profile(main, "Food & Drink", "Sora Sushi Bar");
		// All 21 comments have to appear, so the comments beyond the first page must load once the
		// list reaches its end.
		waitFor(() -> IntStream.rangeClosed(10, 30).allMatch(i -> rowInAdapters(main, "Comment number " + i) != null));
	}

	@Test
	public void photoGallery() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Bleecker Street Trattoria");
		waitFor(() -> ((ViewGroup) view(profile, R.id.photos_container)).getChildCount() > 0);
		((ViewGroup) view(profile, R.id.photos_container)).getChildAt(0).performClick();
		settle();
		PhotoGalleryFragment gallery = shown(main, PhotoGalleryFragment.class);
		// The pager holds one page, matching the single photo the profile shows.
		assertEquals(1, ((ViewPager) gallery.getView().findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void aPhotoThatCannotBeFetchedIsReportedOnceAsFailed() throws Exception {
		int closedPort;
		// Binding to port 0 takes a free port from the system, and closing the socket right away
		// leaves nothing listening there, so the download is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		List<Boolean> reports = new ArrayList<>();
		ImageHTTPThread download = new ImageHTTPThread("http://127.0.0.1:" + closedPort + "/photo.png", File.createTempFile("photo", ".png").getPath(), null);
		download.setOnFinishedListener((url, success) -> reports.add(success));
		// run is called on the test thread and not as a thread start, so the listener has already
		// fired by the time run returns.
		download.run();
		// The list must hold exactly one false: the failure is reported once, never repeated and
		// never followed by a success.
		assertEquals(Arrays.asList(false), reports);
	}

	@Test
	public void moreInfoAndFriendsWhoFavourTheBusiness() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Taqueria La Esquina Azul");
		waitForText(main, "you follow");
		// Additional info opens a separate screen, and going back returns to the profile before
		// the friends row is clicked.
		view(profile, R.id.additional_info_text).performClick();
		settle();
		waitForText(main, "Cash only");
		main.onBackPressed();
		settle();
		view(profile, R.id.friends_images_layout).performClick();
		settle();
		waitFor(() -> shown(main, ServiceProviderFriendsFragment.class) != null && rowInAdapters(main, "Marcus Lee") != null && rowInAdapters(main, "Priya Shah") != null);
	}

	@Test
	public void reportAMistakeByEmail() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Bleecker Street Trattoria");
		waitForText(main, "Facebook likes");
		view(profile, R.id.edit_title).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Please specify at least one mistake", ShadowToast.getTextOfLatestToast());
		String mail = reportAWrongPhoneNumber(main, profile);
		// The @ in the address is encoded as %40, while the spaces in the subject appear as they
		// are in the data string.
		assertTrue(mail.startsWith("mailto:support%40helpdesk.example?subject=Hi Fenrolia, I found a mistake in business details&body="));
		// The body names the business and the chosen mistake, then gives the phone number and
		// internal id 1.
		assertTrue(mail.contains("Bleecker Street Trattoria's\nPhone number\n\nBusiness phone number is: 212-555-0101 \nInternal businessID is: 1 "));
	}

	@Test
	public void aMistakeReportKeepsAnAmpersandInTheBusinessName() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Health & Beauty", "Cut & Color Studio");
		waitForText(main, "Facebook likes");
		String mail = reportAWrongPhoneNumber(main, profile);
		// A mail app reads the body as the link's query parameter.
		String body = Uri.parse("mailto://x?" + mail.substring(mail.indexOf('?') + 1)).getQueryParameter("body");
		assertTrue(body.startsWith("Hi,\nI found a mistake in Cut & Color Studio's\nPhone number\n"));
	}

	@Test
	public void shareABusiness() throws Exception {
		Activity main = discover();
		// A text/plain send handler is registered before the profile opens, so the share provider
		// has a target to list.
		install(main, "com.example.messages", Intent.ACTION_SEND, null, "text/plain");
		profile(main, "Food & Drink", "Bleecker Street Trattoria");
		waitForText(main, "Facebook likes");
		ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(
				((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share));
		// A throwaway submenu taken from a popup menu receives the share targets, and its first
		// item is used as the chosen target.
		SubMenu targets = new PopupMenu(main, main.findViewById(R.id.toolbar)).getMenu().addSubMenu("Share");
		share.onPrepareSubMenu(targets);
		targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
		Intent sent = started(main);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The subject names the shared business, while the text carries a store link to the app.
		assertEquals("I recommend Bleecker Street Trattoria", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I am sharing this business via Spotlist:\nhttps://play.google.com/store/apps/details?id=com.fenrolia.me",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
