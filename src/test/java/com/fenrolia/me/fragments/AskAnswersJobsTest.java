/*
 * Tests the ask detail screen reached from the Live feed: its recommendations, comments, thumbs
 * and the list of who recommended a place. openAsk clicks the feed row holding the given note and
 * waits for LiveBroadcastDetailsFragment. It then waits for a fixture business in the answers
 * list, so each test starts with the answers loaded. answer draws a fresh row view on every call,
 * so views taken from it show the adapter's current data. One test first posts a new ask as
 * another user through the server, so the signed-in user can answer it.
 */
package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolia.me.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class AskAnswersJobsTest extends LiveTestBase {

	/** Taps the feed row of the ask with this note and waits for its answers. */
	private ListView openAsk(Activity main, String note) throws Exception {
		ListView list = feed(main);
		// The feed row is found by the text of the ask's note.
		int position = positionOfText(list, note);
		list.performItemClick(drawRow(list, position), position, 0);
		waitFor(() -> current(main) instanceof LiveBroadcastDetailsFragment);
		ListView answers = (ListView) current(main).getView().findViewById(R.id.friends_list);
		// Waits for a business known to be among the fixture answers before returning.
		waitForListText(answers, "Sora Sushi Bar", true);
		return answers;
	}

	/** The recommendation row of this business on the ask screen. */
	private static View answer(ListView answers, String business) {
		return drawRow(answers, positionOfText(answers, business));
	}

	@Test
	public void anAskShowsItsRecommendationsCommentsSponsoredReplyAndSuggestions() throws Exception {
		Activity main = openLive();
		ListView answers = openAsk(main, "Date night Italian");
		// Joins drawn texts with the list's row texts, so rows not on screen are searched too; the
		// joined text is also each assertion's failure message.
		String texts = visibleTexts(answers) + listTexts(answers);
		assertTrue(texts, texts.contains("Date night Italian near the Village?"));
		assertTrue(texts, texts.contains("Bleecker Street Trattoria"));
		assertTrue(texts, texts.contains("Chelsea Pasta Lab, book ahead"));
		assertTrue(texts, texts.contains("Happy hour rolls"));
		assertTrue(texts, texts.contains("Fenrolia suggests these places"));
		int chelsea = positionOfText(answers, "Chelsea Pasta Lab");
		// Tapping a recommendation row opens that business's profile.
		answers.performItemClick(drawRow(answers, chelsea), chelsea, 0);
		waitFor(() -> current(main) instanceof ServiceProviderProfileFragment);
	}

	@Test
	public void aFollowerRecommendsABusinessWithACommentForAnAsk() throws Exception {
		// The new ask is posted through the server as another user before the feed is opened.
		asMarcus(1031, ask("Italian dinner for a birthday?"));
		Activity main = openLive();
		ListView answers = openAsk(main, "Italian dinner for a birthday?");
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		main.findViewById(R.id.recommend_button).performClick();
		waitFor(() -> current(main) instanceof RecommendOtherServiceProvidersFragment);
		ListView businesses = (ListView) current(main).getView().findViewById(R.id.items_list);
		waitForListText(businesses, "Bleecker Street Trattoria", true);
		int bleecker = positionOfText(businesses, "Bleecker Street Trattoria");
		businesses.performItemClick(drawRow(businesses, bleecker), bleecker, 0);
		// Choosing a business opens the comment screen for the recommendation.
		waitFor(() -> current(main) instanceof ReceivedBroadcastDetailsFragment);
		((EditText) main.findViewById(R.id.add_comment_edit_text)).setText("Ask for the corner table");
		main.findViewById(R.id.recommend_button).performClick();
		waitFor(() -> current(main) instanceof LiveBroadcastDetailsFragment);
		// Back on the ask screen, the answers list shows the new comment.
		waitForListText(answers, "Ask for the corner table", true);
	}

	@Test
	public void aCommentOnARecommendationIsAddedToItsThread() throws Exception {
		Activity main = openLive();
		ListView answers = openAsk(main, "Date night Italian");
		TextView count = (TextView) answer(answers, "Chelsea Pasta Lab").findViewById(R.id.comment_button);
		// The fixture gives this recommendation one comment, so its button reads 1.
		assertEquals("1", count.getText().toString());
		count.performClick();
		waitFor(() -> current(main) instanceof ReceivedBroadcastDetailsFragment);
		ListView comments = (ListView) current(main).getView().findViewById(R.id.list_view);
		waitForListText(comments, "Chelsea Pasta Lab, book ahead", true);
		main.findViewById(R.id.recommend_button).performClick();
		// Recommend with an empty comment box is refused with this message.
		waitForText(main, "Please add a comment first");
		((EditText) main.findViewById(R.id.add_comment_edit_text)).setText("Their tiramisu too");
		main.findViewById(R.id.recommend_button).performClick();
		waitForListText(comments, "Their tiramisu too", true);
	}

	@Test
	public void thumbsUpCountsOnceAndOwnRecommendationsCannotBeThumbed() throws Exception {
		Activity main = openLive();
		ListView answers = openAsk(main, "Date night Italian");
		TextView up = (TextView) answer(answers, "Chelsea Pasta Lab").findViewById(R.id.thumbs_up_text);
		// The count is read first so the check holds for any starting value: 3 must become 4.
		String before = up.getText().toString();
		up.performClick();
		settle();
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(up.getText().toString()));
		// The row is drawn again to read its current state.
		TextView down = (TextView) answer(answers, "Chelsea Pasta Lab").findViewById(R.id.thumbs_down_text);
		down.performClick();
		// A thumbs down after a thumbs up is refused with a toast, and the button stays enabled.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("You already gave thumbs up"));
		assertTrue(down.isEnabled());
		answer(answers, "Bleecker Street Trattoria").findViewById(R.id.thumbs_up_text).performClick();
		// The other recommendation is the signed-in user's own, which cannot be thumbed.
		waitForText(main, "You cannot give thumbs to your own recommendation..");
	}

	@Test
	public void theAvatarsOfARecommendationListWhoRecommendedIt() throws Exception {
		Activity main = openLive();
		ListView answers = openAsk(main, "Date night Italian");
		answer(answers, "Bleecker Street Trattoria").findViewById(R.id.friends_layout).performClick();
		waitFor(() -> current(main) instanceof BroadcastFriendsFragment);
		waitForText(main, "Priya Shah");
		// The signed-in user is among the recommenders too.
		assertShows(main, "Dana Miller");
	}
}
