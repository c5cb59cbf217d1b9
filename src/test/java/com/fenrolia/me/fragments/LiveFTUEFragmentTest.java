package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveFTUEFragmentTest {

	@Test
	public void theTourPagesThroughTheCarouselAndGotItClosesItAndCompletesTheWizard() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final int[] completed = { 0 };
		LiveFTUEFragment wizard = new LiveFTUEFragment();
		wizard.setWizardCOmpleteListener(new LiveFTUEFragment.IOnWizardComplete() {
			@Override
			public void wizardCompleted() {
				completed[0]++;
			}
		});
		activity.replaceFragmentContent(wizard, null);
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) wizard.getView().findViewById(R.id.pager);
		LinearLayout dots = (LinearLayout) wizard.getView().findViewById(R.id.indicator);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		assertEquals(true, dots.getChildAt(3).isSelected());
		assertEquals(false, dots.getChildAt(0).isSelected());

		wizard.getView().findViewById(R.id.ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, completed[0]);
		assertNull(activity.getFragmentManager().findFragmentByTag("LiveFTUEFragment"));
	}
}
