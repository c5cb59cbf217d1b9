package com.fenrolia.me.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.fragments.CreateAccountFragment;
import com.fenrolia.me.fragments.MainFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void loggedOutTheSplashLeadsThroughSocialSignupToTheAccountForm() throws Exception {
		Activity signup = launch();
		assertTrue(signup instanceof SocialSignupActivity);
		signup.findViewById(com.fenrolia.me.R.id.skip_button).performClick();
		settle();
		Activity main = follow(org.robolectric.Shadows.shadowOf(signup).getNextStartedActivity());
		assertTrue(main.getFragmentManager().findFragmentByTag("CreateAccountFragment") instanceof CreateAccountFragment);
	}

	@Test
	public void loggedInTheSplashOpensTheHomeTabs() throws Exception {
		logInAsDana();
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		assertTrue(main.getFragmentManager().findFragmentByTag("MainFragment") instanceof MainFragment);
	}
}
