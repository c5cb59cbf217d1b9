/*
 * Walks a new user through sign-up against the test server: the account form and its checks, PIN
 * verification with resend and a support mail, contacts sync and sharing, the profile photo
 * upload, and an incoming SMS that must still reach other receivers. Most tests chain accountForm,
 * verifyCodeScreen and enterThePin, each returning or leaving the activity at the next screen,
 * which is identified by its fragment tag. A fake contacts cursor feeds the sync. Results are then
 * read back from the server through the app's own request methods or its HTTP photo endpoint
 * rather than from the screen.
 */
package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.EditText;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Onboarding: the account form, the PIN, the contacts sync and share, then the home tabs. */
public class OnboardingJobsTest extends AppTestBase {

	/**
	 * One number for every test, so the PIN lookup on the server and the support mail check match
	 * what the form sent.
	 */
	private static final String PHONE = "2125550177";

	/** The phone's address book: a trattoria and a dentist, both businesses of the server's data. */
	private static class AddressBook extends BaseCursor {
		/**
		 * Each contact is two rows, a name row and a phone row, linked by the contact id in column
		 * 0 with the row kind in column 1; names fill columns 2 and 3, the number column 4, and
		 * null fills the columns a kind does not use.
		 */
		private final Object[][] _rows = {
				{1L, StructuredName.CONTENT_ITEM_TYPE, "Bleecker", "Trattoria", null},
				{1L, Phone.CONTENT_ITEM_TYPE, null, null, "212-555-0101"},
				{2L, StructuredName.CONTENT_ITEM_TYPE, "Bright", "Dental", null},
				{2L, Phone.CONTENT_ITEM_TYPE, null, null, "(212) 555-0111"}};
		/**
		 * Starts before the first row, as a cursor does, so the first moveToNext lands on row 0.
		 */
		private int _at = -1;

		@Override
		public boolean moveToNext() { return ++_at < _rows.length; }

		@Override
		public long getLong(int column) { return (Long) _rows[_at][column]; }

		@Override
		public String getString(int column) { return (String) _rows[_at][column]; }

		@Override
		public void close() {}
	}

	@Test
	public void firstRunCreatesTheAccountVerifiesThePinSyncsAndSharesThenShowsHome() throws Exception {
		// The cursor is registered for the contacts data URI before the app queries it.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Data.CONTENT_URI, new AddressBook());
		Activity main = verifyCodeScreen();
		enterThePin(main);
		// Allowing access starts the contacts sync that builds the category list.
		main.findViewById(R.id.popup_allow_button).performClick();
		// The category's check box sits in the label's parent view; the count in brackets is the
		// single dentist contact.
		View health = (View) waitForText(main, "HEALTH & BEAUTY  (1)").getParent();
		health.findViewById(R.id.check_box).performClick(); // keep the dentist private
		main.findViewById(R.id.share_button).performClick();
		waitFor(() -> hasFragmentTagged(main, "MainFragment"));
		// The sorted list from favourites shows both contacts matched to businesses, with the
		// unchecked one not discoverable.
		assertEquals("[Bleecker Street Trattoria true, Bright Smile Dental false]", favourites());
		Activity home = openTab(0);
		home.findViewById(R.id.search).performClick();
		waitForText(home, "$5.00"); // earned by signing up with Dana's code
	}

	@Test
	public void denyingTheContactsLeavesNothingToShareAndBackGoesHome() throws Exception {
		Activity main = verifyCodeScreen();
		enterThePin(main);
		// Denying access leaves no contacts, so the share screen shows its empty message.
		main.findViewById(R.id.popup_deny_button).performClick();
		waitForText(main, "You have no favorites to share yet");
		main.onBackPressed();
		waitFor(() -> hasFragmentTagged(main, "MainFragment"));
		// The denial is kept in preferences as the string false.
		assertEquals("false", AppManager.getInstance().getPrefrences("PREF_CONTACTS_PERMISSION"));
	}

	@Test
	public void theFormChecksItsFieldsAndShowsWhyTheServerRefused() throws Exception {
		Activity main = accountForm();
		// Sent empty, the form is refused with the phone message.
		main.findViewById(R.id.continue_button).performClick();
		waitForText(main, "Please enter a valid phone number");
		((EditText) main.findViewById(R.id.firstname_edit)).setText("Noa Katz");
		((EditText) main.findViewById(R.id.phone_number_edit)).setText(PHONE);
		((EditText) main.findViewById(R.id.code_edit)).setText("NOSUCHCODE");
		main.findViewById(R.id.continue_button).performClick();
		// The server's refusal text shows in a dialog while the form stays on screen.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Unknown invitation code NOSUCHCODE") != null);
		assertTrue(hasFragmentTagged(main, "CreateAccountFragment"));
	}

	@Test
	public void theCodeScreenRefusesAWrongPinResendsAndMailsSupport() throws Exception {
		// The PIN typed next always differs from the one sent: 1111 when the real one is 0000,
		// otherwise 0000.
		Activity main = verifyCodeScreen();
		((EditText) main.findViewById(R.id.first_edit)).setText("0000".equals(server.pinSentTo(1, PHONE)) ? "1111" : "0000");
		main.findViewById(R.id.continue_button).performClick();
		waitForText(main, "Wrong code, please try again");
		main.findViewById(R.id.resend_button).performClick();
		waitForText(main, "A new code was sent");
		main.findViewById(R.id.cant_access_button).performClick();
		// The support button starts a chooser; the mail intent wrapped inside it carries the phone
		// number.
		Intent mail = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The URI doubles as the failure message, so a mismatch shows what was sent.
		assertTrue(mail.toUri(0), mail.toUri(0).contains(PHONE));
	}

