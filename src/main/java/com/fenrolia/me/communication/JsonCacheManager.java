/*
 * In-memory cache of parsed response objects, keyed by a hash of a request's URL path, body,
 * params and headers. BaseThread calls get before downloading and put after a successful parse.
 * put stores on a background pool, so an item may not be visible to an immediate get. Entries
 * expire one hour after insertion, and an hourly timer removes expired ones; get does not check
 * expiry.
 */
package com.fenrolia.me.communication;

import com.fenrolia.me.communication.network.CommRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JsonCacheManager
{
	private static JsonCacheManager	_instance;
	/**
	 * Static and created in the constructor, so it comes into being with the single instance.
	 */
	private static ExecutorService	_threadPoolExecuter;
	private Timer					_timer;
	/**
	 * Lock guarding _responseMap for cleanOld, get and insert.
	 */
	private Object					_synObj					= new Object();
	private HashMap<Integer, CacheItem>	_responseMap	= new HashMap<Integer, CacheItem>();
	
	public static void create()
	{
		if (_instance != null) return;
		
		_instance = new JsonCacheManager();
	}
	
	
	/**
	 * Removes entries whose expiry is before now. For example, an item stored at 10:00 expires at
	 * 11:00 and is removed by the first sweep after that.
	 */
	public void cleanOld()
	{
		synchronized (_synObj)
		{
			Iterator<Map.Entry<Integer, CacheItem>> iterator = _responseMap.entrySet().iterator();

			while (iterator.hasNext())
			{
				Map.Entry<Integer, CacheItem> entry = iterator.next();

				// Compares the expiry date with the current time.
				if (entry.getValue().getExpDate().compareTo(Calendar.getInstance().getTime()) < 0)
				{
					iterator.remove();
				}
			}
		}
	}
	
	
	public static JsonCacheManager getInstance()
	{
		if (_instance == null) create();
		
		return _instance;
	}
	
	
	@Override
	protected void finalize() throws Throwable
	{
		if (_timer != null) _timer.cancel();
		
		super.finalize();
	}
	
	
	private JsonCacheManager()
	{
		_threadPoolExecuter = Executors.newCachedThreadPool();
		_timer = new Timer();
		// Runs every hour, starting one hour after construction.
		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				cleanOld();
			}
		}, 1000 * 60 * 60, 1000 * 60 * 60);
	}
	
	
	public void put(final BaseResponse item)
	{
		_threadPoolExecuter.execute(new Runnable()
		{
			@Override
			public void run()
			{
				insert(item);
			}
		});
	}
	
	
	public Object get(BaseRequest request)
	{
		if (request == null) return null;

		synchronized (_synObj)
		{
			final int key = getKey(request);

			CacheItem oldItem = _responseMap.get(key);

			return oldItem != null ? oldItem.getItem() : null;
		}

	}
	
	
	public int getCachedItemsNumber()
	{
		return _responseMap != null ? _responseMap.size() : 0;
	}

	
	private void insert(BaseResponse item)
	{
		if (item == null) return;
		
		final int key = getKey(item.getRequest());
		
		// Only responses with a parsed object are stored; a later put for the same key replaces
		// the earlier entry.
		if (item.getTargetObj() != null)
		{
			synchronized (_synObj)
			{
				_responseMap.put(key, new CacheItem(item.getTargetObj(), getTTL(item)));
			}
		}
	}
	
	
	/**
	 * Requests with the same path, body, params and headers get the same key. Non-CommRequest
	 * requests and exceptions yield -1.
	 */
	private int getKey(BaseRequest request)
	{
		if (request == null) return -1;

		StringBuilder sb = new StringBuilder();

		try
		{
			if (!(request instanceof CommRequest))
			{
				return -1;
			}
			
			sb.append(((CommRequest) request).getUrlPath());
			
			if (((CommRequest) request).getBody() != null)
			{
				sb.append(((CommRequest) request).getBody());
			}
			
			if (((CommRequest) request).getParams() != null)
			{
				sb.append(((CommRequest) request).getParams().toString());
			}
			
			if (((CommRequest) request).getHeaders() != null)
			{
				sb.append(((CommRequest) request).getHeaders().toString());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return -1;
		}

		return sb.toString().hashCode();
	}
	
	
	// time to live in hours
	private int getTTL(BaseResponse item)
	{
		return 1;
	}
	
	
	class CacheItem
	{
		private Object _item;
		private Date _timeStamp;
		private Date _expDate;
		
		public CacheItem() {}
		
		
		public CacheItem(Object item, int TTL)
		{
			_item = item;
			_timeStamp = Calendar.getInstance().getTime();
			
			_expDate = Calendar.getInstance().getTime();
			// int arithmetic: TTL 1 gives 3,600,000 ms, and values above 596 hours overflow.
			_expDate.setTime(_timeStamp.getTime() + TTL * 1000 * 60 * 60);
		}
		
		
		public Object getItem() { return _item; }
		
		
		public void setItem(Object item) { _item = item; }
		
		
		public Date getTimeStamp() { return _timeStamp; }
		
		
		public void setTimeStamp(Date timeStamp) { _timeStamp = timeStamp; }
		
		
		public Date getExpDate() { return _expDate; }
		
		
		public void setExpDate(Date expDate) { _expDate = expDate; }
	}
}
