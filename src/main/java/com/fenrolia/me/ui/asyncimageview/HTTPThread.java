package com.fenrolia.me.ui.asyncimageview;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

public abstract class HTTPThread extends Thread 
{
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
	protected int _Status=STATUS_PENDING;
	private SoftReference<Handler> _loadQueueHandler;

	HTTPThread() {}

    @Override
    public void start() {
		if(getStatus()==STATUS_PENDING){
			synchronized(this)
			{
				_Status=STATUS_RUNNING;
			}
			super.start();
		}
    }
    
    public void setLoadQueueHandler(Handler handler)
    {
    	_loadQueueHandler = new SoftReference<Handler>(handler);
    }
    
    
    /**
     * is called when the imageloader dequeue the thread from list...
     */
    public abstract void onDequeue();

    public int getStatus()
    {
    	synchronized(this)
		{
    		return _Status;
    	}
    }
    /**
     * You should call this method when the work is finished ! maybe in the end of your run method !
     */
    public void finish() 
    {
    	synchronized(this)
		{
    		_Status=STATUS_FINISHED;
    	}
		if(_loadQueueHandler!=null){
			Handler handler = _loadQueueHandler.get();
			if(handler!=null){
	    		Message msg = new Message();
	    		msg.obj=this;
	    		msg.what=_Status;
	    		handler.sendMessage(msg);
			}
    	}
	}
}
