/*
 * Covers the screens before the account form: the welcome screen's four-digit code gate and the
 * social connect screen's Facebook and Twitter paths. A granted Facebook login is faked by
 * returning the result FacebookActivity would send. That result is built with the SDK's non-public
 * factory through reflection, and the profile its Graph request cannot fetch is then set directly.
 * Each check reads the next started activity, which consumes it, so a later null check sees only
 * what the following tap started.
 */
package com.fenrolia.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Before the account form: the welcome screen and the social connect screen. */
public class SignupJobsTest extends AppTestBase {

	@Test
	public void theWelcomeScreenOpensSocialSignupAndItsCodeGateTakesOnly2436() {
		// setup runs create through resume, so the views are laid out and clickable.
		FTUEActivity ftue = Robolectric.buildActivity(FTUEActivity.class).setup().get();
		ftue.findViewById(R.id.get_started_button).performClick();
		assertEquals(SocialSignupActivity.class.getName(), shadowOf(ftue).getNextStartedActivity().getComponent().getClassName());
		((EditText) ftue.findViewById(R.id.first_edit)).setText("2");
		((EditText) ftue.findViewById(R.id.second_edit)).setText("4");
		((EditText) ftue.findViewById(R.id.third_edit)).setText("3");
		// Three digits with the fourth box empty: the gate shows a toast and starts nothing.
		ftue.findViewById(R.id.code_continue_button).performClick();
		assertEquals("Please make sure you have a valid code, or contact Fenrolia again to get a new code", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ftue).getNextStartedActivity());
		((EditText) ftue.findViewById(R.id.fourth_edit)).setText("6");
		// The four boxes now read 2, 4, 3, 6, the one code the gate accepts.
		ftue.findViewById(R.id.code_continue_button).performClick();
		assertEquals(SocialSignupActivity.class.getName(), shadowOf(ftue).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void facebookAndTwitterOutOfReachLeaveTheSignupScreenAsItWas() {
		Activity signup = launch();
		signup.findViewById(R.id.facebook_button).performClick();
		Intent login = shadowOf(signup).getNextStartedActivity();
		assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
		// A cancelled result with no data stands for the user leaving the Facebook login.
		shadowOf(signup).receiveResult(login, Activity.RESULT_CANCELED, null);
		signup.findViewById(R.id.twitter_button).performClick();
		settle();
		// Twitter also starts nothing, and the signup screen stays open.
		assertNull(shadowOf(signup).getNextStartedActivity());
		assertFalse(signup.isFinishing());
	}

	@Test
	public void aFacebookSignInFillsTheAccountFormWithTheProfileName() throws Exception {
		Activity signup = launch();
		signup.findViewById(R.id.facebook_button).performClick();
		Intent login = shadowOf(signup).getNextStartedActivity();
		// FacebookActivity's answer to a granted login: the SDK's own result for the request it was sent.
		Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
		// User id 10001 is the same id the profile set below carries, so the login and the profile
		// agree.
		AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "10001", Arrays.asList("public_profile", "user_friends"), null, null, null, null, null);
		// LoginClient$Result.createTokenResult is not public, so it is found by name and made
		// accessible.
		Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
		tokenResult.setAccessible(true);
		// The result is put under the extra key the SDK's login fragment reads back.
		shadowOf(signup).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
		// The Graph profile request the login sent cannot reach facebook.com: its answer is set here.
		Profile.setCurrentProfile(new Profile("10001", "Maya", null, "Cohen", "Maya Cohen", null));
		// The account form opens only after login and profile are both in, so the test waits for
		// the started activity.
		waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);
		Activity main = follow(shadowOf(signup).getNextStartedActivity());
		// The first-name field receives the profile's full name.
		assertEquals("Maya Cohen", ((EditText) main.findViewById(R.id.firstname_edit)).getText().toString());
	}
}
