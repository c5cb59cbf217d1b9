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

	static class Req {
		String method, path, token, agent, base, contentType;
		Map<String, String> q = new HashMap<>();
		byte[] raw = new byte[0];
		Map<String, byte[]> parts = new LinkedHashMap<>();

		String q(String k) { return q.get(k); }
		int qi(String k, int def) { try { return q.get(k) == null ? def : (int) Double.parseDouble(q.get(k)); } catch (NumberFormatException e) { return def; } }
		double qd(String k, double def) { try { return q.get(k) == null ? def : Double.parseDouble(q.get(k)); } catch (NumberFormatException e) { return def; } }
		String text() { return new String(raw, StandardCharsets.UTF_8); }
		JsonElement json() { try { return raw.length == 0 ? null : JsonParser.parseString(text()); } catch (RuntimeException e) { return null; } }
	}

	static class Reply {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] bytes;
		Map<String, String> headers = new LinkedHashMap<>();

		static Reply json(int status, Object body) {
			Reply r = new Reply(); r.status = status;
			r.bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply image(byte[] bytes) {
			Reply r = new Reply(); r.bytes = bytes;
			r.type = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "image/png" : "image/jpeg";
			return r;
		}
	}

	final Store store;
	final Api api;
	final Outside outside;
	private final HttpServer http;

	public FenroliaServer(int port, String dataJson, long tokenTtlMillis) throws IOException {
		store = new Store(dataJson);
		api = new Api(store, tokenTtlMillis);
		outside = new Outside(store);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts a server with the bundled data on the given port (0 = a free one). */
	public static FenroliaServer start(int port) throws IOException {
		return new FenroliaServer(port, bundledData(), 30 * Store.DAY);
	}

	public int port() { return http.getAddress().getPort(); }

	public String url() { return "http://127.0.0.1:" + port() + "/"; }

	public void stop() { http.stop(0); }

	/** The PIN code last sent to a phone number (the "SMS" that is printed on the console). */
	public String pinSentTo(int countryCode, String phoneNumber) {
		synchronized (store) {
			Store.Pin p = store.pins.get(Api.phoneKey(countryCode, phoneNumber));
			return p == null ? null : p.pin;
		}
	}

	/** What the server knows of a user's phones: their push tokens (devices/register) and the last place they stayed at (userLocations/static). */
	public String deviceOf(int countryCode, String phoneNumber) {
		synchronized (store) {
			for (Store.U u : store.users.values())
				if (Api.phoneKey(u.cc, u.phone).equals(Api.phoneKey(countryCode, phoneNumber))) return u.devices + " stayed at " + u.sLat + "," + u.sLng;
			return null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = 8080;
		for (int k = 0; k + 1 < args.length; k += 2) if (args[k].equals("--port")) port = Integer.parseInt(args[k + 1]);
		FenroliaServer s = start(port);
		System.out.println("Fenrolia stand-in server listening on " + s.url());
		System.out.println("  app API        " + s.url() + "api/");
		System.out.println("  Google Maps    " + s.url() + "maps/api/");
		System.out.println("  Facebook Graph " + s.url() + "graph/");
		System.out.println("  Foursquare     " + s.url() + "foursquare/");
	}

	static String bundledData() throws IOException {
		try (InputStream in = FenroliaServer.class.getResourceAsStream("/fenrolia-data.json")) {
			if (in == null) throw new IOException("fenrolia-data.json is not on the class path");
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void serve(HttpExchange x) throws IOException {
		Reply reply;
		try {
			Req r = request(x);
			String p = x.getRequestURI().getPath();
			synchronized (store) {
				if (p.startsWith("/api/")) { r.path = p.substring(5); reply = api.handle(r); }
				else if (p.startsWith("/maps/api/")) { r.path = p.substring(10); reply = outside.google(r); }
				else if (p.startsWith("/graph/")) { r.path = p.substring(7); reply = outside.facebook(r); }
				else if (p.startsWith("/foursquare/")) { r.path = p.substring(12); reply = outside.foursquare(r); }
				else reply = Reply.json(404, Map.of("error", "unknown path " + p));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Reply.json(500, Map.of("error", String.valueOf(e)));
		}
		x.getResponseHeaders().set("Content-Type", reply.type);
		for (Map.Entry<String, String> h : reply.headers.entrySet()) x.getResponseHeaders().set(h.getKey(), h.getValue());
		x.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
		try (OutputStream out = x.getResponseBody()) { out.write(reply.bytes); }
	}

	private static Req request(HttpExchange x) throws IOException {
		Req r = new Req();
		r.method = x.getRequestMethod();
		r.token = x.getRequestHeaders().getFirst("Fenrolia-Token");
		r.agent = x.getRequestHeaders().getFirst("User-Agent");
		r.contentType = x.getRequestHeaders().getFirst("Content-Type");
		String host = x.getRequestHeaders().getFirst("Host");
		r.base = "http://" + (host == null ? "127.0.0.1:" + x.getLocalAddress().getPort() : host) + "/api/";
		String query = x.getRequestURI().getRawQuery();
		if (query != null) for (String kv : query.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) r.q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		try (InputStream in = x.getRequestBody()) { r.raw = in.readAllBytes(); }
		if (r.contentType != null && r.contentType.startsWith("multipart/")) multipart(r);
		return r;
	}

	/** Splits a multipart/form-data body into its parts by name (a part may come without a Content-Type). */
	private static void multipart(Req r) {
		String ct = r.contentType; int bi = ct.indexOf("boundary=");
		if (bi < 0) return;
		byte[] delim = ("--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = r.raw;
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(b, delim, start);
			if (headEnd < 0 || next < 0) break;
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			int ni = head.indexOf("name=\"");
			if (ni >= 0) {
				String name = head.substring(ni + 6, head.indexOf('"', ni + 6));
				int end = next - 2; // the CRLF before the delimiter
				byte[] part = new byte[Math.max(0, end - (headEnd + 4))];
				System.arraycopy(b, headEnd + 4, part, 0, part.length);
				r.parts.put(name, part);
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int k = from; k <= b.length - pat.length; k++) {
			for (int j = 0; j < pat.length; j++) if (b[k + j] != pat[j]) continue outer;
			return k;
		}
		return -1;
	}

	/** A plain one-colour PNG, the placeholder for a photo nobody uploaded. */
	static byte[] placeholder(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
			}
			Deflater def = new Deflater(); def.setInput(raw.toByteArray()); def.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream(); byte[] buf = new byte[8192];
			while (!def.finished()) z.write(buf, 0, def.deflate(buf));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(png, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
					(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int n = data.length;
		out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t); out.write(data);
		CRC32 crc = new CRC32(); crc.update(t); crc.update(data);
		long c = crc.getValue();
		out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}
}
