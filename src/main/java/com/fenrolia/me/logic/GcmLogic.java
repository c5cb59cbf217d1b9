/*
 * Registers the device for push messages through Google Cloud Messaging and reports the
 * registration ID to the backend. registerGcm runs on a new thread and checks Google Play
 * Services. It reads the ID stored in preferences and, only when that is empty, registers, saves
 * the new ID and sends it with request code 1029. When the server rejects the ID or the request
 * fails, onNetDataDone and onNetError clear the stored ID, so the next registerGcm call registers
 * again.
 */
package com.fenrolia.me.logic;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.network.NetworkRequestFactory;
import com.fenrolia.me.communication.network.items.DeviceServerResponse;
import com.fenrolia.me.communication.network.items.enums.ServerRespnseResultCode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmLogic extends BaseLogic {
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";

	static final String TAG = "GcmLogic";

	private GoogleCloudMessaging _googleGcm;

	/**
	 * A worker thread is needed because GoogleCloudMessaging.register blocks on the network.
	 */
	public void registerGcm(){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (checkPlayServices()){
					_googleGcm = GoogleCloudMessaging.getInstance(FenroliaApplication._context);
					String regid = getGcmRegistrationId();

					if (regid.isEmpty()){
						registerInBackground();
					}
					else{
						Log.i(TAG, "Already registered");
					}
				} 
				else {
					Log.e(TAG, "No valid Google Play Services APK found.");
				}			
			}
		});
		thread.start();
	}

	/**
	 * Shares the "PREF_GCM_REG_ID" key with saveGcmRegistrationId; an empty value means not
	 * registered.
	 */
	public String getGcmRegistrationId(){
		return "" + AppManager.getInstance().getPrefrences("PREF_GCM_REG_ID");
	}

	public void saveGcmRegistrationId(String id){
		AppManager.getInstance().savePrefrences("PREF_GCM_REG_ID", "" + id);
	}

	/**
	 * Returns false for both a recoverable and an unsupported Play Services state; the two cases
	 * differ only in the log message.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(FenroliaApplication._context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.w(TAG, "UserRecoverableError");
			} 
			else {
				Log.w(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	private void registerInBackground() {
		try {
			if (_googleGcm == null) {
				_googleGcm = GoogleCloudMessaging.getInstance(FenroliaApplication._context);
			}

			// Blocks until an ID is issued. On IOException nothing is saved, so a later
			// registerGcm call retries.
			String regid = _googleGcm.register("YOUR_GCM_SENDER_ID");
			saveGcmRegistrationId(regid);

			sendRegistrationIdToBackend(regid);

			Log.i(TAG, "Gcm Reg succ. ID:\n " + regid);
		} 
		catch (IOException ex) {
			Log.e(TAG, "GCM Reg Failed :(");
			ex.printStackTrace();
		}
	}

	private void sendRegistrationIdToBackend(String regid) {
		// Request code 1029 routes the reply to onNetDataDone or onNetError below.
		sendRequest(NetworkRequestFactory.gcmRegistrationIdRequest(null, regid, AppManager.getInstance().getDeviceIMEI(), "Android", AppManager.getInstance().getFenroliaToken(), 1029), 100);
	}

	@Override
	public void onNetDataDone(BaseResponse response, int requestCode) {
		if (requestCode == 1029){
			DeviceServerResponse data = (DeviceServerResponse) response.getTargetObj();

			// Compares the server's result code string with the enum constant's name.
			if (ServerRespnseResultCode.SUCCESS.name().equals(data.getServerResponseResult().getServerResponseResultCode())){
				Log.i(TAG, "Token sent successfully to the server");
			}
			else{
				// Clearing the ID makes the next registerGcm call register and send it again.
				saveGcmRegistrationId("");

				Log.e(TAG, "Token WAS NOT sent successfully to the server");
			}
		}
	}

	@Override
	public void onNetError(int errorCode, BaseResponse response,  int requestCode) {
		if (requestCode == 1029){
			Log.e(TAG, "Token WAS NOT sent successfully to the server");

			saveGcmRegistrationId("");
		}
	}

	public void cancelNotifications(){
		NotificationManager notificationManager = (NotificationManager) FenroliaApplication._context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the untagged notification with ID 1.
		notificationManager.cancel(1);
	}
}
