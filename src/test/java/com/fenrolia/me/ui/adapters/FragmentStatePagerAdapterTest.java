/*
 * Hosts a four-page ViewPager whose FragmentStatePagerAdapter creates Page fragments tagged with
 * their position in their arguments. The test checks that a page's field survives being destroyed
 * when the pager moves away, and again after the activity is recreated. Page keeps value only
 * through its instance-state bundle, and page(position) finds a live page by its argument.
 */
package com.fenrolia.me.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** No job test lets a page leave its pager (the home tabs keep all four) or recreates the activity: only this catches a page losing its state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentStatePagerAdapterTest {

	public static class Page extends Fragment {
		int value;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// value is restored only from a saved bundle, so a page built fresh by getItem starts
			// at 0.
			if (savedInstanceState != null)
				value = savedInstanceState.getInt("value");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new TextView(getActivity());
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			outState.putInt("value", value);
		}
	}

	public static class PagerActivity extends Activity {
		ViewPager pager;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pager = new ViewPager(this);
			// The pager needs an id for its state, and the adapter's saved page states, to be
			// saved and restored across recreate.
			pager.setId(1);
			pager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					Page page = new Page();
					Bundle args = new Bundle();
					args.putInt("position", position);
					page.setArguments(args);
					return page;
				}

				@Override
				public int getCount() {
					return 4;
				}
			});
			setContentView(pager);
		}

		Page page(int position) {
			// Returns null when no added fragment carries that position, which is how the test
			// sees that page 0 was destroyed.
			for (Fragment f : getFragmentManager().getFragments())
				if (f.getArguments().getInt("position") == position)
					return (Page) f;
			return null;
		}
	}

	@Test
	public void aPageLeftBehindGetsItsStateBackAlsoAfterTheActivityIsRecreated() {
		ActivityController<PagerActivity> controller = Robolectric.buildActivity(PagerActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().page(0).value = 7;

		// With the default offscreen limit of one, a jump to page 3 keeps only pages 2 and 3. Page
		// 0 is removed, and the adapter keeps its saved state holding 7.
		controller.get().pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, controller.get().page(0));

		// After recreation, returning to page 0 makes getItem build a new Page. The adapter hands
		// it the state it saved, which the recreation has carried over, so value comes back as 7
		// and not 0.
		controller.recreate();
		controller.get().pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, controller.get().page(0).value);
	}
}
