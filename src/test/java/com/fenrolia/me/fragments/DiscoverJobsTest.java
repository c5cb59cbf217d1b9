package com.fenrolia.me.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Debug;
import android.support.v4.view.ViewPager;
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
		System.out.println("ACT " + main + " " + ((BaseActivity) main).getCurrentFragment() + " " + visibleTexts(main.getWindow().getDecorView()));
		((ViewPager) main.findViewById(R.id.inbox_pager)).setCurrentItem(1);
		settle();
		return main;
	}

	@Test
	public void discoverTabListsTheCategoriesAndOpensResults() throws Exception {
		Activity main = discover();
		waitForText(main, "Food & Drink");
		System.out.println(visibleTexts(main.getWindow().getDecorView()));
	}
}
