// Stand-in for Google Play services common (com.google.android.gms.common.GooglePlayServicesUtil): the
// stand-ins are the services, so they are always available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** The stand-in only ever answers SUCCESS, which is no error to recover from. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}
}
