/*
 * Robolectric tests check the drawer and settings screens reached from tab 3 after logging in as
 * one seeded user. They check the rules pages, the referral code sent by mail, SMS and share
 * intents, the settings links, and a profile picture change. The picture test runs the full round
 * trip: it answers the gallery request with a PNG served by the shadow content resolver, then
 * polls the test server through contentType until the photo endpoint stops answering with PNG, and
 * finally checks the avatar URL after switching tabs.
 */
package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.views.AsyncImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InviteSettingsJobsTest extends AppTestBase {

	@Test
	public void gameRulesFromTheDrawerAndTheRulesPageFromCashHelp() throws Exception {
		logInAsDana();
		Activity main = openTab(3);
		drawer(main, R.id.drawer_rules);
		assertTrue(current(main) instanceof GameRulezFragment);
		waitForText(main, "Earn points for every Ask, answer and thumbs-up.");
		waitForText(main, "Earn cash when your recommendations help others.");
		main.onBackPressed();
		settle();
		// On tab 0 the search button opens a screen whose help action loads the rules page in a
		// web view.
		openTab(main, 0);
		main.findViewById(R.id.search).performClick();
		settle();
		pickMenuItem(main, R.id.action_help);
		// The shadow web view reports the last URL it was asked to load, so nothing needs to be
		// fetched.
		assertEquals("https://help.example/rules.html", Shadows.shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void inviteSendsMyReferralCodeByEmailTextAndShare() throws Exception {
		logInAsDana();
		Activity main = openTab(3);
		drawer(main, R.id.drawer_invite_code);
		TextView code = (TextView) main.findViewById(R.id.code_text);
		// The code loads after the screen opens, so the expected message is built only once the
		// code is non-empty.
		waitFor(() -> code.getText().length() > 0);
		String text = "Sign up with my code: " + code.getText() + " to earn $5.";

		main.findViewById(R.id.email_button).performClick();
		// The mail intent travels inside the started intent's EXTRA_INTENT extra, and so does the
		// share intent below.
		Intent mail = ((Intent) Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
		assertTrue(mail.getData().toString().startsWith("mailto:?subject=Join me on Fenrolia!&body="));
		assertTrue(mail.getData().toString().contains(text));

		main.findViewById(R.id.text_button).performClick();
		Intent sms = Shadows.shadowOf(main).getNextStartedActivity();
		// The SMS intent has bare sms: data and carries its message in the sms_body extra.
		assertEquals("sms:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(text));

		main.findViewById(R.id.social_button).performClick();
		Intent share = ((Intent) Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(text));
	}

	@Test
	public void settingsOpenTheSitesContactAndRules() throws Exception {
		logInAsDana();
		Activity main = openTab(3);
		// On tab 3 this view id opens the settings screen, as the next assert checks.
		main.findViewById(R.id.search).performClick();
		settle();
		assertTrue(current(main) instanceof SettingsFragment);
		main.findViewById(R.id.about).performClick();
		assertEquals("https://fenrolia.me", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.privacy).performClick();
		assertEquals(Consts.PRIVACY_URL, Shadows.shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.terms).performClick();
		assertEquals(Consts.TERMS_AND_CONDITIONS_URL, Shadows.shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.contact).performClick();
		Intent mail = ((Intent) Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
		assertTrue(mail.getDataString().startsWith("mailto:support%40helpdesk.example?subject=Hi Fenrolia&body=I'm a fan!"));
		main.findViewById(R.id.rules).performClick();
		settle();
		assertEquals("https://fenrolia.me/atlisrules.html", Shadows.shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void settingsChangeMyProfilePictureFromTheGallery() throws Exception {
		logInAsDana();
		Activity main = openTab(3);
		main.findViewById(R.id.search).performClick();
		settle();
		main.findViewById(R.id.picture_button).performClick();
		// getNextStartedActivityForResult keeps the request, so receiveResult can answer it later.
		Intent gallery = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 64 by 64 bitmap is encoded as PNG in memory to stand as the picked image's
		// bytes.
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The bytes are registered behind the picked URI, so opening that URI through the content
		// resolver returns them.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		Shadows.shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		waitForText(main, "Profile picture has been updated");
		// The content type stops being image/png once the upload has replaced the placeholder.
		waitFor(() -> !"image/png".equals(contentType(server.url() + "api/userPhotos/redirectToUserPhoto?userId=1")));
		main.onBackPressed();
		settle();
		// Switching to another tab and back returns to tab 3, so the avatar is checked on the list
		// shown after the upload.
		openTab(main, 2);
		openTab(main, 3);
		AsyncImageView avatar = (AsyncImageView) main.findViewById(R.id.activity_list).findViewById(R.id.avatar);
		// The avatar must point at the user's photo with the Original photo type.
		waitFor(() -> (server.url() + "api/userPhotos/redirectToUserPhoto?userId=1&photoType=Original").equals(avatar.getRemoteURI()));
	}

	/** The server answers a placeholder PNG until a photo was uploaded (the app uploads a JPEG). */
	private static String contentType(String url) throws Exception {
		// Only the response headers are needed: getContentType connects and reads them, and
		// disconnect in finally runs even if that throws.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			return connection.getContentType();
		} finally {
			connection.disconnect();
		}
	}
}
