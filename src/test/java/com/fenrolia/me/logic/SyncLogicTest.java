/*
 * Registers a content provider under the contacts authority that returns five data rows for two
 * contact ids, with each contact's rows interleaved and its name and phone rows in mixed order.
 * The test then signs in and uploads the address book through sendUserContacts. The server's
 * stored list must hold exactly one contact per id, and each contact must keep its numbers in the
 * order its rows appear.
 */
package com.fenrolia.me.logic;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.communication.network.items.server.UserContact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The address book gives a row a name or a number, in any order; the upload has one contact per contact id. */
public class SyncLogicTest extends AppTestBase {

	/** The phone's address book: Dana Levi with two numbers, Noam with one. */
	public static class AddressBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The query ignores the URI, selection and sort order, and builds the cursor from
			// exactly the requested projection. Any requested column that a row does not set comes
			// back null.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Contact 1's second number is the last row, after both rows of contact 2, so the
			// upload must group rows by contact id and not by adjacency. Contact 2's phone row
			// also comes before its name row.
			row(cursor, 1, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Dana", StructuredName.FAMILY_NAME, "Levi");
			row(cursor, 1, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+1 212-555-0100");
			row(cursor, 2, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "212-555-0199");
			row(cursor, 2, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Noam", StructuredName.FAMILY_NAME, null);
			row(cursor, 1, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-0101");
			return cursor;
		}

		/**
		 * columnsAndValues alternates column name and value. Each projection column is then filled
		 * from that map, so a column the row never names is null, for example the family name of
		 * contact 2.
		 */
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

	@Test
	public void theRowsOfOneContactAreUploadedAsOneContactWithItsNamesAndNumbers() throws Exception {
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		logInAsDana();
		// The server answers with the contacts it stored.
		List<UserContact> stored = (List<UserContact>) send(1003, AppManager.getInstance().getSyncLogic()::sendUserContacts);
		assertEquals(2, stored.size());
		// Contact 1's first and last name come from one name row, and its two numbers keep their
		// row order even with contact 2's rows between them. For contact 2 only the first name is
		// checked, since its family name is null.
		assertEquals("Dana Levi", stored.get(0).getUserContactFirstName() + " " + stored.get(0).getUserContactLastName());
		assertEquals("+1 212-555-0100", stored.get(0).getUserContactPhoneNumbers().get(0).getPhoneNumberNumber());
		assertEquals("555-0101", stored.get(0).getUserContactPhoneNumbers().get(1).getPhoneNumberNumber());
		assertEquals("Noam", stored.get(1).getUserContactFirstName());
		assertEquals(1, stored.get(1).getUserContactPhoneNumbers().size());
	}
}
