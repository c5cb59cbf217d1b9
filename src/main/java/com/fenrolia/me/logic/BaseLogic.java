/*
 * Base for logic classes that send requests and receive network callbacks. sendRequest adds the
 * subclass as a target before passing the request to CommunicationManager, so results come back to
 * onNetDataDone or onNetError. Results are then forwarded to callers, and UI handlers receive them
 * only while AppManager still lists them as registered. Each subclass also has a small
 * least-recently-used memory cache.
 */
package com.fenrolia.me.logic;

import android.util.Log;
import android.util.LruCache;

import com.fenrolia.me.communication.BaseRequest;
import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.Callbacks;
import com.fenrolia.me.communication.CommunicationCallback;
import com.fenrolia.me.communication.CommunicationManager;
import com.fenrolia.me.communication.UiHandler;

public abstract class BaseLogic implements CommunicationCallback {
	/**
	 * LruCache without a sizeOf override counts entries, so at most 6 objects are kept and the
	 * least recently used one is evicted first.
	 */
	protected LruCache<String, Object> _memoryCache = new LruCache<String, Object>(6);

	// may be override
	public abstract void onNetDataDone(BaseResponse response, int req);
	// may be implement
	protected void clearData() {}

	@Override
	public void onNetError(int errorCoode, BaseResponse response, int req) {
		Log.i(getClass().getSimpleName(), "globalnet error");

		if (response.getException() != null) {
			Callbacks target = response.getRequest().popTarget();
			while (target != null) {
				if (target.getClass().equals(UiHandler.class)) {
					notifyUiError((UiHandler)target, response, req);
					target = null;
				} else {
					target = response.getRequest().popTarget();
				}
			}
		} else {
			UiHandler ui = (UiHandler) response.getRequest().popTarget();
			notifyUiError(ui, response, req);
		}
	}
	// may be override
	protected void notifyUi(UiHandler ui, Object responseData, int req) {
		// Results for handlers that were unregistered are silently dropped.
		if (AppManager.getInstance().isHandlerRegistered(ui)) {
			ui.onNetDataDone(responseData, req);
		}
	}

	protected void notifyCaller(Callbacks caller, Object responseData, int req) {
		if (caller == null)
			return;

		// The exact class is compared, so a subclass of UiHandler takes the direct onNetDataDone
		// path without the registration check.
		if (caller.getClass().equals(UiHandler.class)) {
			notifyUi((UiHandler)caller, responseData, req);
		} else {
			caller.onNetDataDone(responseData, req);
		}
	}

	protected void notifyError(Callbacks caller, Object response, int req) {
		if (caller.getClass().equals(UiHandler.class)) {
			notifyUiError((UiHandler)caller, (BaseResponse)response, req);
		} else {
			caller.onNetError(((BaseResponse) response).getStatusCode(), response, req);
		}
	}

	protected void notifyUiError(UiHandler ui, BaseResponse response, int req) {
		if (AppManager.getInstance().isHandlerRegistered(ui)) {
			ui.onNetError(response.getStatusCode(), response, req);
		}
	}

	/**
	 * This logic object becomes a target before the request is sent, so the response is routed
	 * back here first.
	 */
	protected void sendRequest(BaseRequest req, int type) {
		req.addTarget(this);
		CommunicationManager.getInstance().getData(req, type);
	}

	protected FilesManager getFilesManager() {
		return AppManager.getInstance().getFilesManager();
	}

	protected void addToMemoryCache(String key, Object obj) {
		// A key that is already cached keeps its old value; a new object for the same key is
		// ignored until that key is removed or evicted.
		if (getFromMemCache(key) == null) {
			LruCache<String, Object> cache = getCache();
			cache.put(key, obj);
		}
	}

	protected Object getFromMemCache(String key) {
		LruCache<String, Object> cache = getCache();
		return cache.get(key);
	}
	protected void clearCache() {
		getCache().evictAll();
	}

	protected void removeFromMemCache(String key) {
		LruCache<String, Object> cache = getCache();
		cache.remove(key);
	}

	private LruCache<String, Object> getCache() {
		// Recreates the cache with the same capacity of 6 if the field is ever null.
		if (_memoryCache == null)
			_memoryCache = new LruCache<String, Object>(6);

		return _memoryCache;
	}
}
