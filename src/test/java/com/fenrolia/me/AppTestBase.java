package com.fenrolia.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.activities.SplashActivity;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceJson;
import com.fenrolia.me.fragments.BaseFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.RegistrationLogic;
import com.fenrolia.me.server.FenroliaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Runs the app as a user does: the replacement server in-process on a free loopback port, the app's
 * saved host settings pointing at it, the app started from SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected FenroliaServer server;

	@Before
	public void startServerAndPointTheAppAtIt() throws Exception {
		// A phone always has http.agent, which CommWorker sends as the User-Agent; Robolectric leaves it unset.
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
		server = FenroliaServer.start(0);
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("" + "https://fenrolia.me".hashCode(), server.url() + "api/")
				.putString("" + "https://maps.googleapis.com/maps/api/".hashCode(), server.url() + "maps/api/")
				.putString("" + "https://graph.facebook.com/".hashCode(), server.url() + "graph/")
				.putString("" + "https://api.foursquare.com/v2/".hashCode(), server.url() + "foursquare/")
				.commit();
		// The app keeps one AppManager for its process; each test is a new process here.
		Field instance = AppManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Consts.init();
		// A thread of the previous test that asks for the AppManager just now builds one too; start
		// once it stays the same, so the test's handlers are registered with the one that answers.
		AppManager first;
		do {
			first = AppManager.getInstance();
			sleep(150);
		} while (first != AppManager.getInstance());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the app's own threads (requests, geocoding, ...) end: one still running would build the next test's AppManager too. */
	@After
	public void letTheAppsThreadsEnd() {
		for (int i = 0; i < 150 && Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
				&& java.util.Arrays.stream(t.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.fenrolia.me.")
						&& !frame.getClassName().startsWith("com.fenrolia.me.server.") && !frame.getClassName().startsWith("com.fenrolia.me.views."))); i++) {
			ShadowLooper.idleMainLooper();
			sleep(20);
		}
	}

	/** Registers (or signs back in) through the app's RegistrationLogic with the PIN the server "sent". */
	protected void logIn(String firstName, String lastName, String phone) throws Exception {
		RegistrationLogic logic = AppManager.getInstance().getRegistrationLogic();
		send(1009, logic::sendAnonymousTokenRequest);
		send(1000, handler -> logic.sendRegisterUserRequest(handler, firstName, lastName, "1", phone, new ArrayList<ExternalReferenceJson>(), ""));
		send(1001, handler -> logic.sendAuthUserRequest(handler, firstName, lastName, "1", phone, server.pinSentTo(1, phone)));
		assertTrue(AppManager.getInstance().isLoggedIn());
	}

	/** Sends requests through the app's own logic as the user logged in, each answered before the next; returns what the last answer delivered. */
	protected Object send(int operation, Consumer<UiHandler>... requests) throws Exception {
		final List<Integer> done = new ArrayList<>();
		final Object[] delivered = new Object[1];
		UiHandler handler = new UiHandler(new UiCallback() {
			@Override
			public void onNetDataDone(Object data, int op) {
				delivered[0] = data;
				done.add(op);
			}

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
		return delivered[0];
	}

	/** Dana Miller of the server's data: she follows and favours others. */
	protected void logInAsDana() throws Exception {
		logIn("Dana", "Miller", "2125550150");
	}

	/** Starts SplashActivity and returns the activity it opens, started and resumed. */
	protected Activity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertNotNull("the splash opened nothing", next);
		return follow(next);
	}

	/** Starts the activity an Intent names, as the system would. */
	protected Activity follow(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app, closes the first-run Live tour ("Got it") and taps a home tab: 0 Live, 1 Discover, 2 Activity, 3 profile. */
	protected Activity openTab(int tab) throws Exception {
		return openTab(launch(), tab);
	}

	protected Activity openTab(Activity main, int tab) throws Exception {
		if (main.findViewById(R.id.ok_button) != null) {
			main.findViewById(R.id.ok_button).performClick();
			settle();
		}
		((TabLayout) main.findViewById(R.id.inbox_tabs)).getTabAt(tab).select();
		scroll(main);
		return main;
	}

	/** The screen on top of the activity. */
	protected static BaseFragment current(Activity main) {
		return ((BaseActivity) main).getCurrentFragment();
	}

	/** Lets the pagers' page-change scrolls run to their end (a phone does it while drawing frames). */
	protected void scroll(Activity main) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		computeScroll(main.getWindow().getDecorView());
		settle();
	}

	private static void computeScroll(View view) {
		view.computeScroll();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				computeScroll(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Opens the navigation drawer and taps one of its rows. */
	protected void drawer(Activity main, int row) {
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
		settle();
		main.findViewById(row).performClick();
		settle();
	}

	/** Lets the app's network threads answer and the main thread run what they posted. */
	protected void settle() {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			sleep(30);
		}
		ShadowLooper.idleMainLooper();
	}

	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** Waits until a shown view of the activity has this text. */
	protected TextView waitForText(Activity activity, String text) throws Exception {
		waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
		return findText(activity.getWindow().getDecorView(), text);
	}

	protected static TextView findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The visible texts of a screen, top to bottom, as a user reads them. */
	protected static String visibleTexts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Like waitFor, with the clock running, for what the app schedules ahead (typing pauses, animations). */
	protected void waitWhileTimePasses(Callable<Boolean> condition) throws Exception {
		waitFor(() -> timePasses(100) && condition.call());
	}

	/** Runs the main thread's clock on by this much; true, so that it can lead a waitFor condition. */
	protected static boolean timePasses(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		return true;
	}

	/** Whether the activity holds a fragment with this tag (the first Live tour may lie over it). */
	protected static boolean hasFragmentTagged(Activity activity, String tag) {
		return activity.getFragmentManager().findFragmentByTag(tag) != null;
	}

	/** Picks an item of the options menu the screen shows, as the system does. */
	protected void pickMenuItem(Activity main, int id) {
		main.invalidateOptionsMenu();
		settle();
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id));
		settle();
	}

	/** The row at this adapter position, drawn anew as the list draws it (on screen or not). */
	protected static View drawRow(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of every row of a list, drawn as the list draws them. */
	protected static String listTexts(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.append(visibleTexts(drawRow(list, i)));
		}
		return out.toString();
	}

	/** The shown lists at or below this view. */
	protected static List<ListView> shownLists(View view, List<ListView> out) {
		if (view.getVisibility() == View.VISIBLE && view.isShown()) {
			if (view instanceof ListView) {
				out.add((ListView) view);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					shownLists(((ViewGroup) view).getChildAt(i), out);
				}
			}
		}
		return out;
	}

	/** The list, position and view of the first row with this text among all the rows of the shown lists, drawn or not; null if none. */
	protected static Object[] rowInAdapters(Activity main, String text) {
		for (ListView list : shownLists(main.getWindow().getDecorView(), new ArrayList<ListView>())) {
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = drawRow(list, i);
				if (findText(row, text) != null) {
					return new Object[] {list, i, row};
				}
			}
		}
		return null;
	}

	/** Taps the row of rowInAdapters with this text (a header row takes the tap itself). */
	protected void tapRowInAdapters(Activity main, String text) throws Exception {
		waitFor(() -> rowInAdapters(main, text) != null);
		Object[] found = rowInAdapters(main, text);
		ListView list = (ListView) found[0];
		int i = (Integer) found[1];
		if (i < list.getHeaderViewsCount()) {
			((View) found[2]).performClick();
		} else {
			list.performItemClick((View) found[2], i, list.getAdapter().getItemId(i));
		}
		settle();
	}

	/** The row drawn on screen, in any list, that has this text (pages beside the shown one are off screen). */
	protected static View rowOnScreen(Activity main, String text) {
		return rowOnScreen(main.getWindow().getDecorView(), text);
	}

	private static View rowOnScreen(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof ListView) {
			for (int i = 0; i < ((ListView) view).getChildCount(); i++) {
				View row = ((ListView) view).getChildAt(i);
				if (row.getGlobalVisibleRect(new android.graphics.Rect()) && findText(row, text) != null) {
					return row;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = rowOnScreen(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the row on screen with this text. */
	protected void tapRowOnScreen(Activity main, String text) throws Exception {
		waitFor(() -> rowOnScreen(main, text) != null);
		View row = rowOnScreen(main, text);
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Long-presses the row on screen with this text and picks the item of the context menu that opens. */
	protected void contextMenu(Activity main, String rowText, String item) throws Exception {
		waitFor(() -> rowOnScreen(main, rowText) != null);
		rowOnScreen(main, rowText).performLongClick();
		settle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, 0);
			}
		}
		settle();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	protected static void assertShows(Activity activity, String text) {
		assertEquals(true, findText(activity.getWindow().getDecorView(), text) != null);
	}
}
