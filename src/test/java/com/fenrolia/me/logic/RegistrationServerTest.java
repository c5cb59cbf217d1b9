package com.fenrolia.me.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;


import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceJson;
import com.fenrolia.me.communication.network.items.server.User;

/** The replacement server's registration and token rules, through the app's RegistrationLogic. */
public class RegistrationServerTest extends AppTestBase {

	private final List<Object[]> replies = new ArrayList<>(); // {operation, success, data}
	private UiHandler handler;

	@Before
	public void listen() {
		handler = new UiHandler(new UiCallback() {
			@Override
			public void onNetDataDone(Object data, int operation) { replies.add(new Object[]{operation, true, data}); }

			@Override
			public void onNetError(int errCode, Object data, int operation) { replies.add(new Object[]{operation, false, data}); }
		});
		AppManager.getInstance().registerHandler(handler);
	}

	private Object[] reply(int operation) throws InterruptedException {
		for (int i = 0; i < 500 && replies.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertFalse("no reply to " + operation, replies.isEmpty());
		Object[] r = replies.remove(0);
		assertEquals(operation, r[0]);
		return r;
	}

	@Test
	public void onlyThePinTheServerSentAuthorises() throws Exception {
		RegistrationLogic logic = AppManager.getInstance().getRegistrationLogic();
		logic.sendAnonymousTokenRequest(handler);
		assertEquals(true, reply(1009)[1]);

		// CreateAccountFragment passes first name, last name, dial code, phone number, references, invite code.
		logic.sendRegisterUserRequest(handler, "Kim", "Park", "1", "2125550199", new ArrayList<ExternalReferenceJson>(), "");
		assertEquals(true, reply(1000)[1]);
		String pin = server.pinSentTo(1, "2125550199");

		String tokenBefore = AppManager.getInstance().getFenroliaToken();
		logic.sendAuthUserRequest(handler, "Kim", "Park", "1", "2125550199", String.format("%04d", (Integer.parseInt(pin) + 1) % 10000));
		assertEquals(false, reply(1001)[1]);
		assertEquals(tokenBefore, AppManager.getInstance().getFenroliaToken());
		assertFalse(AppManager.getInstance().isLoggedIn());

		logic.sendAuthUserRequest(handler, "Kim", "Park", "1", "2125550199", pin);
		assertEquals(true, reply(1001)[1]);
		assertTrue(AppManager.getInstance().isLoggedIn());
		assertFalse(tokenBefore.equals(AppManager.getInstance().getFenroliaToken()));

		// The saved token is the new user's: the server answers "me" with the new account.
		logic.getUser(handler);
		assertEquals("Kim", ((User) reply(1015)[2]).getUserFirstName());
	}
}
