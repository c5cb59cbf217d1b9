package com.fenrolia.me.logic;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.NetworkRequestFactory;
import com.fenrolia.me.communication.network.items.SyncServerResponse;
import com.fenrolia.me.communication.network.items.enums.ServerRespnseResultCode;
import com.fenrolia.me.communication.network.items.server.PhoneNumber;
import com.fenrolia.me.communication.network.items.server.UserContact;
import com.fenrolia.me.logic.items.ContactsList;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Uploads the device's address book, so the server can find the user's friends and the businesses
 * among the contacts.
 */
public class SyncLogic extends BaseLogic {

	/**
	 * The contacts are read on a new thread. The handler gets 1003 with the server's contact list
	 * once they are stored, or an error otherwise.
	 */
	public void sendUserContacts(final UiHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendRequest(NetworkRequestFactory.syncUserContactsRequest(handler, readContacts(), AppManager.getInstance().getFenroliaToken(), 1003), 100);
			}
		}).start();
	}

	/**
	 * One UserContact per address-book contact, with its given and family names and all its phone
	 * numbers as entered.
	 */
	private ContactsList readContacts() {
		LinkedHashMap<Long, UserContact> contacts = new LinkedHashMap<Long, UserContact>();
		Cursor cursor = FenroliaApplication._context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.CONTACT_ID, Data.MIMETYPE, StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME, Phone.NUMBER },
				Data.MIMETYPE + "=? OR " + Data.MIMETYPE + "=?",
				new String[] { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				UserContact contact = contacts.get(id);
				if (contact == null) {
					contact = new UserContact();
					contact.setUserContactPhoneNumbers(new ArrayList<PhoneNumber>());
					contacts.put(id, contact);
				}
				if (StructuredName.CONTENT_ITEM_TYPE.equals(cursor.getString(1))) {
					contact.setUserContactFirstName(cursor.getString(2));
					contact.setUserContactLastName(cursor.getString(3));
				} else {
					contact.getUserContactPhoneNumbers().add(new PhoneNumber(null, null, cursor.getString(4), null));
				}
			}
			cursor.close();
		}
		ContactsList list = new ContactsList();
		list.addAll(contacts.values());
		return list;
	}

	@Override
	public void onNetDataDone(BaseResponse response, int requestCode) {
		if (requestCode == 1003) {
			SyncServerResponse data = (SyncServerResponse) response.getTargetObj();
			if (ServerRespnseResultCode.SUCCESSFULLY_UPDATED_CONTACTS.name().equals(data.getServerResponseResult().getServerResponseResultCode())) {
				notifyCaller(response.getRequest().getTarget(), data.getServerResponseObject(), requestCode);
			} else {
				notifyError(response.getRequest().getTarget(), response, requestCode);
			}
		}
	}
}
