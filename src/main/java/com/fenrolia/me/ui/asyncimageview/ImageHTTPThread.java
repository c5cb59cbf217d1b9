/*
 * Downloads one image URL to a local file on its own thread and reports the outcome through an
 * optional IOnFinishDownload listener and, via the HTTPThread base, a finish message to the load
 * queue. run fails at once on URLs not starting with "http" and reuses an existing local file
 * larger than 144 bytes. Otherwise it recreates the file, requests the URL with extra headers,
 * follows one 301/302/303 redirect by hand, and streams the body to disk. onDequeue later posts
 * the local path to the soft-referenced remote handler.
 */
package com.fenrolia.me.ui.asyncimageview;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenrolia.me.communication.CommunicationManager;
import com.fenrolia.me.logic.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageHTTPThread extends HTTPThread {
	private String _url;
	private String _local;
	private boolean _error = false;
	private Exception _exception = null;
	private SoftReference<Handler> _remoteImageHandler;
	private IOnFinishDownload _listener;
	/**
	 * Called with the local file path, not the remote URL, and whether the file is usable.
	 */
	public static interface IOnFinishDownload {
		void finished(String url, boolean success);
	}

	/**
	 * Constructor
	 *
	 * @param url       The url of the image you want to download
	 * @param to        When the download finish , you get the local path to the image
	 *                  via handler message ( in message.obj )
	 * @param from      The handler that will get the message
	 */
	public ImageHTTPThread(String url, String to, Handler from) {
		_url = url;
		_local = to;
		_remoteImageHandler = new SoftReference<>(from);
	}

	public void setOnFinishedListener(IOnFinishDownload listener) {
		_listener = listener;
	}

	/**
	 * Returns null once the handler has been garbage-collected, since it is held only through a
	 * SoftReference.
	 */
	public Handler getRemoteImageHandler() {
		if (_remoteImageHandler != null)
			return _remoteImageHandler.get();
		return null;
	}

	public void setURL(String url, String local) {
		_url = url;
		_local = local;
	}

	public void setLocalPath(String path) {
		_local = path;
	}

	public String getLocalUrl() {
		return _local;
	}

	@Override
	public void run() {
		try {
			// Only URLs beginning with "http" are fetched; "https" also matches this prefix.
			if (_url == null || !_url.startsWith("http")) {
				if (_listener != null)
					_listener.finished(_local, false);

				finish();
				return;
			}

			File file = new File(_local);
			// A local file longer than 144 bytes counts as already downloaded and is reported as
			// success without any request; a shorter one is deleted and fetched again.
			if (file.exists() && file.length() > 144) {

				if (_listener != null)
					_listener.finished(_local, true);

				finish();
				return;
			}

			file.delete();
			// Parent directories must exist before createNewFile, or it throws and the outer catch
			// reports failure.
			file.getParentFile().mkdirs();
			file.createNewFile();
			HttpURLConnection connection = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = null;
				url = new URL(_url);
				connection = (HttpURLConnection) url.openConnection();
				connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
				connection.addRequestProperty("User-Agent", "Chrome");
				connection.addRequestProperty("Referer", "google.com");
				connection.addRequestProperty("Fenrolia-Token", AppManager.getInstance().getFenroliaToken());
				connection.setReadTimeout(5000);
				connection.setConnectTimeout(10000);

				int response = connection.getResponseCode();
				boolean redirect = false;

				// A 301, 302 or 303 reaching this point is followed for one hop only; any other
				// non-200 code falls through to getInputStream, which lands in the catch when it
				// throws.
				if (response != HttpURLConnection.HTTP_OK) {
					if (response == HttpURLConnection.HTTP_MOVED_TEMP
							|| response == HttpURLConnection.HTTP_MOVED_PERM
							|| response == HttpURLConnection.HTTP_SEE_OTHER)
						redirect = true;
				}

				if (redirect) {

					String newUrl = connection.getHeaderField("Location");
					if (newUrl != null) {
						file.delete();
						file.getParentFile().mkdirs();
						file.createNewFile();

						// Cookies set by the redirecting response are copied onto the follow-up
						// request.
						String cookies = connection.getHeaderField("Set-Cookie");

						URL previous = connection.getURL();
						url = new URL(newUrl);
						connection = (HttpURLConnection) url.openConnection();

						connection.setRequestProperty("Cookie", cookies);
						connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
						connection.addRequestProperty("User-Agent", "Chrome");
						connection.addRequestProperty("Referer", "google.com");
						if (isSameOrigin(previous, url))
							connection.addRequestProperty("Fenrolia-Token", AppManager.getInstance().getFenroliaToken());
					}
				}


				is = connection.getInputStream();
				int read;
				byte[] bytes = new byte[4096];
				fos = new FileOutputStream(_local);
				while ((read = is.read(bytes)) != -1) {
					fos.write(bytes, 0, read);
				}


			} catch (Exception e) {
				// The success flag passed to the listener in the finally block below is the
				// negation of this flag.
				_error = true;
				if (CommunicationManager.DEBUG) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
				e.printStackTrace();
			} finally {
				if (_listener != null)
					_listener.finished(_local, !_error);

				if (is != null)
					is.close();
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			}

		} catch (Exception e) {
			if (CommunicationManager.DEBUG) {
				Log.e(getClass().getName(), e.getMessage(), e);
				Log.e(getClass().getName(), _url);
			}

			e.printStackTrace();

			if (_listener != null)
				_listener.finished(_local, false);
		}

		// Every path that does not return early reaches finish, which marks the status finished
		// and notifies the load queue handler.
		finish();

	}

	/**
	 * Hosts are compared case-insensitively and ports are ignored; a null URL or a missing host
	 * gives false.
	 */
	private static boolean isSameOrigin(URL from, URL to) {
		if (from == null || to == null || from.getHost() == null || to.getHost() == null)
			return false;
		if (!from.getHost().equalsIgnoreCase(to.getHost()))
			return false;
		return !("https".equalsIgnoreCase(from.getProtocol()) && !"https".equalsIgnoreCase(to.getProtocol()));
	}

	public boolean hasError() {
		return _error;
	}

	public Exception getException() {
		return _exception;
	}

	@Override
	public void onDequeue() {
		Handler remote = getRemoteImageHandler();
		if (remote != null) {
			String url = getLocalUrl();
			Message msg = new Message();
			msg.obj = url;
			// what carries the current status; after finish this is STATUS_FINISHED, which is 2.
			msg.what = _Status;
			remote.sendMessage(msg);
		}

	}
}
