// Stand-in: the backend replacement for the app's REST server (and for Google Places/Geocoding, Facebook
// Graph page fan count, Foursquare venue details), which cannot be had here. A small working server
// on the JDK's com.sun.net.httpserver and gson; its state lives in memory, seeded from fenrolia-data.json.
package com.fenrolia.me.server;

/*
 * Paths, all on http://127.0.0.1:PORT (point the app's base URL settings at them):
 *   /api/...        the app's own REST API, photo redirects included  (Consts.BASE_URL            = http://127.0.0.1:PORT/api/)
 *   /maps/api/...   Google place/autocomplete/json and geocode/json    (Consts.GOOGLE_MAPS_API_URL = http://127.0.0.1:PORT/maps/api/)
 *   /graph/...      Facebook Graph page node, {pageId}?fields=fan_count (Consts.FACEBOOK_GRAPH_URL  = http://127.0.0.1:PORT/graph/)
 *   /foursquare/... Foursquare venues/{id}                             (Consts.FOURSQUARE_API_URL  = http://127.0.0.1:PORT/foursquare/)
 * Options: --port N (default 8080, 0 = any free port). The data is fenrolia-data.json on the class path; user tokens
 * last 30 days, older ones get TOKEN_EXPIRED until refreshed.
 * Registration PIN codes are printed on the console.
 */

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class FenroliaServer {

	static class Request {
		String method;
		String path;
		String token;
		String agent;
		String apiUrl;
		String contentType;
		Map<String, String> query = new HashMap<>();
		byte[] body = new byte[0];
		Map<String, byte[]> parts = new LinkedHashMap<>();

		String parameter(String name) {
			return query.get(name);
		}

		int integerParameter(String name, int fallback) {
			try {
				return query.get(name) == null ? fallback : (int) Double.parseDouble(query.get(name));
			} catch (NumberFormatException exception) {
				return fallback;
			}
		}

		double numberParameter(String name, double fallback) {
			try {
				return query.get(name) == null ? fallback : Double.parseDouble(query.get(name));
			} catch (NumberFormatException exception) {
				return fallback;
			}
		}

		String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		JsonElement bodyJson() {
			try {
				return body.length == 0 ? null : JsonParser.parseString(bodyText());
			} catch (RuntimeException exception) {
				return null;
			}
		}
	}

	static class Reply {
		int status = 200;
		String contentType = "application/json; charset=utf-8";
		byte[] bytes;
		Map<String, String> headers = new LinkedHashMap<>();

		static Reply json(int status, Object body) {
			Reply reply = new Reply();
			reply.status = status;
			reply.bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
			return reply;
		}

		static Reply image(byte[] bytes) {
			Reply reply = new Reply();
			reply.bytes = bytes;
			reply.contentType = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "image/png" : "image/jpeg";
			return reply;
		}
	}

	final Store store;
	final Api api;
	final Outside outside;
	private final HttpServer httpServer;

	public FenroliaServer(int port, String dataText, long tokenLifetimeMilliseconds) throws IOException {
		store = new Store(dataText);
		api = new Api(store, tokenLifetimeMilliseconds);
		outside = new Outside(store);
		// Binds to the loopback address, so unlike the public services it imitates, this server is
		// reachable only from the same machine.
		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		httpServer.createContext("/", this::serve);
		httpServer.setExecutor(Executors.newCachedThreadPool());
		httpServer.start();
	}

	/** Starts a server with the bundled data on the given port (0 = a free one). */
	public static FenroliaServer start(int port) throws IOException {
		return new FenroliaServer(port, bundledData(), 30 * Store.DAY);
	}

	public int port() {
		return httpServer.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		httpServer.stop(0);
	}

	/** The PIN code last sent to a phone number (the "SMS" that is printed on the console). */
	public String pinSentTo(int countryCode, String phoneNumber) {
		synchronized (store) {
			Store.Pin pin = store.pins.get(Api.phoneKey(countryCode, phoneNumber));
			return pin == null ? null : pin.code;
		}
	}

	/** What the server knows of a user's phones: their push tokens (devices/register) and the last place they stayed at (userLocations/static). */
	public String deviceOf(int countryCode, String phoneNumber) {
		synchronized (store) {
			for (Store.User user : store.users.values()) {
				if (Api.phoneKey(user.countryCode, user.phone).equals(Api.phoneKey(countryCode, phoneNumber))) {
					return user.devices + " stayed at " + user.stayLatitude + "," + user.stayLongitude;
				}
			}
			return null;
		}
	}

	public static void main(String[] arguments) throws IOException {
		int port = 8080;
		for (int k = 0; k + 1 < arguments.length; k += 2) {
			if (arguments[k].equals("--port")) {
				port = Integer.parseInt(arguments[k + 1]);
			}
		}
		FenroliaServer server = start(port);
		System.out.println("Fenrolia stand-in server listening on " + server.url());
		System.out.println("  app API        " + server.url() + "api/");
		System.out.println("  Google Maps    " + server.url() + "maps/api/");
		System.out.println("  Facebook Graph " + server.url() + "graph/");
		System.out.println("  Foursquare     " + server.url() + "foursquare/");
	}

	static String bundledData() throws IOException {
		try (InputStream input = FenroliaServer.class.getResourceAsStream("/fenrolia-data.json")) {
			if (input == null) {
				throw new IOException("fenrolia-data.json is not on the class path");
			}
			return new String(input.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = readRequest(exchange);
			String path = exchange.getRequestURI().getPath();
			// One lock on the store covers every path, so the imitated outside services see the
			// app API's changes at once: for example, favorites raise the Facebook fan count.
			synchronized (store) {
				if (path.startsWith("/api/")) {
					request.path = path.substring(5);
					reply = api.handle(request);
				} else if (path.startsWith("/maps/api/")) {
					request.path = path.substring(10);
					reply = outside.google(request);
				} else if (path.startsWith("/graph/")) {
					request.path = path.substring(7);
					reply = outside.facebook(request);
				} else if (path.startsWith("/foursquare/")) {
					request.path = path.substring(12);
					reply = outside.foursquare(request);
				} else {
					reply = Reply.json(404, Map.of("error", "unknown path " + path));
				}
			}
		} catch (RuntimeException exception) {
			exception.printStackTrace();
			reply = Reply.json(500, Map.of("error", String.valueOf(exception)));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		for (Map.Entry<String, String> header : reply.headers.entrySet()) {
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(reply.bytes);
		}
	}

	private static Request readRequest(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.token = exchange.getRequestHeaders().getFirst("Fenrolia-Token");
		request.agent = exchange.getRequestHeaders().getFirst("User-Agent");
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String host = exchange.getRequestHeaders().getFirst("Host");
		request.apiUrl = "http://" + (host == null ? "127.0.0.1:" + exchange.getLocalAddress().getPort() : host) + "/api/";
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					request.query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		try (InputStream input = exchange.getRequestBody()) {
			request.body = input.readAllBytes();
		}
		if (request.contentType != null && request.contentType.startsWith("multipart/")) {
			splitMultipart(request);
		}
		return request;
	}

	/** Splits a multipart/form-data body into its parts by name (a part may come without a Content-Type). */
	private static void splitMultipart(Request request) {
		String contentType = request.contentType;
		int boundaryIndex = contentType.indexOf("boundary=");
		if (boundaryIndex < 0) {
			return;
		}
		byte[] delimiter = ("--" + contentType.substring(boundaryIndex + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = request.body;
		int position = indexOf(body, delimiter, 0);
		while (position >= 0) {
			int start = position + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int nameIndex = head.indexOf("name=\"");
			if (nameIndex >= 0) {
				String name = head.substring(nameIndex + 6, head.indexOf('"', nameIndex + 6));
				int end = next - 2; // the CRLF before the delimiter
				byte[] part = new byte[Math.max(0, end - (headEnd + 4))];
				System.arraycopy(body, headEnd + 4, part, 0, part.length);
				request.parts.put(name, part);
			}
			position = next;
		}
	}

	private static int indexOf(byte[] bytes, byte[] pattern, int from) {
		candidates:
		for (int k = from; k <= bytes.length - pattern.length; k++) {
			for (int j = 0; j < pattern.length; j++) {
				if (bytes[k + j] != pattern[j]) {
					continue candidates;
				}
			}
			return k;
		}
		return -1;
	}

	/** A plain one-colour PNG, the placeholder for a photo nobody uploaded. */
	static byte[] placeholder(int width, int height, int color) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			for (int row = 0; row < height; row++) {
				pixels.write(0);
				for (int column = 0; column < width; column++) {
					pixels.write(color >> 16);
					pixels.write(color >> 8);
					pixels.write(color);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(pixels.toByteArray());
			deflater.finish();
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (!deflater.finished()) {
				compressed.write(buffer, 0, deflater.deflate(buffer));
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(png, "IHDR", new byte[]{(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
					(byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
			chunk(png, "IDAT", compressed.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException exception) {
			throw new IllegalStateException(exception);
		}
	}

	private static void chunk(ByteArrayOutputStream output, String type, byte[] data) throws IOException {
		int length = data.length;
		output.write(new byte[]{(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
		byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
		output.write(typeBytes);
		output.write(data);
		CRC32 checksum = new CRC32();
		checksum.update(typeBytes);
		checksum.update(data);
		long value = checksum.getValue();
		output.write(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
	}
}
