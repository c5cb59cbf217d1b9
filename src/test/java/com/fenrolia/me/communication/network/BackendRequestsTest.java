package com.fenrolia.me.communication.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests from the logic classes to a small local server, through the factory, NetThread and the
 * logic's reply handling.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestsTest {

	private static final String SUCCESS = "{\"serverResponseResult\":{\"serverResponseResultCode\":\"SUCCESS\"},\"serverResponseObject\":";

	private HttpServer _server;
	/** "METHOD path token body" of every request the server got. */
	private final List<String> _seen = Collections.synchronizedList(new ArrayList<String>());
	private final List<Object> _delivered = Collections.synchronizedList(new ArrayList<Object>());
	private UiHandler _handler;

	@Before
	public void setUp() throws Exception {
		// A phone's runtime always sets this; CommWorker builds the User-Agent from it.
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.start();
		AppManager.getInstance();
		Consts.BASE_URL = "http://127.0.0.1:" + _server.getAddress().getPort() + "/api/";
		_handler = new UiHandler(new UiCallback() {
			@Override
			public void onNetDataDone(Object res, int operation) {
				_delivered.add(res);
			}

			@Override
			public void onNetError(int errCode, Object res, int operation) {
				_delivered.add("error " + errCode);
			}
		});
		AppManager.getInstance().registerHandler(_handler);
	}

	@After
	public void tearDown() {
		_server.stop(0);
	}

	private void reply(String path, final String... tokensAndBodies) {
		_server.createContext("/api/" + path, exchange -> {
			String token = exchange.getRequestHeaders().getFirst("Fenrolia-Token");
			_seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + token + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < tokensAndBodies.length; i += 3) {
				if (tokensAndBodies[i].equals(token)) {
					if (!tokensAndBodies[i + 1].isEmpty()) exchange.getResponseHeaders().add("Fenrolia-Token", tokensAndBodies[i + 1]);
					send(exchange, tokensAndBodies[i + 2]);
					return;
				}
			}
			send(exchange, "{\"serverResponseResult\":{\"serverResponseResultCode\":\"BAD_TOKEN\"}}");
		});
	}

	private static void send(HttpExchange exchange, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void awaitDelivery() throws InterruptedException {
		for (int i = 0; i < 500 && _delivered.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, _delivered.size());
	}

	@Test
	public void termSearchPageIsRankedFromItsOffset() throws Exception {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Fenrolia-Token", "t1");
		AppManager.getInstance().saveFenroliaToken(new ArrayList<HashMap<String, String>>(Collections.singletonList(header)));
		reply("search/serviceProvidersByTerm", "t1", "", SUCCESS
				+ "[{\"searchResultType\":\"ServiceProvider\",\"searchResultResult\":{\"serviceProviderId\":7,\"serviceProviderName\":\"Luigi\"}},"
				+ "{\"searchResultType\":\"ServiceProvider\",\"searchResultResult\":{\"serviceProviderId\":9,\"serviceProviderName\":\"Mario\"}}]}");

		AppManager.getInstance().getBusinessLogic().getServiceProvideBySearchTem(_handler, "pizza", "Boston", 20, 20, false, false, null, 5);
		awaitDelivery();

		ArrayList<SearchResult<ServiceProvider>> results = (ArrayList<SearchResult<ServiceProvider>>) _delivered.get(0);
		assertEquals(21, results.get(0).searchResultResult.getServiceProviderRank());
		assertEquals(22, results.get(1).searchResultResult.getServiceProviderRank());
		String request = _seen.get(0);
		assertTrue(request, request.startsWith("POST /api/search/serviceProvidersByTerm t1 "));
		assertTrue(request, request.contains("\"searchQueryTerm\":\"pizza\"") && request.contains("\"searchQueryFrom\":20"));
	}

	@Test
	public void expiredTokenIsRefreshedAndTheRequestRetriedWithTheNewOne() throws Exception {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Fenrolia-Token", "old");
		AppManager.getInstance().saveFenroliaToken(new ArrayList<HashMap<String, String>>(Collections.singletonList(header)));
		reply("categories/trending",
				"old", "", "{\"serverResponseResult\":{\"serverResponseResultCode\":\"TOKEN_EXPIRED\"}}",
				"new", "", SUCCESS + "[{\"categoryHeadingId\":3}]}");
		reply("users/refreshToken", "old", "new", "{\"serverResponseResult\":{\"serverResponseResultCode\":\"SUCCESS\"}}");

		AppManager.getInstance().getLiveLogic().getTrendingAsks(_handler);
		awaitDelivery();

		assertEquals(1, ((List<?>) _delivered.get(0)).size());
		assertEquals("new", AppManager.getInstance().getFenroliaToken());
		assertEquals(3, _seen.size());
		assertTrue(_seen.get(1), _seen.get(1).startsWith("POST /api/users/refreshToken old "));
		assertTrue(_seen.get(2), _seen.get(2).startsWith("GET /api/categories/trending new "));
	}
}
