package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrolia.me.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 34-41: a business's profile and what it hands on. */
public class BusinessProfileJobsTest extends ScreensTestBase {

	private ServiceProviderProfileFragment profile(Activity main, String category, String name) throws Exception {
		tapRow(main, category);
		tapRow(main, name);
		waitFor(() -> shown(main, ServiceProviderProfileFragment.class) != null);
		return shown(main, ServiceProviderProfileFragment.class);
	}

	private static View view(ServiceProviderProfileFragment profile, int id) {
		return profile.getView().findViewById(id);
	}

	private static Intent started(Activity main) {
		return Shadows.shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aProfileShowsHoursTravelTimesSocialCountsAndPhotos() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Bleecker Street Trattoria");
		waitForText(main, "Facebook likes");
		waitForText(main, "Foursquare checkins");
		System.out.println("P0 " + screen(main));
		assertShows(main, "221 Bleecker St");
		waitFor(() -> ((ViewGroup) view(profile, R.id.photos_container)).getChildCount() > 0);
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Bleecker Street Trattoria");
		TextView button = (TextView) view(profile, R.id.favorite_text);
		waitFor(() -> "Remove from favorites".equals(button.getText().toString()));
		button.performClick();
		waitFor(() -> "Add to favorites".equals(button.getText().toString()));
		assertEquals("Removed from your favorites", ShadowToast.getTextOfLatestToast());
		button.performClick();
		waitFor(() -> "Remove from favorites".equals(button.getText().toString()));
	}

	@Test
	public void handOffs() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Bleecker Street Trattoria");
		waitFor(() -> view(profile, R.id.openTableButton).getVisibility() == View.VISIBLE);
		view(profile, R.id.phone_text).performClick();
		Intent dial = started(main);
		System.out.println("H0 " + dial);
		view(profile, R.id.openTableButton).performClick();
		System.out.println("H1 " + started(main));
		view(profile, R.id.uber_there_text).performClick();
		System.out.println("H2 " + started(main));
		Intent nav = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("google.navigation:q=0,0")).setPackage("com.google.android.apps.maps");
		ResolveInfo maps = new ResolveInfo();
		maps.activityInfo = new android.content.pm.ActivityInfo();
		maps.activityInfo.packageName = "com.google.android.apps.maps";
		maps.activityInfo.name = "Maps";
		Shadows.shadowOf(main.getPackageManager()).addResolveInfoForIntent(nav, maps);
		view(profile, R.id.walking_text).performClick();
		System.out.println("H3 " + started(main));
		view(profile, R.id.website_title).performClick();
		settle();
		System.out.println("H4 " + current(main));
	}

	@Test
	public void comments() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Bleecker Street Trattoria");
		waitForText(main, "Facebook likes");
		((EditText) view(profile, R.id.add_comment_edittext)).setText("Best cacio e pepe downtown");
		view(profile, R.id.comment_button).performClick();
		settle();
		System.out.println("C0 " + screen(main));
		waitForText(main, "Comment added");
		System.out.println("C1 " + rowTexts(main));
	}

	@Test
	public void galleryMoreInfoAndFriends() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Bleecker Street Trattoria");
		waitFor(() -> ((ViewGroup) view(profile, R.id.photos_container)).getChildCount() > 0);
		((ViewGroup) view(profile, R.id.photos_container)).getChildAt(0).performClick();
		settle();
		System.out.println("G0 " + current(main) + screen(main));
		main.onBackPressed();
		settle();
		view(profile, R.id.additional_info_text).performClick();
		settle();
		System.out.println("G1 " + current(main) + screen(main));
		main.onBackPressed();
		settle();
		view(profile, R.id.friends_images_layout).performClick();
		settle();
		System.out.println("G2 " + current(main) + screen(main));
	}

	@Test
	public void reportAMistakeAndShare() throws Exception {
		Activity main = discover();
		ServiceProviderProfileFragment profile = profile(main, "Food & Drink", "Bleecker Street Trattoria");
		waitForText(main, "Facebook likes");
		view(profile, R.id.edit_title).performClick();
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.check_box_number)).setChecked(true);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Intent mail = started(main);
		System.out.println("R0 " + mail + " " + mail.getParcelableExtra(Intent.EXTRA_INTENT));
		android.view.MenuItem share = ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share);
		System.out.println("R1 " + share + " " + android.support.v4.view.MenuItemCompat.getActionProvider(share));
	}
}
