package com.fenrolia.me.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Debug;
import android.support.design.widget.TabLayout;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

@Config(shadows = PeopleJobsTest.PhoneDebug.class)
public class PeopleJobsTest extends AppTestBase {

	/** A phone reports its native heap; DrawableCache sizes the avatar cache from it. */
	@Implements(Debug.class)
	public static class PhoneDebug extends ShadowDebug {
		@Implementation
		protected static long getNativeHeapSize() {
			return 64L << 20;
		}
	}

	@Test
	public void myProfileShowsMyCountsAndRecentAsks() throws Exception {
		logIn("Marcus", "Lee", "2125550151");
		Activity main = openTab(3);
		waitForText(main, "Your recent Asks");
		waitForText(main, "1 Asks sent");
		System.out.println("TEXTS=" + visibleTexts(main.getWindow().getDecorView()));
		assertShows(main, "Marcus Lee");
		assertShows(main, "4\nRecommended");
		assertShows(main, "2\nFollowers");
	}

	private Activity openTab(int tab) throws Exception {
		Activity main = launch();
		main.findViewById(R.id.ok_button).performClick(); // the first-run Live tour: "Got it"
		settle();
		((TabLayout) main.findViewById(R.id.inbox_tabs)).getTabAt(tab).select();
		settle();
		return main;
	}
}
