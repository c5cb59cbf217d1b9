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

import java.io.File;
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

	/** Marcus (whom Dana follows) sends public asks in the Village through the app's LiveLogic. */
	private void marcusAsks(String... notes) throws Exception {
		logIn("Marcus", "Lee", "2125550151");
		final List<Integer> sent = new ArrayList<>();
		UiHandler handler = new UiHandler(new UiCallback() {
			@Override
			public void onNetDataDone(Object data, int operation) { sent.add(operation); }

			@Override
			public void onNetError(int errCode, Object data, int operation) { sent.add(-operation); }
		});
		AppManager.getInstance().registerHandler(handler);
		for (String note : notes) {
			Broadcast ask = new Broadcast();
			ask.setBroadcastType("Public");
			ask.setBroadcastNote(note);
			ask.setBroadcastLatitude(40.73);
			ask.setBroadcastLongitude(-74.0);
			AppManager.getInstance().getLiveLogic().sendBroadcast(handler, ask);
			waitFor(() -> sent.size() == 1);
			assertEquals(Integer.valueOf(1031), sent.remove(0));
		}
		AppManager.getInstance().unRegisterHandler(handler);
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
		marcusAsks("Ask 1", "Ask 2", "Ask 3", "Ask 4", "Ask 5", "Ask 6", "Ask 7");
		Activity main = openLive();
		ListView list = feed(main);
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertTrue(visibleTexts(row(list, positionOf(list, "Poll"))).contains("Best late-night slice"));
		positionOf(list, "ServiceProvider");
		list.setSelection(list.getAdapter().getCount() - 1);
		settle();
		assertEquals(21, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertTrue(visibleTexts(row(list, list.getAdapter().getCount() - 1)).contains("Date night Italian"));

		marcusAsks("Fresh bagels nearby?");
		logInAsDana();
		live(main).onRefresh();
		settle();
		assertTrue(visibleTexts(row(list, list.getHeaderViewsCount())).contains("Fresh bagels nearby?"));
	}

	@Test
	public void answeringAPollCountsTheVoteOnceAndRefusesASecondAnswer() throws Exception {
		Activity main = openLive();
		ListView list = feed(main);
		int poll = positionOf(list, "Poll");
		View row = row(list, poll);
		findText(row, "Bleecker Street Trattoria").performClick();
		((View) findText(row, "Bleecker Street Trattoria").getParent()).performClick();
		settle();
		assertTrue(visibleTexts(row(list, poll)).contains("5 People responded"));
		((View) findText(row(list, poll), "Somewhere else").getParent()).performClick();
		waitForText(main, "You already answered this poll");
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
		File picture = new File(main.getCacheDir(), "cafe.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Shadows.shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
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
