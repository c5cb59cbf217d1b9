/*
 * Exercises work the system starts rather than the user, against the replacement server, with each
 * test signing in a fixture user and launching the app through the helpers it inherits. The push
 * test waits until the registration id reaches the server. It then delivers a push broadcast and
 * runs the recorded intent service by hand, because Robolectric only records started services. The
 * stay test feeds identical GPS fixes five simulated minutes apart. The last two tests read the
 * saved remote config, and restart the server with short-lived tokens so the app has to refresh
 * one.
 */
package com.fenrolia.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;

import com.fenrolia.me.communication.network.items.ApplicationConfig;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.server.FenroliaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Work the system starts: pushes, stay detection, remote config, token refresh. */
public class SystemJobsTest extends AppTestBase {

	/**
	 * Passed with 1 to server.deviceOf to read what the server recorded from this user's device.
	 */
	private static final String DANA = "2125550150";

	@Test
	public void thePhoneRegistersForPushesAndAPushShowsANotificationThatOpensItsScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		logInAsDana();
		launch();
		// Both parts are needed: a non-empty id alone can appear before the upload, while finding
		// it in the server's record proves the upload finished.
		waitFor(() -> !AppManager.getInstance().getGcmLogic().getGcmRegistrationId().isEmpty()
				&& server.deviceOf(1, DANA).contains(AppManager.getInstance().getGcmLogic().getGcmRegistrationId()));
		// Drops services started during launch, so getNextStartedService below returns the one the
		// push broadcast starts.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "NewFollower").putExtra("object",
				"{\"notificationId\":12,\"notificationMessage\":\"Priya Shah is following you\",\"notificationDescription\":\"Follow her back\","
						+ "\"notificationUser\":{\"userId\":3,\"userFirstName\":\"Priya\",\"userLastName\":\"Shah\"}}"));
		settle();
		// The notification exists only after this line, since the recorded intent is built into
		// the service and handled synchronously here.
		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		// Id 12 is the notificationId carried in the push payload above.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
		assertEquals("Priya Shah is following you", shadowOf(shown).getContentTitle());
		// Following the PendingIntent's saved intent opens the screen as a tap on the notification
		// would.
		Activity screen = follow(shadowOf(shown.contentIntent).getSavedIntent());
		waitWhileTimePasses(() -> findText(screen.getWindow().getDecorView(), "Pediatric nurse, brunch hunter.") != null);
	}

	@Test
	@Config(instrumentedPackages = "com.fenrolia.me.LocationService") // its clock is then the test's
	public void aQuarterHourSpentInOnePlaceIsReportedToTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		logInAsDana();
		// GPS is switched on before launch, when the location service is started.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		launch();
		// Launch only records the service start; the test checks its target and then drives it
		// itself.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
		settle();
		// Four fixes at minutes 0, 5, 10 and 15, all at one point, span the quarter hour.
		for (int minute = 0; minute <= 15; minute += 5) {
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(37.7599);
			here.setLongitude(-122.4148);
			// Both timestamps come from Robolectric's clock, so each fix is current for the time
			// idled so far.
			here.setTime(ShadowSystem.currentTimeMillis());
			here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
			// With LocationService instrumented by the Config above, this five-minute advance is
			// the clock it reads too.
			ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		}
		waitFor(() -> server.deviceOf(1, DANA).endsWith("stayed at 37.7599,-122.4148"));
	}

	@Test
	public void homeFetchesAndKeepsTheRemoteConfig() throws Exception {
		logInAsDana();
		launch();
		waitFor(() -> AppManager.getInstance().getFilesManager().load(Consts.APP_CONFIG_FILENAME) != null);
		assertEquals(server.url() + "api/", ((ApplicationConfig) AppManager.getInstance().getFilesManager().load(Consts.APP_CONFIG_FILENAME)).getApplicationConfigEndpoint());
	}

	@Test
	public void anExpiredTokenIsRefreshedWithoutTheUserNoticing() throws Exception {
		// Keeping the port keeps the URL the app already uses pointing at the new server.
		int port = server.port();
		server.stop();
		try (InputStream data = FenroliaServer.class.getResourceAsStream("/fenrolia-data.json")) {
			// Same fixture data, but the 1000 passed last gives tokens a one-second lifetime.
			server = new FenroliaServer(port, new String(data.readAllBytes(), StandardCharsets.UTF_8), 1000);
		}
		logInAsDana();
		AppManager.getInstance().savePrefrences("ISFIRSTTIMELiveFTUEFragment1", "false"); // not the first Live tour
		Thread.sleep(1100); // the server's token lifetime is 1 s
		// Real sleep expires the token for the server's real clock; this advances the app's
		// simulated clock just as far.
		timePasses(1100);
		Activity main = launch();
		((TabLayout) main.findViewById(R.id.inbox_tabs)).getTabAt(3).select();
		// The text loads from the server only through a valid session, so seeing it means the
		// expired token was replaced.
		waitWhileTimePasses(() -> findText(main.getWindow().getDecorView(), "Coffee first.") != null);
		// The refreshed token was kept: the server still answers as Dana.
		send(1015, handler -> AppManager.getInstance().getRegistrationLogic().getUser(handler));
	}
}
