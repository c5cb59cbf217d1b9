/*
 * Holds the settings of one network request. It keeps a stack of callback targets, an operation
 * code echoed back to the targets, a tag and extra object, and caching flags. BaseThread reads the
 * getFromCache flag to look in JsonCacheManager first and the doCache flag to store parsed results
 * there.
 */
package com.fenrolia.me.communication;

import com.fenrolia.me.communication.network.factories.JsonFactory;

import java.util.Stack;

public abstract class BaseRequest
{
	/**
	 * Must be assigned by a subclass before any target method runs. getTarget peeks the most
	 * recently pushed target, firstTarget returns the earliest one, and popTarget removes the top
	 * one. All three return null when the stack is empty.
	 */
	protected Stack<Callbacks> _targetReceiver;
	protected Object			_tag;
	protected Object			_extra;
	protected Class<?>			_targetClass;
	protected int				_oper;
	protected boolean			_doCache;
	protected boolean			_getFromCache;
	/**
	 * Kept apart from _customFactory, so setting a factory does not turn this flag on by itself.
	 */
	private   boolean			_hasCustomFactory;
	private JsonFactory<?> _customFactory;
	
	public abstract boolean hasFactory();
	
	
	
	public Callbacks getTarget() { return !_targetReceiver.isEmpty() ? _targetReceiver.peek() : null; }
	
	
	public Callbacks firstTarget() { return _targetReceiver.isEmpty() ? null : _targetReceiver.firstElement(); }
	
	
	public Callbacks popTarget() { return _targetReceiver.isEmpty() ? null : _targetReceiver.pop(); }
	
	
	/**
	 * Returns this so that calls can be chained; the target pushed last is the one notified first.
	 */
	public BaseRequest addTarget(Callbacks target)
	{
		_targetReceiver.push(target);
		
		return this;
	}
	
	
	public Object getTag() { return _tag; }
	
	
	public void setTag(Object tag) { _tag = tag; }
	
	
	public Object getExtra() { return _extra; }
	
	
	public void setExtra(Object extra) { _extra = extra; }
	
	
	public void setTargetClass(Class<?> targetClass) { _targetClass = targetClass; }
	
	
	public Class<?> getTargetClass() { return _targetClass; }
	
	
	public int getOper() { return _oper; }
	
	
	public void setOper(int oper) { _oper = oper; }
	
	
	public boolean getFromCache() { return _getFromCache; }
	
	
	public boolean getDoCache() { return _doCache; }
	
	
	public void setGetFromCache(boolean getFromCache) { _getFromCache = getFromCache; }
	
	
	public void setDoCache(boolean doCache) { _doCache = doCache; }
	
	public boolean hasCustomFactory()
	{
		return _hasCustomFactory;
	}
	
	public void setHasCustomFactory(boolean hasCustomFactory)
	{
		_hasCustomFactory = hasCustomFactory;
	}
	
	public void setCustomFactory(JsonFactory<?> factory)
	{
		_customFactory = factory;
	}
	
	public JsonFactory<?> getCustomFactory()
	{
		return _customFactory;
	}
}