	@Test
	public void aTextMessageWithoutACodeStillReachesTheMessagingApp() throws Exception {
		Activity main = verifyCodeScreen();
		List<Intent> messagingApp = new ArrayList<>();
		IntentFilter smsReceived = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority -1 puts this receiver after receivers of default or higher priority in the
		// ordered broadcast, so it gets the message only if none of them aborts it.
		smsReceived.setPriority(-1);
		main.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) { messagingApp.add(intent); }
		}, smsReceived);
		// One raw PDU written as hex and turned into bytes; its leading byte is below 0x80, so
		// toByteArray adds no sign byte.
		byte[] howAreYou = new BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
		Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.BROADCAST_SMS); // the phone's SMS service sends it
		// Sent ordered with no receiver permission, with the PDU array under the pdus extra as in
		// the platform's SMS intent.
		main.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {howAreYou}), null);
		settle();
		// Exactly one delivery means the message passed every earlier receiver and arrived once.
		assertEquals(1, messagingApp.size());
	}

	@Test
	public void thePhotoPickedOnTheFormBecomesTheProfilePhoto() throws Exception {
		Activity main = accountForm();
		main.findViewById(R.id.camera).performClick();
		Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
		// The camera button opens a chooser wrapping a get-content intent.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A 40 by 40 PNG made in memory is served for the picked content URI, so the app reads
		// real image bytes.
		Shadows.shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		Shadows.shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		((EditText) main.findViewById(R.id.firstname_edit)).setText("Noa Katz");
		((EditText) main.findViewById(R.id.phone_number_edit)).setText(PHONE);
		main.findViewById(R.id.continue_button).performClick();
		waitFor(() -> hasFragmentTagged(main, "VerifyCodeFragment"));
		enterThePin(main);
		// Reads the photo file the app keeps locally after sign-up.
		byte[] mine = Files.readAllBytes(Paths.get(AppManager.getInstance().getUserImagePath()));
		URL served = new URL(server.url() + "api/userPhotos/redirectToUserPhoto?userId=" + AppManager.getInstance().getUserDetails().getUserId() + "&photoType=Original");
		// The upload may finish after the PIN step, so the original is fetched from the server
		// again until its bytes equal the local file.
		waitFor(() -> Arrays.equals(mine, served.openStream().readAllBytes()));
	}

	/** Types the PIN the server sent and continues: the contacts popup. */
	private void enterThePin(Activity main) throws Exception {
		((EditText) main.findViewById(R.id.first_edit)).setText(server.pinSentTo(1, PHONE));
		main.findViewById(R.id.continue_button).performClick();
		waitWhileTimePasses(() -> hasFragmentTagged(main, "SyncContactsFragments")); // VerifyCode moves on 600 ms after the reply
	}

	/** The account form filled in and sent: the PIN screen. */
	private Activity verifyCodeScreen() throws Exception {
		Activity main = accountForm();
		((EditText) main.findViewById(R.id.firstname_edit)).setText("Noa Katz");
		((EditText) main.findViewById(R.id.phone_number_edit)).setText(PHONE);
		((EditText) main.findViewById(R.id.code_edit)).setText("DANA1");
		main.findViewById(R.id.continue_button).performClick();
		// Returns only once the PIN screen is showing.
		waitFor(() -> hasFragmentTagged(main, "VerifyCodeFragment"));
		return main;
	}

	/** Starts the app logged out and skips the social connect: MainActivity with the account form. */
	private Activity accountForm() {
		Activity signup = launch();
		signup.findViewById(R.id.skip_button).performClick();
		settle();
		// The account form lives in the activity started by the skip, which is followed and
		// returned.
		return follow(Shadows.shadowOf(signup).getNextStartedActivity());
	}

	/** The user's favourites as the server now has them: name and whether friends can see it. */
	private String favourites() throws Exception {
		List<String> out = new ArrayList<>();
		// Collects the server's answer through a UiHandler; on error a single error entry still
		// ends the wait below.
		UiHandler handler = new UiHandler(new UiCallback() {
			@Override
			public void onNetDataDone(Object data, int operation) {
				// The data is cast to a list of ServiceProvider unchecked; an empty list would add
				// nothing and the wait would not end.
				for (ServiceProvider provider : (List<ServiceProvider>) data)
					out.add(provider.getServiceProviderName() + " " + provider.getServiceProviderDiscoverable());
			}

			@Override
			public void onNetError(int errCode, Object data, int operation) { out.add("error"); }
		});
		AppManager.getInstance().registerHandler(handler);
		AppManager.getInstance().getBusinessLogic().getFavoriteServiceProvidesRequest(handler);
		waitFor(() -> !out.isEmpty());
		// Natural order makes the string independent of the server's ordering; a failed request
		// yields [error].
		out.sort(null);
		return out.toString();
	}
}
