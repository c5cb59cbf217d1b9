package com.fenrolia.me.fragments;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finding and tapping what the Discover and business screens show. */
public abstract class ScreensTestBase extends AppTestBase {

	/** Dana's home screen past the Live tour, on the Discover tab. */
	protected Activity discover() throws Exception {
		logInAsDana();
		return openTab(1);
	}

	/** The results of a category tapped on the Discover tab. */
	protected Activity results(String category) throws Exception {
		Activity main = discover();
		tapRowInAdapters(main, category);
		waitFor(() -> shown(main, SearchServiceProvidersFragment.class) != null && rowInAdapters(main, " Mi. ") != null);
		dismissHint(shown(main, SearchServiceProvidersFragment.class));
		return main;
	}

	/** The shown fragment of this type, in the activity or inside the home tabs. */
	protected static <T> T shown(Activity main, Class<T> type) {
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

	/** The texts of every row of the shown lists. */
	private static String rowTexts(Activity main) {
		StringBuilder out = new StringBuilder();
		for (ListView list : shownLists(main.getWindow().getDecorView(), new ArrayList<ListView>())) {
			out.append(listTexts(list));
		}
		return out.toString();
	}

	/** The distances the result rows show, top to bottom. */
	protected static List<Double> distances(Activity main) {
		List<Double> out = new ArrayList<>();
		Matcher m = Pattern.compile("([0-9.]+) Mi\\.").matcher(rowTexts(main));
		while (m.find()) {
			out.add(Double.parseDouble(m.group(1)));
		}
		return out;
	}

	/** Types into a box, past the screen's typing pause. */
	protected void type(EditText box, String text) {
		box.setText(text);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		settle();
	}

	/** Presses Back until a screen of this type shows (a first-time hint takes the first press). */
	protected void backTo(Activity main, Class<?> type) throws Exception {
		for (int i = 0; i < 3 && shown(main, type) == null; i++) {
			main.onBackPressed();
			settle();
		}
	}

	/** Taps away a screen's first-time hint overlay. */
	protected void dismissHint(BaseFragment screen) throws Exception {
		if (screen._hintVisible) {
			screen._hint.performClick();
			waitWhileTimePasses(() -> !screen._hintVisible);
		}
	}

	/** The map shown in the screen's map container. */
	protected static GoogleMap map(Activity main) {
		return map(main, R.id.map_container);
	}

	protected static GoogleMap map(Activity main, int container) {
		GoogleMap[] map = new GoogleMap[1];
		MapFragment shown = (MapFragment) main.getFragmentManager().findFragmentById(container);
		if (shown == null) {
			return null;
		}
		shown.getMapAsync(m -> map[0] = m);
		ShadowLooper.idleMainLooper();
		return map[0];
	}
}
