/*
 * Follows the splash screen's two routes. Signed out, it leads to social signup and, through skip,
 * to the account form, where the terms line's contrast is checked. Signed in, it opens
 * MainActivity holding the home fragment.
 */
package com.fenrolia.me.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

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
		// Skip only records the next activity; following it creates the account screen.
		Activity main = follow(org.robolectric.Shadows.shadowOf(signup).getNextStartedActivity());
		assertTrue(main.getFragmentManager().findFragmentByTag("CreateAccountFragment") instanceof CreateAccountFragment);
		// The Terms of Use link and the line's own text read on the colour behind them (4.5:1, WCAG AA).
		TextView terms = (TextView) main.findViewById(com.fenrolia.me.R.id.terms_conditions);
		// The link's span writes its colour into this paint through updateDrawState, the call that
		// styles it when drawn.
		TextPaint link = new TextPaint();
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].updateDrawState(link);
		View behind = terms;
		// Climbs to the nearest ancestor with a plain colour background, the colour the text is
		// drawn on.
		while (!(behind.getBackground() instanceof ColorDrawable)) {
			behind = (View) behind.getParent();
		}
		int background = ((ColorDrawable) behind.getBackground()).getColor();
		// 4.5 is the minimum ratio for normal text; for example, black on white scores 21.
		assertTrue(ColorUtils.calculateContrast(link.getColor(), background) >= 4.5);
		assertTrue(ColorUtils.calculateContrast(terms.getCurrentTextColor(), background) >= 4.5);
	}

	@Test
	public void loggedInTheSplashOpensTheHomeTabs() throws Exception {
		logInAsDana();
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		assertTrue(main.getFragmentManager().findFragmentByTag("MainFragment") instanceof MainFragment);
	}
}
