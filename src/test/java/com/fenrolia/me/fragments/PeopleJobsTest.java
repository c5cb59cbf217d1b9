package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Debug;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = PeopleJobsTest.PhoneDebug.class)
public class PeopleJobsTest extends AppTestBase {

	/** A phone reports its native heap; DrawableCache sizes the avatar cache from it. */
	@Implements(Debug.class)
	public static class PhoneDebug extends ShadowDebug {
		@Implementation
		protected static long getNativeHeapSize() {
			return 64L << 20;
		}
	}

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
		waitForText(main, "3\nFollowing").performClick();
		clickRow(main, "Marcus Lee");
		waitForText(main, "Marcus's recent Asks");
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
		clickRow(main, "Dana Miller");
		waitForText(main, "3\nFollowing").performClick();
		waitForText(main, "Who Dana's Following");
		clickRow(main, "Tom Becker");
		waitForText(main, "Tom's recent Asks");
		waitForText(main, "Followers").performClick();
		assertEquals("Tom's lists are private", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.follow_button).performClick();
		waitFor(() -> "You are now following Tom".equals(ShadowToast.getTextOfLatestToast()));
		main.onBackPressed();
		settle();
		clickRow(main, "Tom Becker");
		waitForText(main, "Tom's recent Asks");
		main.findViewById(R.id.follow_button).performClick();
		waitForText(main, "Your follow request is pending");
	}

	@Test
	public void aCheckboxInAFriendsFollowersListFollowsThatPerson() throws Exception {
		logInAsDana();
		Activity main = openTab(3);
		waitForText(main, "3\nFollowing").performClick();
		clickRow(main, "Priya Shah");
		waitForText(main, "3\nFollowers").performClick();
		waitForText(main, "Priya's Followers");
		View elena = row(main, "Elena Garcia");
		elena.findViewById(R.id.check_box_follow).performClick();
		waitForText(main, "You are now following Elena");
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
		clickRow(main, "Shopping");
		contextMenu(main, "Mercer Street Books", "Remove from favorites");
		waitFor(() -> "Removed from your favorites".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(row(main, "Mercer Street Books"));

		clickRow(main, "Food & Drink");
		contextMenu(main, "Corner Grind Coffee", "Found a mistake ?");
		android.support.v7.app.AlertDialog report = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Please specify at least one mistake", ShadowToast.getTextOfLatestToast());
		contextMenu(main, "Corner Grind Coffee", "Found a mistake ?");
		report = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		report.findViewById(R.id.check_box_address).performClick();
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent mail = Shadows.shadowOf(main).getNextStartedActivity();
		Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		String body = (inner == null ? mail : inner).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("mistake in Corner Grind Coffee's\nAddress\n"));
	}

	/** Long-presses the row with this text and picks the item of the context menu that opens. */
	private void contextMenu(Activity main, String rowText, String item) throws Exception {
		waitFor(() -> row(main, rowText) != null);
		row(main, rowText).performLongClick();
		settle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, 0);
			}
		}
		settle();
	}

	private void clickRow(Activity main, String text) throws Exception {
		waitFor(() -> row(main, text) != null);
		View row = row(main, text);
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** The shown row of the top screen's list that has this text. */
	private static View row(Activity main, String text) {
		View top = ((BaseActivity) main).getCurrentFragment().getView();
		ListView list = findList(top);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (findText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Activity openTab(int tab) throws Exception {
		Activity main = launch();
		main.findViewById(R.id.ok_button).performClick(); // the first-run Live tour: "Got it"
		settle();
		((TabLayout) main.findViewById(R.id.inbox_tabs)).getTabAt(tab).select();
		settle();
		return main;
	}
}
