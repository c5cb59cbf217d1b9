/*
 * Drives the Live tab end to end under Robolectric: the first-run tour carousel, feed paging and
 * pull-to-refresh, poll voting, likes and favourites, and posting photos up to the daily cap.
 * Every test logs in through logInAsDana, directly or through openLive, and reads the feed through
 * the ListView's adapter. Once header rows exist, that adapter puts the headers ahead of the feed
 * items, so counts and first positions are offset by getHeaderViewsCount. Server-side state is
 * prepared through asMarcus or send before the feed is read, and after asMarcus the viewer is
 * logged in again.
 */
package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.Shoutout;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.adapters.LiveAdapter;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

public class LiveFeedJobsTest extends LiveTestBase {

	@Test
	public void theFirstTimeTourPagesThroughItsCarouselAndGotItShowsTheAskButton() throws Exception {
		logInAsDana();
		Activity main = launch();
		ViewPager pager = (ViewPager) current(main).getView().findViewById(R.id.pager);
		LinearLayout dots = (LinearLayout) current(main).getView().findViewById(R.id.indicator);
		// The carousel has four pages, and choosing page 3 selects the last indicator dot and
		// clears the first, so the dots are indexed like the pager pages.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		assertEquals(true, dots.getChildAt(3).isSelected());
		assertEquals(false, dots.getChildAt(0).isSelected());
		openTab(main, 0); // "Got it"
		assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
		assertTrue(!(current(main) instanceof LiveFTUEFragment));
	}

	@Test
	public void theFeedShowsAsksBusinessesAndPollsPagesOnScrollAndRefreshesOnPull() throws Exception {
		// 14 rows of the seed plus 7 new asks: a first page of 20 and one more.
		asMarcus(1031, ask("Ask 1"), ask("Ask 2"), ask("Ask 3"), ask("Ask 4"), ask("Ask 5"), ask("Ask 6"), ask("Ask 7"));
		Activity main = openLive();
		ListView list = feed(main);
		// Before any scrolling only the first page is loaded; the adapter's count includes the
		// header rows, hence the subtraction.
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertTrue(visibleTexts(drawRow(list, positionOf(list, "Poll"))).contains("Best late-night slice"));
		// Called only for its check: positionOf throws AssertionError when no row of that type
		// exists.
		positionOf(list, "ServiceProvider");
		// Selecting the last adapter position scrolls to the end of the list, and the wait then
		// expects exactly one more item.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 21);

		asMarcus(1031, ask("Fresh bagels nearby?"));
		// The new ask was sent under the other login, so the viewer is logged in again before the
		// refresh fetches the feed.
		logInAsDana();
		pull(main);
		// The newest ask is expected as the first feed item, directly below the headers.
		assertTrue(visibleTexts(drawRow(list, list.getHeaderViewsCount())).contains("Fresh bagels nearby?"));
	}

