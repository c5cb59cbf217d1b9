/*
 * Covers posting an ask from the Live tab: picking a category from typed suggestions, reusing an
 * earlier ask, changing its place and choosing the followers it goes to. The helpers advance the
 * main looper past the ask button's spin and the ask box's typing pause before waiting, because
 * the screen changes only after those delays. topAsk reads the first adapter item after the feed's
 * headers, the newest ask. Each test checks that posted ask by its note, its latitude or its
 * receivers.
 */
package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AskJobsTest extends LiveTestBase {

	/** The Live tab's Ask button: it spins, then opens the Ask screen. */
	private AskFragment openAsk(Activity main) throws Exception {
		main.findViewById(R.id.fab).performClick();
		// 300 ms carries the main looper past the button's spin before the Ask screen is awaited.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		waitFor(() -> current(main) instanceof AskFragment);
		return (AskFragment) current(main);
	}

	/** Types into the ask box and picks the suggestion with this name. */
	private void pickCategory(Activity main, String typed, String name) throws Exception {
		((EditText) main.findViewById(R.id.title)).setText(typed);
		// 600 ms passes the typing pause, so the suggestion lookup runs.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		ListView suggestions = (ListView) main.findViewById(R.id.friends_list);
		waitFor(() -> findText(suggestions, name) != null);
		// Maps the found text view back to its row's adapter position.
		int position = suggestions.getPositionForView(findText(suggestions, name));
		suggestions.performItemClick(null, position, 0);
	}

	/** Types into the ask box, past its typing pause, until the button reads this. */
	private void typeUntilTheButtonReads(Activity main, String typed, String button) throws Exception {
		((EditText) main.findViewById(R.id.title)).setText(typed);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// The button label changes once the typed words find a match.
		waitFor(() -> ((TextView) main.findViewById(R.id.continue_button)).getText().toString().equals(button));
	}

	private static Broadcast topAsk(Activity main) {
		ListView list = feed(main);
		// Skipping header rows by index gives the first real item, the ask at the top.
		return (Broadcast) ((SearchResult<?>) list.getAdapter().getItem(list.getHeaderViewsCount())).searchResultResult;
	}

	@Test
	public void anAskForACategoryWithANoteIsPostedAtTheTopOfTheFeed() throws Exception {
		logIn("Marcus", "Lee", "2125550151");
		Activity main = openTab(0);
		openAsk(main);
		waitForText(main, "Trending");
		pickCategory(main, "Ital", "Italian");
		findText(main.getWindow().getDecorView(), "Tap to change Ask location").performClick();
		// Tapping the hint removes it from the screen.
		assertNull(findText(main.getWindow().getDecorView(), "Tap to change Ask location"));
		((EditText) main.findViewById(R.id.comment)).setText("Somewhere quiet for a birthday");
		AppManager.getInstance().getAppConfig().setApplicationConfigBroadcastSearchQueryRadius(5d); // miles: Tom, 5.8 km away and no follower of Marcus, is in reach
		main.findViewById(R.id.continue_button).performClick();
		waitFor(() -> !(current(main) instanceof AskFragment));
		settle();
		assertEquals("Somewhere quiet for a birthday", topAsk(main).getBroadcastNote());
		// The third receiver is the user reached only through the radius set above.
		assertEquals("Tom", topAsk(main).getBroadcastUsers().get(2).getUserFirstName());
		// The drawn top row shows the new ask's note.
		assertTrue(visibleTexts(drawRow(feed(main), feed(main).getHeaderViewsCount())).contains("Somewhere quiet for a birthday"));
		// A success dialog follows the post.
		assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Way to go!") != null);
	}

	@Test
	public void typingWordsOfAnEarlierAskOffersItReadyToSendAgain() throws Exception {
		logInAsDana();
		send(1031, ask("Quiet Italian for a date night"));
		Activity main = openLive();
		openAsk(main);
		// The typed word matches the earlier ask, so the button offers it again and fills in its
		// note.
		typeUntilTheButtonReads(main, "quiet", "Ask for Italian!");
		assertEquals("Quiet Italian for a date night", ((EditText) main.findViewById(R.id.comment)).getText().toString());
		// Other words drop the offer, and the Ask needs a category again.
		typeUntilTheButtonReads(main, "Japan", "Ask");
		main.findViewById(R.id.continue_button).performClick();
		// Without the offer there is no category, so the ask is refused.
		assertEquals("Please select a category to ask", ShadowToast.getTextOfLatestToast());
		typeUntilTheButtonReads(main, "quiet", "Ask for Italian!");
		main.findViewById(R.id.continue_button).performClick();
		waitFor(() -> !(current(main) instanceof AskFragment));
		assertEquals("Quiet Italian for a date night", topAsk(main).getBroadcastNote());
	}

	@Test
	public void anAskWithoutACategoryIsRefused() throws Exception {
		Activity main = openLive();
		openAsk(main);
		main.findViewById(R.id.continue_button).performClick();
		assertEquals("Please select a category to ask", ShadowToast.getTextOfLatestToast());
		assertTrue(current(main) instanceof AskFragment);
	}

	/** Opens the change-location screen from the Ask screen and taps the place listed with this name. */
	private void changeLocation(Activity main, String typed, String place) throws Exception {
		main.findViewById(R.id.change_location_text).performClick();
		settle();
		assertNull(findText(main.getWindow().getDecorView(), "Tap to change Ask location")); // gone with the screen that showed it
		ListView places = (ListView) main.findViewById(R.id.locations_list);
		// The popular-places adapter is kept so the search can be seen finishing when the list
		// gets a new adapter.
		ListAdapter popular = places.getAdapter();
		if (typed != null) {
			((EditText) main.findViewById(R.id.search_edit_text)).setText(typed);
			waitFor(() -> places.getAdapter() != popular);
		}
		// The position of the row holding the place's name is clicked.
		places.performItemClick(null, places.getPositionForView(findText(places, place)), 0);
		waitFor(() -> current(main) instanceof AskFragment);
	}

	@Test
	public void theAskCanBeAboutAPopularOrASearchedPlace() throws Exception {
		Activity main = openLive();
		openAsk(main);
		pickCategory(main, "Coff", "Coffee");
		changeLocation(main, null, "SoHo");
		// The label joins place, city and state, each comma followed by two spaces.
		assertEquals("SoHo,  New York,  NY", ((TextView) main.findViewById(R.id.change_location_text)).getText().toString());
		changeLocation(main, "Tribe", "Tribeca");
		assertEquals("Tribeca,  New York,  NY", ((TextView) main.findViewById(R.id.change_location_text)).getText().toString());
		main.findViewById(R.id.continue_button).performClick();
		waitFor(() -> !(current(main) instanceof AskFragment));
		// 40.7163 is the last chosen place's latitude, showing the ask used the searched place
		// rather than the popular one.
		assertEquals(40.7163, topAsk(main).getBroadcastLatitude(), 0.0001);
	}

	@Test
	public void theAskGoesToTheChosenFollowers() throws Exception {
		Activity main = openLive();
		openAsk(main);
		pickCategory(main, "Ital", "Italian");
		main.findViewById(R.id.looking_for_text).performClick();
		settle();
		assertTrue(current(main) instanceof ChooseAskFriendsFragment);
		ListView followers = (ListView) main.findViewById(R.id.friends_list);
		// Followers load from the server, so the list is awaited before searching it.
		waitFor(() -> followers.getAdapter() != null && followers.getCount() > 0);
		View tom = findText(followers, "Tom Becker");
		// Climbs from the name's text view to its row, a direct child of the list, to reach that
		// row's check box.
		while (tom.getParent() != followers) {
			tom = (View) tom.getParent();
		}
		tom.findViewById(R.id.check_box_address).performClick();
		// The first continue closes the follower chooser; the second posts the ask.
		main.findViewById(R.id.continue_button).performClick();
		settle();
		main.findViewById(R.id.continue_button).performClick();
		waitFor(() -> !(current(main) instanceof AskFragment));
		List<String> receivers = new ArrayList<>();
		for (User user : topAsk(main).getBroadcastUsers()) {
			receivers.add(user.getUserFirstName());
		}
		// Tapping the row's check box removes that follower, leaving only the other two as
		// receivers, in this order.
		assertEquals(Arrays.asList("Marcus", "Priya"), receivers);
	}
}
