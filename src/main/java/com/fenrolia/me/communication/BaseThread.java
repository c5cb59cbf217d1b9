/*
 * Runs one request on its own thread and reports the outcome to the request's callback target. run
 * either takes a cached object or calls download, then parses the body with getParser, may cache
 * the result, and calls notifyCaller, with every failure routed through notifyError. Each thread
 * registers itself with CommunicationManager on construction and unregisters in terminate. The
 * manager can cancel a thread by calling destroy.
 */
package com.fenrolia.me.communication;

import android.util.Log;

import com.fenrolia.me.communication.network.CommRequest;
import com.fenrolia.me.communication.network.CommResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class BaseThread implements Runnable
{
	protected String			LOG_TAG;
	protected final BaseRequest	_request;
	protected boolean 			_destroy = false;
	private Thread				_thread;
	protected boolean			_canBeDestroyed;

	
	public BaseThread(BaseRequest request)
	{
		_request = request;

		// Registers the target that is on top at construction time; later contains checks in
		// notifyCaller test this callback.
		CommunicationManager.getInstance().addThread(_request.getTarget(), this);

		LOG_TAG = getClass().getSimpleName();
	}

	
	public void destroy()
	{
		// The flag is checked before delivering results, and interrupt only stops waits that
		// respond to interruption.
		_destroy = true;

		if (_thread != null) _thread.interrupt();
	}

	
	public void start()
	{
		_thread = new Thread(this);
		_thread.start();
	}

	
	protected abstract BaseResponse download() throws Exception;

	
	protected abstract void close();

	
	public abstract AbstractDataFactory getParser();

	
	protected void notifyCaller(int errCode, BaseResponse res)
	{
		if (res == null) return;

		try
		{
			res.setRequest(_request);

			// When cancellation is allowed, results are dropped if the thread was destroyed or the
			// target was removed from the manager.
			if (_canBeDestroyed) 
			{
				if (_destroy) return;

				if (!CommunicationManager.getInstance().contians(_request.getTarget())) return;
			}

			if (errCode == CommunicationManager.OPER_DONE_OK)
			{
				res.setTag(_request.getTag());

				// Popping means each delivery consumes one target, so a request with two pushed
				// targets can notify two callers in turn.
				final Callbacks target = _request.popTarget();

				if (res.hasError())
				{
					// A response that reports an error is delivered as OPER_TRANSACTION_FAILED
					// even though the transport succeeded.
					target.onNetError(CommunicationManager.OPER_TRANSACTION_FAILED, res, _request.getOper());
				}
				else sendNotify(res, target);
			}
			else _request.popTarget().onNetError(errCode, res, _request.getOper());

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	
	protected void sendNotify(BaseResponse res, Callbacks target)
	{
		target.onNetDataDone(res, _request.getOper());
	}

	
	/**
	 * Delivers an intermediate result under a caller-chosen operation code without popping the
	 * target. It always checks the destroy flag and the manager's callbacks, and it ignores any
	 * code other than OPER_DONE_OK.
	 */
	public void notifyCallerInTheMiddle(int errCode, BaseResponse res, int operation)
	{
		if (res == null) return;

		try
		{
			res.setRequest(_request);

			if (_destroy) return;

			if (!CommunicationManager.getInstance().contians(_request.getTarget())) return;

			if (errCode == CommunicationManager.OPER_DONE_OK)
			{
				res.setTag(_request.getTag());

				_request.getTarget().onNetDataDone(res, operation);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	
	@SuppressWarnings("unchecked")
	protected void notifyError(BaseResponse res, int errCode, Exception e)
	{
		try
		{
			if (CommunicationManager.DEBUG) Log.i(LOG_TAG + " " + _request.getClass().getSimpleName(), "Error " + errCode + " " + " Req Code: " + _request.getOper() + " " + (res != null ? res.getErrMessage() : ""));

			// With no response, a fresh one carries the error code as its status and the
			// exception, so the target still receives an object.
			if (res == null)
			{
				res = getResponse();

				res.setStatusCode(errCode);
				res.setException(e);
			}

			notifyCaller(errCode, res);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	
	@SuppressWarnings("unchecked")
	public void run()
	{
		final Callbacks target = _request.getTarget();

		BaseResponse res = null;
		Object cachedObj;
		
		BufferedReader reader;
		String line = "";
		StringBuilder sb;
		
		try
		{
			// Short-circuit: with getFromCache false the cache is never consulted; otherwise a
			// cache miss (null) falls through to download.
			if (!_request.getFromCache() || (cachedObj = JsonCacheManager.getInstance().get(_request)) == null)
			{
				try
				{
					res = download();
				}
				catch (Exception e)
				{
					notifyError(null, CommunicationManager.OPER_GEN_FAILED, e);

					return;
				}

				if (res == null)
				{
					notifyError(null, CommunicationManager.OPER_GEN_FAILED, null);

					return;
				}

				// Missing a factory is handled like an error: the body is read into text for the
				// error report and nothing is parsed.
				if (res.hasError() || !_request.hasFactory())
				{
					sb = new StringBuilder();

					if (res.getBody() != null)
					{
						reader = new BufferedReader(new InputStreamReader((InputStream) res.getBody()));

						// readLine drops line breaks, so a body of "a\nb" becomes "ab".
						while ((line = reader.readLine()) != null)
						{
							sb.append(line);
						}
					}
					
					
						res.setBody(sb.toString());
						
						if(CommunicationManager.DEBUG)
						{
							Log.w(LOG_TAG, sb.toString());
						}
						

					notifyError(res, CommunicationManager.OPER_GEN_FAILED, null);

					return;
				}

				Object factoryObj = null;

				if (res.getBody() != null)
				{
					factoryObj = getParser().create(res.getBody());

					if (factoryObj != null)
					{
						res.setTargetObj(factoryObj);

						if (_request.getDoCache())
						{
							JsonCacheManager.getInstance().put(res);
						}
					}
					
				}

				// A null body or a parser that returns null both end here as OPER_FACTORY_FAILED.
				if (factoryObj == null)
				{
					notifyError(res, CommunicationManager.OPER_FACTORY_FAILED, null);

					return;
				}
			}
			else
			{
				res = getResponse();
				// Cached results are reported as status 200 with the cached object as the target
				// object and no body.
				res.setStatusCode(200);
				res.setTargetObj(cachedObj);
			}

			notifyCaller(CommunicationManager.OPER_DONE_OK, res);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			notifyError(null, CommunicationManager.OPER_GEN_FAILED, ex);
		}
		finally
		{
			// Runs on every path, including the early returns after notifyError.
			terminate();
		}
	}

	
	protected void terminate()
	{
		close();

		CommunicationManager.getInstance().removeThread(this);
		
		// Removes the callback only after notification, so the target stays valid while results
		// are delivered.
		CommunicationManager.getInstance().removeCallBack(_request.getTarget());
	}

	
	private BaseResponse getResponse()
	{
		// Both branches build a CommResponse.
		if (_request instanceof CommRequest)
		{
			return new CommResponse();
		}

		return new CommResponse();
	}
}
