/*
 * Covers profile and follow features from several seed accounts: own counts, unfollowing and
 * following again, private users and pending requests, following from a followers list, removing a
 * favourite and reporting a mistake, recommendations by category, and follow requests answered
 * from the activity tab or a push notification. Tests open a tab with openTab and move on by
 * tapping visible text, checking toasts and on-screen labels rather than model objects. Counts are
 * matched as number, newline and label, the way the profile shows them.
 */
package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.GcmIntentService;
import com.fenrolia.me.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PeopleJobsTest extends AppTestBase {

	@Test
	public void myProfileShowsMyCountsAndRecentAsks() throws Exception {
		logIn("Marcus", "Lee", "2125550151");
		Activity main = openTab(3);
		waitForText(main, "Your recent Asks");
		waitForText(main, "1 Asks sent");
		assertShows(main, "Marcus Lee");
		assertShows(main, "4\nRecommended");
		assertShows(main, "2\nFollowers");
	}

	@Test
	public void aFriendsProfileFromMyFollowingListUnfollowsAndFollowsAgain() throws Exception {
		logInAsDana();
		Activity main = openTab(3);
		// The count label is also the button that opens the list.
		waitForText(main, "3\nFollowing").performClick();
		tapRowOnScreen(main, "Marcus Lee");
		waitForText(main, "Marcus's recent Asks");
		// The same button toggles: the first tap unfollows, the second follows again, and each is
		// confirmed by a toast that the wait polls for.
		main.findViewById(R.id.follow_button).performClick();
		waitFor(() -> "You stopped following Marcus".equals(ShadowToast.getTextOfLatestToast()));
		main.findViewById(R.id.follow_button).performClick();
		waitFor(() -> "You are now following Marcus".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPrivateUsersListsAreClosedAndFollowingThemLeavesARequestPending() throws Exception {
		logIn("Marcus", "Lee", "2125550151");
		Activity main = openTab(3);
		waitForText(main, "2\nFollowing").performClick();
		tapRowOnScreen(main, "Dana Miller");
		// Opens the other user's following list from their profile.
		waitForText(main, "3\nFollowing").performClick();
		waitForText(main, "Who Dana's Following");
		tapRowOnScreen(main, "Tom Becker");
		waitForText(main, "Tom's recent Asks");
		waitForText(main, "Followers").performClick();
		// A private user's lists refuse to open and explain why in a toast.
		assertEquals("Tom's lists are private", ShadowToast.getTextOfLatestToast());
		// The first follow of a private user still reports success by toast.
		main.findViewById(R.id.follow_button).performClick();
		waitFor(() -> "You are now following Tom".equals(ShadowToast.getTextOfLatestToast()));
		main.onBackPressed();
		settle();
		// Reopened after back, the profile shows the follow as pending, which the button then
		// reports.
		tapRowOnScreen(main, "Tom Becker");
		waitForText(main, "Tom's recent Asks");
		main.findViewById(R.id.follow_button).performClick();
		waitForText(main, "Your follow request is pending");
	}

	@Test
	public void aFriendsFollowersListFollowsWithTheCheckboxAndKnowsMe() throws Exception {
		logInAsDana();
		Activity main = openTab(3);
		waitForText(main, "3\nFollowing").performClick();
		tapRowOnScreen(main, "Priya Shah");
		waitForText(main, "3\nFollowers").performClick();
		waitForText(main, "Priya's Followers");
		tapRowOnScreen(main, "Dana Miller");
		// Tapping one's own row in another user's list shows this notice instead of a profile.
		waitForText(main, "Hi there! It's you!");
		// Following from the list uses the row's check box.
		rowOnScreen(main, "Elena Garcia").findViewById(R.id.check_box_follow).performClick();
		waitForText(main, "You are now following Elena");
		// Three steps back lead to the own profile, where the following list must now hold the new
		// follow.
		main.onBackPressed();
		settle();
		main.onBackPressed();
		settle();
		main.onBackPressed();
		settle();
		waitForText(main, "3\nFollowing").performClick();
		waitForText(main, "Elena Garcia");
	}

	@Test
	public void myFavouritesRemoveOneAndReportAMistakeByEmail() throws Exception {
		logInAsDana();
		Activity main = openTab(3);
		waitForText(main, "5\nRecommended").performClick();
		tapRowOnScreen(main, "Shopping");
		// Removes the business through its row's context menu; the row must then be gone from the
		// screen.
		contextMenu(main, "Mercer Street Books", "Remove from favorites");
		waitFor(() -> "Removed from your favorites".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(rowOnScreen(main, "Mercer Street Books"));

		tapRowOnScreen(main, "Food & Drink");
		contextMenu(main, "Corner Grind Coffee", "Found a mistake ?");
		android.support.v7.app.AlertDialog report = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Only the address box is ticked, so the body lists just that field between the business
		// name and the business phone label.
		report.findViewById(R.id.check_box_address).performClick();
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The report goes out as a chooser whose wrapped intent carries the body in its data URI.
		Intent mail = Shadows.shadowOf(main).getNextStartedActivity();
		Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(inner.getData().toString(), inner.getData().toString().contains("mistake in Corner Grind Coffee's\nAddress\n\nBusiness phone"));
	}

	@Test
	public void aFollowedFriendsRecommendationsAreListedByCategory() throws Exception {
		logInAsDana();
		Activity main = openTab(3);
		waitForText(main, "3\nFollowing").performClick();
		tapRowOnScreen(main, "Marcus Lee");
		waitForText(main, "4\nRecommended").performClick();
		tapRowOnScreen(main, "Home Services");
		waitForText(main, "Sparkle Home Cleaning");
	}

	@Test
	public void aFollowRequestIgnoredFromMyActivityLeavesNoNewFollower() throws Exception {
		logIn("Tom", "Becker", "2125550153");
		Activity main = openTab(2);
		waitFor(() -> rowOnScreen(main, "Elena Garcia wants to follow you") != null);
		rowOnScreen(main, "Elena Garcia wants to follow you").findViewById(R.id.not_now_button).performClick();
		// Waits for a known other row together with the request's absence, so a list emptied
		// during reloading does not pass.
		waitFor(() -> rowOnScreen(main, "West Side Pediatrics") != null && rowOnScreen(main, "Elena Garcia wants to follow you") == null);
		openTab(main, 3);
		// Ignoring the request leaves the follower count at 1.
		waitForText(main, "1\nFollowers");
	}

	@Test
	public void aFollowRequestAcceptedFromThePushNotificationMakesANewFollower() throws Exception {
		logIn("Tom", "Becker", "2125550153");
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("type", "FollowingRequest");
		push.putExtra("object", "{\"notificationId\":7,\"notificationMessage\":\"Elena Garcia wants to follow you\","
				+ "\"notificationUser\":{\"userId\":5,\"userFirstName\":\"Elena\",\"userLastName\":\"Garcia\"}}");
		// Creates the service with the follow-request push; startCommand hands that intent to it.
		ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, push).create();
		service.startCommand(0, 1);
		// A second push in the same second keeps pending intents of its own.
		service.withIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "NewFollower").putExtra("object",
				"{\"notificationId\":12,\"notificationMessage\":\"Priya Shah is following you\","
						+ "\"notificationUser\":{\"userId\":3,\"userFirstName\":\"Priya\",\"userLastName\":\"Shah\"}}")).startCommand(0, 2);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Both pushes must have posted, each under the notificationId from its payload.
		waitFor(() -> Shadows.shadowOf(notifications).getAllNotifications().size() == 2);
		Notification.Action view = Shadows.shadowOf(notifications).getNotification(12).actions[0];
		// The new-follower action carries its own type.
		assertEquals("NewFollower", Shadows.shadowOf(view.actionIntent).getSavedIntent().getStringExtra("type"));
		Notification.Action accept = Shadows.shadowOf(notifications).getNotification(7).actions[0];
		// The request's first action is the accept button, titled with the requester's first name.
		assertEquals("Accept Elena's request", accept.title.toString());
		// Launching the accept action's saved intent performs the acceptance, after which the
		// follower count rises to 2.
		Activity main = follow(Shadows.shadowOf(accept.actionIntent).getSavedIntent());
		openTab(main, 3);
		waitForText(main, "2\nFollowers");
	}
}
