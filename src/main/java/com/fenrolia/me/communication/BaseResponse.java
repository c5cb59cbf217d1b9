/*
 * Carries the outcome of a request back to its callbacks: status code, error text, raw body, the
 * parsed object, any exception, and the originating request and tag. Subclasses decide what counts
 * as an error through hasError.
 */
package com.fenrolia.me.communication;

public abstract class BaseResponse
{
	protected BaseRequest	_request;
	protected int			_statusCode;
	protected String		_errMessage;
	/**
	 * BaseThread reads this as an InputStream when the response failed or has no factory, then
	 * replaces it with the text it read.
	 */
	protected Object		_body;
	protected Object		_tag;
	private Exception _exception;
	/**
	 * Object built from the body by the parser, or an object taken from the cache.
	 */
	private Object	_targetObj;
	/**
	 * Starts as an empty string rather than null.
	 */
	private String	_des	= "";
	
	public abstract boolean hasError();
	
	
	public String getErrMessage()
	{
		return _errMessage;
	}
	
	
	public Object getBody()
	{
		return _body;
	}
	
	
	public int getStatusCode()
	{
		return _statusCode;
	}
	
	
	public void setStatusCode(int statusCode)
	{
		_statusCode = statusCode;
	}
	
	
	public void setErrMessage(String errMessage)
	{
		_errMessage = errMessage;
	}
	
	
	public void setBody(Object body)
	{
		_body = body;
	}
	
	
	public Object getTag()
	{
		return _tag;
	}
	
	
	public void setTag(Object tag)
	{
		_tag = tag;
	}
	
	
	public BaseRequest getRequest()
	{
		return _request;
	}
	
	
	public void setRequest(BaseRequest request)
	{
		_request = request;
	}
	
	
	public void setException(Exception exception)
	{
		_exception = exception;
	}
	
	
	public Exception getException()
	{
		return _exception;
	}
	
	
	
	public Object getTargetObj() { return _targetObj; }
	
	
	public void setTargetObj(Object targetObj) { _targetObj = targetObj; }
	
	
	public String getDes()
	{
		return _des;
	}
	
	public void setDes(String des)
	{
		_des = des;
	}
}
