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

	/** Taps the row of the current screen's list that shows this text. */
	private void tapRow(Activity main, String text) throws Exception {
		waitForText(main, text);
		ListView list = (ListView) current(main).getView().findViewById(R.id.items_list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (findText(row, text) != null) {
				list.performItemClick(row, i, adapter.getItemId(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private String screen(Activity main) {
		return visibleTexts(main.getWindow().getDecorView());
	}

	@Test
	public void discoverTabListsTheCategoriesAndOpensResults() throws Exception {
		Activity main = discover();
		tapRow(main, "Food & Drink");
		System.out.println("CUR1 " + current(main) + "\n" + screen(main));
		waitForText(main, "Bleecker Street Trattoria");
	}

	@Test
	public void subCategories() throws Exception {
		Activity main = discover();
		tapRow(main, "Food & Drink");
		waitForText(main, "Bleecker Street Trattoria");
		current(main).getView().findViewById(R.id.category_text).performClick();
		settle();
		System.out.println("CUR2 " + current(main) + "\n" + screen(main));
		tapRow(main, "Restaurants");
		System.out.println("CUR3 " + current(main) + "\n" + screen(main));
		tapRow(main, "Japanese");
		System.out.println("CUR4 " + current(main) + "\n" + screen(main));
		waitForText(main, "Sora Sushi Bar");
	}

	@Test
	public void search() throws Exception {
		Activity main = discover();
		current(main).getView().findViewById(R.id.fab).performClick();
		settle();
		System.out.println("CUR5 " + current(main) + "\n" + screen(main));
		EditText box = (EditText) current(main).getView().findViewById(R.id.search_text);
		box.setText("sushi");
		waitForText(main, "Sora Sushi Bar");
		System.out.println("CUR6 " + current(main) + "\n" + screen(main));
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		System.out.println("CUR7 " + current(main) + "\n" + screen(main));
	}
}
