/*
 * Checks the splash logo's fade-in: right after create the logo is visible with alpha 0. After 700
 * ms of main-looper time its alpha is 1, so the fade finishes within that span.
 */
package com.fenrolia.me.activities;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;

import com.fenrolia.me.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void logoFadesIn() {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
		View logo = activity.findViewById(R.id.fenrolia_image);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertEquals(0f, logo.getAlpha(), 0.01f);

		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);

		assertEquals(1f, logo.getAlpha(), 0.01f);
	}
}
