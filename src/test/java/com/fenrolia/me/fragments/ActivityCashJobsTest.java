/*
 * Exercises the activity list, leaderboard and progress screens on tab 2, and the cash screen
 * reached from tab 0, with its cash-out flow. Each test signs in a fixture user and waits for text
 * the replacement server supplies. dialogText reports the latest dialog only while it shows, so
 * waiting on it polls until the app's reply dialog is up. One test cashes out twice: the first
 * request succeeds and zeroes the balance, and the second is refused.
 */
package com.fenrolia.me.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ActivityCashJobsTest extends AppTestBase {

	@Test
	public void myActivityListsWhatHappenedAndARowOpensItsAsk() throws Exception {
		logIn("Marcus", "Lee", "2125550151");
		Activity main = openTab(2);
		tapRowOnScreen(main, "Priya Shah answered the Ask for Italian");
		assertTrue(current(main) instanceof LiveBroadcastDetailsFragment);
	}

	@Test
	public void theWeeklyLeaderboardOpensAFriendsProfileAndTheRules() throws Exception {
		logInAsDana();
		Activity main = openTab(2);
		tab(main, "Weekly Leaderboard");
		tapRowOnScreen(main, "You");
		// The signed-in user's own row opens a profile greeting them as themselves.
		waitForText(main, "Hi there! It's you!");
		tapRowOnScreen(main, "Priya Shah");
		waitForText(main, "Priya's recent Asks");
		// Going back returns to the leaderboard's tab screen, where the tab is picked again before
		// the rules row is sought.
		main.onBackPressed();
		settle();
		tab(main, "Weekly Leaderboard");
		// The rules row is looked for until the list has loaded it.
		waitFor(() -> rowOnScreen(main, "Tap to see the rules") != null);
		rowOnScreen(main, "Tap to see the rules").performClick();
		settle();
		assertTrue(current(main) instanceof ExternalUrlWebViewFragment);
	}

	@Test
	public void seeProgressShowsMyRankAndTheNextOnes() throws Exception {
		logInAsDana();
		Activity main = openTab(2);
		waitForText(main, "See progress").performClick();
		settle();
		assertTrue(current(main) instanceof ExtendedGamificationFragment);
		waitForText(main, "NEWCOMER");
		waitForText(main, "LOCAL");
		waitForText(main, "/250"); // Dana, a Local, is between 150 and 400 points
	}

	@Test
	public void cashOutWithPayPalConnectedSucceedsOnceThenTheBalanceIsTooLow() throws Exception {
		logInAsDana();
		Activity main = openTab(0);
		main.findViewById(R.id.search).performClick();
		settle();
		// The balance shown before cashing out.
		waitForText(main, "$12.50");
		main.findViewById(R.id.cashout_button).performClick();
		waitFor(() -> dialogText().contains("Your request to withdraw Fenrolia Cash was successful"));
		ShadowDialog.getLatestDialog().dismiss();
		main.onBackPressed();
		settle();
		main.findViewById(R.id.search).performClick();
		waitForText(main, "You cashed out $13");
		// After the first cash out the balance reads zero.
		waitForText(main, "$0.00");
		main.findViewById(R.id.cashout_button).performClick();
		// The second request is refused, as the balance is now under $10.
		waitFor(() -> dialogText().contains("You have already requested to transfer your Fenrolia Cash or you have less than $10"));
	}

	@Test
	public void cashOutWithoutPayPalConnectsItFirst() throws Exception {
		logIn("Priya", "Shah", "2125550152");
		Activity main = openTab(0);
		main.findViewById(R.id.search).performClick();
		waitForText(main, "$31.00");
		main.findViewById(R.id.cashout_button).performClick();
		// With no PayPal address on file, the cash-out button opens the PayPal form first.
		waitFor(() -> current(main) instanceof PayPalFragment);
		main.findViewById(R.id.cashout_button).performClick();
		// An empty address is rejected before any request is sent.
		waitForText(main, "Please enter a valid mail address");
		((TextView) main.findViewById(R.id.paypal_edit)).setText("priya@example.com");
		((TextView) main.findViewById(R.id.paypal_name)).setText("Priya");
		((TextView) main.findViewById(R.id.paypal_lastname)).setText("Shah");
		main.findViewById(R.id.cashout_button).performClick();
		waitFor(() -> dialogText().contains("Your request to withdraw Fenrolia Cash was successful"));
		// After a successful request the app comes back to the cash screen.
		assertTrue(current(main) instanceof CashFragment);
	}

	/** Taps the tab with this title. */
	private void tab(Activity main, String title) throws Exception {
		((android.view.View) waitForText(main, title).getParent()).performClick();
		scroll(main);
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty string when there is no dialog or it was dismissed, so a dismissed success
		// dialog cannot satisfy a later wait.
		return dialog == null || !dialog.isShowing() ? "" : visibleTexts(dialog.getWindow().getDecorView());
	}
}
