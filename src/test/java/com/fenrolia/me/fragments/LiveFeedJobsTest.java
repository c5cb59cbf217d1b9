package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.Shoutout;
import com.fenrolia.me.logic.AppManager;

import android.os.Debug;
import android.support.v4.widget.SwipeRefreshLayout;

import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.items.server.Broadcast;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.Consumer;
import java.io.FileOutputStream;

@Config(shadows = LiveFeedJobsTest.PhoneDebug.class)
public class LiveFeedJobsTest extends AppTestBase {

	/** A phone reports its native heap; DrawableCache sizes the image cache from it. */
	@Implements(Debug.class)
	public static class PhoneDebug extends ShadowDebug {
		@Implementation
		protected static long getNativeHeapSize() {
			return 64L << 20;
		}
	}

	/** Marcus (whom Dana follows) sends requests through the app's own logic, each answered before the next. */
	private void asMarcus(int operation, Consumer<UiHandler>... requests) throws Exception {
		logIn("Marcus", "Lee", "2125550151");
		final List<Integer> done = new ArrayList<>();
		UiHandler handler = new UiHandler(new UiCallback() {
			@Override
			public void onNetDataDone(Object data, int op) { done.add(op); }

			@Override
			public void onNetError(int errCode, Object data, int op) { done.add(-op); }
		});
		AppManager.getInstance().registerHandler(handler);
		for (Consumer<UiHandler> request : requests) {
			request.accept(handler);
			waitFor(() -> done.size() == 1);
			assertEquals(Integer.valueOf(operation), done.remove(0));
		}
		AppManager.getInstance().unRegisterHandler(handler);
	}

	/** A public ask in the Village, as AskFragment sends it. */
	private static Consumer<UiHandler> ask(String note) {
		return handler -> {
			Broadcast ask = new Broadcast();
			ask.setBroadcastType("Public");
			ask.setBroadcastNote(note);
			ask.setBroadcastLatitude(40.73);
			ask.setBroadcastLongitude(-74.0);
			AppManager.getInstance().getLiveLogic().sendBroadcast(handler, ask);
		};
	}

	/** A small picture file, as the gallery hands one over. */
	private static File picture() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cafe.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return picture;
	}

	/** Logs in as Dana, starts the app and closes the first-time tour with its "Got it" button. */
	private Activity openLive() throws Exception {
		logInAsDana();
		Activity main = launch();
		waitFor(() -> ((BaseActivity) main).getCurrentFragment() instanceof LiveFTUEFragment);
		main.findViewById(R.id.ok_button).performClick();
		settle();
		return main;
	}

	private static ListView feed(Activity main) {
		return (ListView) main.findViewById(R.id.live_list);
	}

	private static LiveFragment live(Activity main) {
		for (Fragment f : main.getFragmentManager().findFragmentByTag("MainFragment").getChildFragmentManager().getFragments()) {
			if (f instanceof LiveFragment) {
				return (LiveFragment) f;
			}
		}
		throw new AssertionError("no Live tab");
	}

	/** Pull to refresh: the layout shows its spinner and calls its listener. */
	private void pull(Activity main) throws Exception {
		((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).setRefreshing(true);
		live(main).onRefresh();
		waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).isRefreshing());
	}

	/** The feed row at this adapter position, drawn as the list draws it. */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static int positionOf(ListView list, String type) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof SearchResult && type.equals(((SearchResult<?>) o).searchResultType)) {
				return i;
			}
		}
		throw new AssertionError("no " + type + " row");
	}

	@Test
	public void theFirstTimeTourClosesOnGotItAndShowsTheAskButton() throws Exception {
		Activity main = openLive();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
		assertTrue(!(((BaseActivity) main).getCurrentFragment() instanceof LiveFTUEFragment));
	}

	@Test
	public void theFeedShowsAsksBusinessesAndPollsPagesOnScrollAndRefreshesOnPull() throws Exception {
		// 14 rows of the seed plus 7 new asks: a first page of 20 and one more.
		asMarcus(1031, ask("Ask 1"), ask("Ask 2"), ask("Ask 3"), ask("Ask 4"), ask("Ask 5"), ask("Ask 6"), ask("Ask 7"));
		Activity main = openLive();
		ListView list = feed(main);
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertTrue(visibleTexts(row(list, positionOf(list, "Poll"))).contains("Best late-night slice"));
		positionOf(list, "ServiceProvider");
		list.setSelection(list.getAdapter().getCount() - 1);
		settle();
		assertEquals(21, list.getAdapter().getCount() - list.getHeaderViewsCount());

		asMarcus(1031, ask("Fresh bagels nearby?"));
		logInAsDana();
		pull(main);
		assertTrue(visibleTexts(row(list, list.getHeaderViewsCount())).contains("Fresh bagels nearby?"));
	}

	@Test
	public void answeringAPollCountsTheVoteOnceAndRefusesASecondAnswer() throws Exception {
		Activity main = openLive();
		ListView list = feed(main);
		int poll = positionOf(list, "Poll");
		View row = row(list, poll);
		((View) findText(row, "Bleecker Street Trattoria").getParent()).performClick();
		settle();
		pull(main);
		assertTrue(visibleTexts(row(list, poll)).contains("4 People responded"));
		((View) findText(row(list, poll), "Somewhere else").getParent()).performClick();
		waitForText(main, "You already answered this poll");
	}

	@Test
	public void aPhotoInTheFeedCanBeLikedAndABusinessFavouredWithOneTap() throws Exception {
		String photo = picture().getPath();
		asMarcus(1099, handler -> AppManager.getInstance().getLiveLogic().postAPhoto(handler, photo, "Great espresso", 1, 40.73, -74.0));
		Activity main = openLive();
		ListView list = feed(main);
		row(list, positionOf(list, "Shoutout")).findViewById(R.id.favs_text).performClick();
		settle();
		pull(main);
		assertEquals("1", ((TextView) row(list, positionOf(list, "Shoutout")).findViewById(R.id.favs_text)).getText().toString());

		row(list, positionOf(list, "ServiceProvider")).findViewById(R.id.favs_text).performClick();
		assertEquals(main.getString(R.string.provider_added), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postingAPhotoOfAPlacePutsItAtTheTopOfTheFeed() throws Exception {
		Activity main = openLive();
		View addPhoto = findText(main.getWindow().getDecorView(), "Share a photo");
		while (addPhoto.getParent() != feed(main)) {
			addPhoto = (View) addPhoto.getParent();
		}
		addPhoto.performClick();
		Intent chooser = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		settle();
		assertTrue(((BaseActivity) main).getCurrentFragment() instanceof PostPhotoFragment);
		ListView places = (ListView) main.findViewById(R.id.items_list);
		waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		places.performItemClick(null, 0, 0);
		((EditText) main.findViewById(R.id.comment)).setText("Best corner table");
		main.findViewById(R.id.continue_button).performClick();
		waitForText(main, "Photo posted successfully");
		Object top = feed(main).getAdapter().getItem(feed(main).getHeaderViewsCount());
		assertEquals("Best corner table", ((Shoutout) ((SearchResult<?>) top).searchResultResult).getComment().getCommentText());
	}
}
