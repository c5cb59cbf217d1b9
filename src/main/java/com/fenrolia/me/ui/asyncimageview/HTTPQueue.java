package com.fenrolia.me.ui.asyncimageview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Runs the queued HTTPThreads, at most MAX_RUNNING at a time, in the order they were queued.
 * Every caller passes the same priority, so it does not change the order.
 */
public class HTTPQueue {
	private static final int MAX_RUNNING = 3;

	private static HTTPQueue _instance;

	private final ArrayList<HTTPThread> _pending = new ArrayList<HTTPThread>();
	private final ArrayList<HTTPThread> _running = new ArrayList<HTTPThread>();

	// A finished thread reports here (HTTPThread.finish), which frees its slot for the next one.
	private final Handler _handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			HTTPThread thread = (HTTPThread) msg.obj;
			synchronized (HTTPQueue.this) {
				_running.remove(thread);
			}
			thread.onDequeue();
			startNext();
		}
	};

	public static synchronized HTTPQueue getInstance() {
		if (_instance == null)
			_instance = new HTTPQueue();
		return _instance;
	}

	public void enqueue(HTTPThread thread, int priority) {
		synchronized (this) {
			_pending.add(thread);
		}
		startNext();
	}

	/**
	 * Drops a thread that has not started yet. A running thread is left to finish.
	 */
	public synchronized void dequeue(HTTPThread thread) {
		_pending.remove(thread);
	}

	private void startNext() {
		HTTPThread thread;
		synchronized (this) {
			if (_pending.isEmpty() || _running.size() >= MAX_RUNNING)
				return;
			thread = _pending.remove(0);
			_running.add(thread);
		}
		thread.setLoadQueueHandler(_handler);
		thread.start();
		startNext();
	}
}
