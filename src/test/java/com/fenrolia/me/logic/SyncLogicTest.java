package com.fenrolia.me.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncLogicTest {

	/** The phone's address book: Dana Levi with two numbers, Noam with one. */
	public static class AddressBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			row(cursor, 1, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Dana", StructuredName.FAMILY_NAME, "Levi");
			row(cursor, 1, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+1 212-555-0100");
			row(cursor, 2, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "212-555-0199");
			row(cursor, 2, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Noam", StructuredName.FAMILY_NAME, null);
			row(cursor, 1, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-0101");
			return cursor;
		}

		private void row(MatrixCursor cursor, long contactId, String mimeType, String... columnsAndValues) {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put(Data.CONTACT_ID, contactId);
			values.put(Data.MIMETYPE, mimeType);
			for (int i = 0; i < columnsAndValues.length; i += 2)
				values.put(columnsAndValues[i], columnsAndValues[i + 1]);
			Object[] row = new Object[cursor.getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = values.get(cursor.getColumnName(i));
			cursor.addRow(row);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private HttpServer _server;

	@After
	public void stopServer() {
		_server.stop(0);
	}

	@Test
	public void uploadsEachContactWithItsNamesAndNumbersAndAnswers1003() throws Exception {
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		final List<String> uploads = new ArrayList<String>();
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", exchange -> {
			uploads.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "{\"serverResponseResult\":{\"serverResponseResultCode\":\"SUCCESSFULLY_UPDATED_CONTACTS\"},\"serverResponseObject\":[{\"userContactId\":5},{\"userContactId\":6}]}"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		_server.start();
		// The host setting that SecretSettingsFragment saves and Consts.init reads back.
		FenroliaApplication._context.getSharedPreferences(FenroliaApplication._context.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("" + "https://fenrolia.me".hashCode(), "http://127.0.0.1:" + _server.getAddress().getPort() + "/").commit();
		Consts.init();
		// A phone always has it; CommWorker builds the User-Agent from it.
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");

		final List<Object> replies = new ArrayList<Object>();
		UiHandler handler = new UiHandler(new UiCallback() {
			@Override
			public void onNetDataDone(Object res, int operation) {
				replies.add(operation);
				replies.add(((List<?>) res).size());
			}

			@Override
			public void onNetError(int errCode, Object res, int operation) {
				replies.add("error " + operation);
			}
		});
		AppManager.getInstance().registerHandler(handler);
		AppManager.getInstance().getSyncLogic().sendUserContacts(handler);
		for (long end = System.currentTimeMillis() + 10000; replies.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(1003, 2), replies);
		assertEquals(1, uploads.size());
		String[] request = uploads.get(0).split(" ", 3);
		assertEquals("POST /userContacts/sync", request[0] + " " + request[1]);
		JsonArray contacts = JsonParser.parseString(request[2]).getAsJsonArray();
		assertEquals(2, contacts.size());
		JsonObject dana = contacts.get(0).getAsJsonObject();
		assertEquals("Dana", dana.get("userContactFirstName").getAsString());
		assertEquals("Levi", dana.get("userContactLastName").getAsString());
		assertEquals("+1 212-555-0100", dana.getAsJsonArray("userContactPhoneNumbers").get(0).getAsJsonObject().get("phoneNumberNumber").getAsString());
		assertEquals("555-0101", dana.getAsJsonArray("userContactPhoneNumbers").get(1).getAsJsonObject().get("phoneNumberNumber").getAsString());
		JsonObject noam = contacts.get(1).getAsJsonObject();
		assertEquals("Noam", noam.get("userContactFirstName").getAsString());
		assertEquals(1, noam.getAsJsonArray("userContactPhoneNumbers").size());
	}
}
