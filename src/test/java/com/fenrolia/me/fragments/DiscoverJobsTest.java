package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Debug;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

@Config(shadows = DiscoverJobsTest.PhoneDebug.class)
public class DiscoverJobsTest extends AppTestBase {

	/** A phone reports its native heap; DrawableCache sizes the image cache from it. */
	@Implements(Debug.class)
	public static class PhoneDebug extends ShadowDebug {
		@Implementation
		protected static long getNativeHeapSize() {
			return 64L << 20;
		}
	}

	private Activity discover() throws Exception {
		logInAsDana();
		Activity main = launch();
		main.findViewById(R.id.ok_button).performClick();
		settle();
		((ViewPager) main.findViewById(R.id.inbox_pager)).setCurrentItem(1);
		settle();
		return main;
	}

	private BaseFragment current(Activity main) {
		return ((BaseActivity) main).getCurrentFragment();
	}

	/** The shown fragment of this type, in the activity or inside the home tabs. */
	private static <T> T shown(Activity main, Class<T> type) {
		return find(main.getFragmentManager(), type);
	}

	private static <T> T find(android.app.FragmentManager fm, Class<T> type) {
		for (android.app.Fragment f : fm.getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return type.cast(f);
			}
			T inside = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	/** Taps the row of a shown list that shows this text. */
	private void tapRow(Activity main, String text) throws Exception {
		waitFor(() -> row(main, text) != null);
		Object[] found = row(main, text);
		ListView list = (ListView) found[0];
		int i = (Integer) found[1];
		list.performItemClick((View) found[2], i, list.getAdapter().getItemId(i));
		settle();
	}

	/** The list, position and view of a shown row with this text; null if none. */
	private static Object[] row(Activity main, String text) {
		for (ListView list : lists(main.getWindow().getDecorView(), new java.util.ArrayList<ListView>())) {
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, list);
				if (findText(row, text) != null) {
					return new Object[] {list, i, row};
				}
			}
		}
		return null;
	}

	private static java.util.List<ListView> lists(View view, java.util.List<ListView> out) {
		if (view.getVisibility() == View.VISIBLE && view.isShown()) {
			if (view instanceof ListView) {
				out.add((ListView) view);
			}
			if (view instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
					lists(((android.view.ViewGroup) view).getChildAt(i), out);
				}
			}
		}
		return out;
	}

	private String screen(Activity main) {
		return visibleTexts(main.getWindow().getDecorView());
	}

	@Test
	public void discoverTabListsTheCategoriesAndOpensResults() throws Exception {
		Activity main = discover();
		tapRow(main, "Food & Drink");
		System.out.println("CUR1 " + current(main) + "\n" + screen(main));
		waitFor(() -> row(main, "Bleecker Street Trattoria") != null);
	}

	@Test
	public void subCategories() throws Exception {
		Activity main = discover();
		tapRow(main, "Food & Drink");
		waitFor(() -> row(main, "Bleecker Street Trattoria") != null);
		shown(main, SearchServiceProvidersFragment.class).getView().findViewById(R.id.category_text).performClick();
		settle();
		System.out.println("CUR2 " + current(main) + "\n" + screen(main));
		tapRow(main, "Restaurants");
		System.out.println("CUR3 " + current(main) + "\n" + screen(main));
		tapRow(main, "Japanese");
		System.out.println("CUR4 " + current(main) + "\n" + screen(main));
		waitFor(() -> row(main, "Sora Sushi Bar") != null);
	}

	@Test
	public void search() throws Exception {
		Activity main = discover();
		shown(main, CategoriesGridFragment.class).getView().findViewById(R.id.fab).performClick();
		settle();
		System.out.println("CUR5 " + current(main) + "\n" + screen(main));
		EditText box = (EditText) shown(main, SearchFragment.class).getView().findViewById(R.id.search_text);
		box.setText("sushi");
		org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
		waitFor(() -> row(main, "Sora Sushi Bar") != null);
		System.out.println("CUR6 " + current(main) + "\n" + screen(main));
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		System.out.println("CUR7 " + current(main) + "\n" + screen(main));
	}

	private Activity results(String category) throws Exception {
		Activity main = discover();
		tapRow(main, category);
		waitFor(() -> shown(main, SearchServiceProvidersFragment.class) != null && row(main, " Mi. ") != null);
		return main;
	}

	private void menu(Activity main, int id) {
		android.view.MenuItem item = ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
		System.out.println("MENU " + item);
		main.onOptionsItemSelected(item);
		settle();
	}

	private static java.util.List<Double> distances(Activity main) {
		java.util.List<Double> out = new java.util.ArrayList<>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("([0-9.]+) Mi\\.").matcher(visibleTextsOfList(main));
		while (m.find()) {
			out.add(Double.parseDouble(m.group(1)));
		}
		return out;
	}

	private static String visibleTextsOfList(Activity main) {
		StringBuilder out = new StringBuilder();
		for (ListView list : lists(main.getWindow().getDecorView(), new java.util.ArrayList<ListView>())) {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				out.append(visibleTexts(list.getAdapter().getView(i, null, list)));
			}
		}
		return out.toString();
	}

	@Test
	public void resultsSort() throws Exception {
		Activity main = results("Food & Drink");
		System.out.println("R0 " + distances(main));
		menu(main, R.id.action_sort);
		waitFor(() -> row(main, " Mi. ") != null);
		System.out.println("R1 " + distances(main));
		menu(main, R.id.action_sort_open_now);
		waitFor(() -> row(main, " Mi. ") != null);
		System.out.println("R2 " + distances(main) + visibleTextsOfList(main));
	}

	@Test
	public void mapAndRadius() throws Exception {
		Activity main = results("Food & Drink");
		shown(main, SearchServiceProvidersFragment.class).getView().findViewById(R.id.map_button).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		settle();
		System.out.println("M0 " + shown(main, MapResultsFragment.class) + " " + current(main));
		com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
		((com.google.android.gms.maps.MapFragment) main.getFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
		settle();
		System.out.println("M1 " + map[0].getMarkers().size());
		for (com.google.android.gms.maps.model.Marker mk : map[0].getMarkers()) System.out.println("MK " + mk.getTitle() + " " + mk.getSnippet());
		main.onBackPressed();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		settle();
		System.out.println("M2 " + current(main));
		menu(main, R.id.action_change_radius);
		System.out.println("M3 " + current(main));
		((android.widget.SeekBar) shown(main, MapSortFragment.class).getView().findViewById(R.id.radius_seekbar)).setProgress(0);
		menu(main, R.id.action_done_filter);
		waitFor(() -> row(main, " Mi. ") != null);
		System.out.println("M4 " + current(main) + distances(main));
	}

	@Test
	public void addNearby() throws Exception {
		Activity main = discover();
		menu(main, R.id.action_add_nearby);
		System.out.println("N0 " + current(main) + screen(main));
		android.app.Dialog hint = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println("N1 " + hint);
		hint.findViewById(R.id.later_button).performClick();
		tapRow(main, "Sora Sushi Bar");
		System.out.println("N2 " + current(main) + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
