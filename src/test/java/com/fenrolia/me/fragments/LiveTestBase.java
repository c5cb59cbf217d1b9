package com.fenrolia.me.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.logic.AppManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

/** Helpers of the Live and Ask job tests: Dana on the Live tab, its feed rows, Marcus acting through the app's logic. */
abstract class LiveTestBase extends AppTestBase {

	/** Marcus (whom Dana follows) sends requests through the app's own logic, each answered before the next. */
	protected void asMarcus(int operation, Consumer<UiHandler>... requests) throws Exception {
		logIn("Marcus", "Lee", "2125550151");
		send(operation, requests);
	}

	/** A public ask in the Village, as AskFragment sends it. */
	protected static Consumer<UiHandler> ask(String note) {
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
	protected static File picture() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cafe.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return picture;
	}

	/** Logs in as Dana, starts the app and closes the first-time tour with its "Got it" button. */
	protected Activity openLive() throws Exception {
		logInAsDana();
		return openTab(0);
	}

	protected static ListView feed(Activity main) {
		return (ListView) main.findViewById(R.id.live_list);
	}

	protected static LiveFragment live(Activity main) {
		for (Fragment f : main.getFragmentManager().findFragmentByTag("MainFragment").getChildFragmentManager().getFragments()) {
			if (f instanceof LiveFragment) {
				return (LiveFragment) f;
			}
		}
		throw new AssertionError("no Live tab");
	}

	/** Pull to refresh: the layout shows its spinner and calls its listener. */
	protected void pull(Activity main) throws Exception {
		((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).setRefreshing(true);
		live(main).onRefresh();
		waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).isRefreshing());
	}

	protected static int positionOf(ListView list, String type) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof SearchResult && type.equals(((SearchResult<?>) o).searchResultType)) {
				return i;
			}
		}
		throw new AssertionError("no " + type + " row");
	}

	/** The list position of the first row showing this text. */
	protected static int positionOfText(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (visibleTexts(drawRow(list, i)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/**
	 * Waits until a row of the list shows (or no longer shows) this text. Rows are drawn anew for each
	 * look, each loading its pictures, so the list is looked at every 800 ms only.
	 */
	protected void waitForListText(ListView list, String text, boolean shown) throws Exception {
		int[] look = {0};
		waitFor(() -> ++look[0] % 40 == 0 && list.getAdapter() != null && listTexts(list).contains(text) == shown);
	}
}
