// Stand-in for Google Play services common (com.google.android.gms.common.api.GoogleApiClient): there is
// no services app to bind to, so connect() always succeeds and reports onConnected on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private ConnectionCallbacks callbacks;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		/** A connection never fails here, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable reportConnected;

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
		this.context = context;
		this.reportConnected = () -> callbacks.onConnected(null);
	}

	public void connect() {
		handler.post(reportConnected);
	}

	/** A connection still pending is not reported. */
	public void disconnect() {
		handler.removeCallbacks(reportConnected);
	}

	/** The context it was built with; the location stand-in reaches the platform through it. */
	public Context getContext() {
		return context;
	}
}
