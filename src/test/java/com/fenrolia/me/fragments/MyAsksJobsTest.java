/*
 * Exercises the asker's side of one seeded Ask: thanking a recommender and a commenter, opening
 * the ask summary from a push notification and finishing it there, and removing the ask from the
 * profile. Each test logs in through marcusOnTab, opens tab 2 or 3, and finds the ask and its
 * answers by their visible text with listShowing and positionOfText rather than by fixed
 * positions. A thanked state is checked by going back and opening the screen again, so the
 * assertion reads a newly drawn row instead of the view that was tapped.
 */
package com.fenrolia.me.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.fenrolia.me.GcmIntentService;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.ActivityEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Marcus's own Ask "Date night Italian near the Village?" of the seed, seen by him. */
public class MyAsksJobsTest extends LiveTestBase {

	/** Marcus starts the app, closes the tour and opens a home tab. */
	private Activity marcusOnTab(int tab) throws Exception {
		logIn("Marcus", "Lee", "2125550151");
		return openTab(tab);
	}

	/** The list of a tab, once it shows a row with this text. */
	private ListView listShowing(Activity main, int listId, String text) throws Exception {
		ListView list = (ListView) main.findViewById(listId);
		// Waits for the text before returning, so callers can look up row positions without racing
		// the list's loading.
		waitForListText(list, text, true);
		return list;
	}

	/** Opens the Italian Ask from Marcus's activity tab: its answers, once Chelsea Pasta Lab shows. */
	private ListView italianAskAnswers(Activity main) throws Exception {
		ListView activity = listShowing(main, R.id.inbox_list, "You asked for Italian");
		int ask = positionOfText(activity, "You asked for Italian");
		// performItemClick takes the clicked view and its position; the drawn row is passed as the
		// view.
		activity.performItemClick(drawRow(activity, ask), ask, 0);
		waitFor(() -> current(main) instanceof LiveBroadcastDetailsFragment);
		// The answers list is returned only after a known answer row has been drawn.
		return listShowing(main, R.id.friends_list, "Chelsea Pasta Lab");
	}

	@Test
	public void theAskerThanksARecommender() throws Exception {
		Activity main = marcusOnTab(2);
		ListView answers = italianAskAnswers(main);
		View up = drawRow(answers, positionOfText(answers, "Chelsea Pasta Lab")).findViewById(R.id.thumbs_up_text);
		up.performClick();
		settle();
		// Back and reopen, so the thumbs-up state is read from a freshly loaded answers list.
		main.onBackPressed();
		settle();
		ListView again = italianAskAnswers(main);
		// A selected thumbs-up marks the answer as already thanked.
		assertTrue(drawRow(again, positionOfText(again, "Chelsea Pasta Lab")).findViewById(R.id.thumbs_up_text).isSelected());
	}

	@Test
	public void theAskerThanksACommenter() throws Exception {
		Activity main = marcusOnTab(2);
		ListView answers = italianAskAnswers(main);
		drawRow(answers, positionOfText(answers, "Chelsea Pasta Lab")).findViewById(R.id.comment_button).performClick();
		// The comment button opens the received-ask details with the comment thread.
		waitFor(() -> current(main) instanceof ReceivedBroadcastDetailsFragment);
		ListView comments = listShowing(main, R.id.list_view, "Thank");
		// Clicks the Thank label inside the row containing this text, not the first Thank anywhere
		// in the list.
		findText(drawRow(comments, positionOfText(comments, "book ahead")), "Thank").performClick();
		settle();
		main.onBackPressed();
		settle();
		// The answers ListView found before the thread was opened is used again after back.
		drawRow(answers, positionOfText(answers, "Chelsea Pasta Lab")).findViewById(R.id.comment_button).performClick();
		waitFor(() -> current(main) instanceof ReceivedBroadcastDetailsFragment);
		// After thanking, the label reads Thanked, and listShowing waits for that text.
		listShowing(main, R.id.list_view, "Thanked");
	}

	@Test
	public void anAnswerPushOpensTheAskSummaryWhichFinishesTheAsk() throws Exception {
		Activity main = marcusOnTab(3);
		ListView mine = listShowing(main, R.id.activity_list, "Italian");
		int ask = positionOfText(mine, "Italian");
		mine.performItemClick(drawRow(mine, ask), ask, 0);
		waitFor(() -> current(main) instanceof LiveBroadcastDetailsFragment);
		// Reads the ask's server id from the clicked item, so the push payload names the same ask.
		int id = ((ActivityEvent) mine.getItemAtPosition(ask)).getAnalyticsEventObject().getActivityBroadcast().getBroadcastId();
		Application app = RuntimeEnvironment.getApplication();
		// Builds the push service with a receive intent whose JSON object carries notification id
		// 7 and this ask's id; handleIntent runs it on the test thread.
		Robolectric.buildIntentService(GcmIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "UserBroadcastResponse")
				.putExtra("object", "{\"notificationId\":7,\"notificationMessage\":\"Priya answered your Ask\",\"notificationUserId\":3,\"broadcastId\":" + id + "}")).create().handleIntent();
		// The notification is looked up by the notificationId given in the payload.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		// Following the saved content intent launches the screen the notification opens.
		Activity push = follow(shadowOf(shown.contentIntent).getSavedIntent());
		waitFor(() -> current(push) instanceof SentBroadcastDetailsFragment);
		waitForText(push, "Date night Italian near the Village?");
		MenuItem finish = ((Toolbar) push.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_finish);
		// Selects the finish item as the options menu would.
		push.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, finish);
		waitForText(push, "Successfully ended currect Ask");
		// A second finish on the same ask is refused with its own message.
		push.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, finish);
		waitForText(push, "Ask has already been finished");
	}

	@Test
	public void removingMyAskAsksFirstThenDropsItFromMyProfile() throws Exception {
		Activity main = marcusOnTab(3);
		ListView mine = listShowing(main, R.id.activity_list, "Italian");
		int ask = positionOfText(mine, "Italian");
		drawRow(mine, ask).findViewById(R.id.action_button).performClick();
		// The action button opens a confirmation dialog before anything is removed.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(findText(confirm.getWindow().getDecorView(), "Are you sure you want to remove this Ask?") != null);
		// Only the positive button removes the ask; the wait then expects its text to leave the
		// list.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForListText(mine, "Italian", false);
	}
}
