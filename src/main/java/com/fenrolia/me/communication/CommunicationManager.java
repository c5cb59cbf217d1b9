/*
 * Process-wide registry of running request threads and the callbacks still willing to receive
 * results. BaseThread adds itself and its target when constructed and removes both in terminate.
 * Its delivery code asks contains whether the target is still registered. Cancelling destroys
 * threads, or clears the callback set so pending results are dropped. The failure codes are
 * negative and success is OPER_DONE_OK.
 */
package com.fenrolia.me.communication;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.communication.network.CommRequest;
import com.fenrolia.me.communication.network.NetThread;

import java.util.ArrayList;
import java.util.HashSet;

public class CommunicationManager
{
	public static final String		LOG_TAG					= "CommunicationManager";
	public static final int			OPER_GEN_FAILED			= -10;
	public static final int			OPER_FACTORY_FAILED		= -11;
	public static final int			OPER_TRANSACTION_FAILED	= -12;
	public static final int			NET_OPER_HTTP_AUTH		= -13;
	public static final int			OPER_DONE_OK			= 3;
	/**
	 * Read when the class loads, so FenroliaApplication._context must be set before first use.
	 */
	public static final boolean		DEBUG 					= (FenroliaApplication._context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	private static CommunicationManager	_instance;
	private ArrayList<BaseThread>		_threadsMap				= new ArrayList<BaseThread>();
	private HashSet<Callbacks>			_callbackSet			= new HashSet<Callbacks>();
	
	private CommunicationManager() { }
	
	
	public static void create()
	{
		if (DEBUG) Log.d(LOG_TAG, "NetworkManager()");
		
		if (_instance != null)
		{
			Log.d(LOG_TAG, "Already initialized.");
			
			return;
		}
		
		_instance = new CommunicationManager();
	}
	
	
	/**
	 * Creates the instance on first use and logs that it was not initialized beforehand.
	 */
	public static CommunicationManager getInstance()
	{
		if (_instance == null)
		{
			create();
			
			Log.d(LOG_TAG, "Not initialized.");
		}
		
		return _instance;
	}
	
	// only target 100 is handled, by starting a NetThread
	public void getData(BaseRequest request, int target)
	{
		if(target == 100)
		{
			new NetThread(request, true).start();
		}
	}
	
	public synchronized void addThread(Callbacks callback, BaseThread thread)
	{
		_threadsMap.add(thread);
		// Callbacks are held in a set, so one target shared by several threads has one entry, and
		// the first thread to terminate removes it for all.
		_callbackSet.add(callback);
	}
	
	
	public synchronized void addCallback(CommunicationCallback callback)
	{
		_callbackSet.add(callback);
	}
	
	
	public synchronized void removeThread(BaseThread t)
	{
		_threadsMap.remove(t);
	}
	
	
	public synchronized boolean contians(Callbacks callback)
	{
		return _callbackSet.contains(callback);
	}
	
	
	/**
	 * Destroying a thread only flags and interrupts it. Clearing the callback set is what stops
	 * any result already in flight from being delivered to a cancellable thread's target.
	 */
	public synchronized boolean removeAllCallbacksAndCancel()
	{
		for (final BaseThread thread : _threadsMap)
		{
			if (thread != null) thread.destroy();
		}
		
		_threadsMap.clear();
		
		_callbackSet.clear();
		
		return true;
	}
	
	
	public synchronized boolean cancelOperation(final int operation)
	{
		if (_threadsMap != null)
		{
			for (final BaseThread thread : _threadsMap)
			{
				// Matches every running thread with this operation code; the threads drop out of
				// the list themselves in terminate.
				if (thread._request.getOper() == operation)
				{
					thread.destroy();
				}
			}
		}
		
		return true;
	}
	
	
	/**
	 * Only removes the thread from the list; it does not destroy or interrupt it.
	 */
	public synchronized boolean cancelOperation(BaseThread thread)
	{
		removeThread(thread);
		
		return true;
	}
	
	public synchronized void removeCallBack(Callbacks callback)
	{
		_callbackSet.remove(callback);
	}
	
	
	public boolean cancelOperationByType(int requestType)
	{
		return true;
	}
	
	
	public void process(CommRequest req)
	{
	}
}
