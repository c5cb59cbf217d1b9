/*
 * Moves request results onto the thread of the Looper this handler was created on. Each call from
 * a worker thread is posted as a runnable that forwards the same arguments to the wrapped
 * UiCallback.
 */
package com.fenrolia.me.communication;

import android.os.Handler;

public class UiHandler extends Handler implements UiCallback
{
	public static final int	DATA_OK		= 11;
	public static final int	DATA_ERR	= 22;
	private UiCallback		_uiCallbacks;


	public UiHandler(UiCallback callbacks)
	{
		setUiCallbacks(callbacks);
	}


	public UiCallback getUiCallbacks()
	{
		return _uiCallbacks;
	}


	protected void setUiCallbacks(UiCallback uiCallbacks)
	{
		_uiCallbacks = uiCallbacks;
	}


	@Override
	public void onNetDataDone(final Object object, final int operation)
	{
		// Posting defers the call, so the wrapped callback runs later on the handler's thread, not
		// on the calling network thread.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				_uiCallbacks.onNetDataDone(object, operation);
			}
		});
	}


	@Override
	public void onNetError(final int errCode, final Object resObj, final int operation)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				_uiCallbacks.onNetError(errCode, resObj, operation);
			}
		});
	}
}