	/** The feed's adapter (a new one after each refresh) takes answer taps only once the poll answers have arrived. */
	private static boolean pollAnswersArrived(ListView list) {
		// Unwraps the HeaderViewListAdapter that ListView puts around the feed's adapter once
		// headers are added; the null check covers the time before any adapter is set.
		return list.getAdapter() != null && ((LiveAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getPollsMap() != null;
	}

	@Test
	public void answeringAPollCountsTheVoteOnceAndRefusesASecondAnswer() throws Exception {
		Activity main = openLive();
		ListView list = feed(main);
		waitFor(() -> pollAnswersArrived(list));
		int poll = positionOf(list, "Poll");
		View row = drawRow(list, poll);
		((View) findText(row, "Bleecker Street Trattoria").getParent()).performClick();
		// The progress dialog stays until the server has the vote.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The pull fetches the poll again, so the count read afterwards comes from the server and
		// includes this vote.
		pull(main);
		assertTrue(visibleTexts(drawRow(list, poll)).contains("4 People responded"));
		// The refresh brought a new adapter, so its poll answers must arrive again before the
		// second tap can be handled.
		waitFor(() -> pollAnswersArrived(list));
		((View) findText(drawRow(list, poll), "Somewhere else").getParent()).performClick();
		waitForText(main, "You already answered this poll");
	}

	@Test
	public void aPhotoInTheFeedCanBeLikedAndABusinessFavouredWithOneTap() throws Exception {
		String photo = picture().getPath();
		// Posts a photo under the other account with a comment and fixed coordinates, so the feed
		// has a shoutout row to like.
		asMarcus(1099, handler -> AppManager.getInstance().getLiveLogic().postAPhoto(handler, photo, "Great espresso", 1, 40.73, -74.0));
		Activity main = openLive();
		ListView list = feed(main);
		drawRow(list, positionOf(list, "Shoutout")).findViewById(R.id.favs_text).performClick();
		// Lets the like request finish before the pull reads the new count.
		settle();
		pull(main);
		// The row is drawn again after the refresh; a single like makes its count read 1.
		assertEquals("1", ((TextView) drawRow(list, positionOf(list, "Shoutout")).findViewById(R.id.favs_text)).getText().toString());

		drawRow(list, positionOf(list, "ServiceProvider")).findViewById(R.id.favs_text).performClick();
		// On a business row the same view adds the business to favourites, confirmed by a toast
		// taken from the string resource.
		assertEquals(main.getString(R.string.provider_added), ShadowToast.getTextOfLatestToast());
	}

	/** The add-photo row of the feed, the gallery's answer, a place from the list, a comment and Post. */
	private void postAPhoto(Activity main, String comment) throws Exception {
		View addPhoto = waitForText(main, "Share a photo"); // the list shows its header rows once the feed arrives
		// Climbs from the label to the ancestor that is a direct child of the feed list, which is
		// the header row that takes the click.
		while (addPhoto.getParent() != feed(main)) {
			addPhoto = (View) addPhoto.getParent();
		}
		addPhoto.performClick();
		// The tap starts a picker for a result, which is answered with the generated PNG file as
		// the gallery would answer it.
		Intent chooser = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		settle();
		assertTrue(current(main) instanceof PostPhotoFragment);
		ListView places = (ListView) main.findViewById(R.id.items_list);
		// The places list fills in later; once it has at least one entry, the first place is
		// picked with a null view and id 0.
		waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		places.performItemClick(null, 0, 0);
		((EditText) main.findViewById(R.id.comment)).setText(comment);
		main.findViewById(R.id.continue_button).performClick();
	}

	@Test
	public void postingAPhotoOfAPlacePutsItAtTheTopOfTheFeed() throws Exception {
		Activity main = openLive();
		postAPhoto(main, "Best corner table");
		waitForText(main, "Photo posted successfully");
		// The first item after the headers is the SearchResult wrapping the new shoutout, whose
		// comment must match the one typed.
		Object top = feed(main).getAdapter().getItem(feed(main).getHeaderViewsCount());
		assertEquals("Best corner table", ((Shoutout) ((SearchResult<?>) top).searchResultResult).getComment().getCommentText());
	}

	@Test
	public void aSixthPhotoInADayIsRefused() throws Exception {
		logInAsDana();
		String photo = picture().getPath();
		// Each run of this consumer posts the same picture with no comment.
		Consumer<UiHandler> post = handler -> AppManager.getInstance().getLiveLogic().postAPhoto(handler, photo, null, 1, 40.73, -74.0);
		// Five posts are made first, so the one made through the screen is the sixth of the day.
		send(1099, post, post, post, post, post);
		Activity main = openLive();
		postAPhoto(main, "One more");
		// The wait checks both that a dialog exists and that it carries the limit text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Shoutout Limit reached") != null);
		// After the refusal the post screen stays open.
		assertTrue(current(main) instanceof PostPhotoFragment);
	}
}
