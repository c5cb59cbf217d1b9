/*
 * Fills a heart outline by raising the level of a clip drawable from 0 towards 10000 on a
 * background thread, repeating a given number of times. The worker posts each level to the UI
 * thread through one shared LevelSetter. On the last repeat it reports onAboutToFinish and
 * finished to the callback. A new start, detaching from the window, finalisation or hiding the
 * view each interrupt the current worker.
 */
package com.fenrolia.me.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenrolia.me.R;

public class HeartDrawView extends ImageView {

	public static final int INFINITY = 999;
	public static final int SPEED_FAST = 200;
	public static final int SPEED_SLOW = 100;
	
	private ClipDrawable _animationDrawable;


	private Thread _worker;

	protected int mySecondsTotal=0;

	protected int mySecondsPassed=0;

	private LevelSetter _levelSetter;

	private IFenroliaImageCallback _callback;
	
	
	public HeartDrawView(Context context) {
		super(context);
		init(context);
	}

	public HeartDrawView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);

	}
	@SuppressLint("NewApi")
	public void init(Context context)
	{
		setImageDrawable(getResources().getDrawable(R.drawable.heart_animation));
		// The cast requires heart_animation to be a clip drawable; at level 0 none of it shows.
		_animationDrawable = (ClipDrawable)getDrawable();
		_animationDrawable.setLevel(0);
		_levelSetter = new LevelSetter();
		setBackgroundResource(R.drawable.heart_outline);

	}

	private int _speed;
	



	/**
	 * setSpeed must give a positive step before this runs, since counter only advances by it. Each
	 * step sleeps 15 ms, so SPEED_FAST (200) fills in 51 steps, about 0.77 s, and SPEED_SLOW (100)
	 * takes 101 steps.
	 */
	public void start(final int repeatCount)
	{
		// Stopping first keeps a single worker driving the drawable.
		stop();
		_worker = new Thread(new Runnable() {
			
			int counter = 0;
			@Override
			public void run() {
				
				for (int j = 0; j < repeatCount && !Thread.interrupted(); j++) {
					
					if (j>0) {
						// There is a 660 ms pause between repeats, but none before the first.
						try {
							Thread.sleep(660);
						} catch (InterruptedException e) {
							return;
						}
						
					}
					
					counter=0;
				while (counter <= 10000 && !Thread.interrupted() ) {
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						return;
					}
					
					updateSecondsPassed(counter);
	
					counter = counter + _speed;
					
					// The check needs an exact match, which either speed constant reaches because
					// both divide 9000.
					if (counter == 9000 && j==repeatCount-1) {
						if (_callback != null) {
							_callback.onAboutToFinish();
						}
					}
				}
				if (_callback != null && j==repeatCount-1) {
					_callback.finished();
				}
				}
				
			}
		});
		_worker.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void finalize() throws Throwable {
		stop();
		super.finalize();

	}

	public void stop()
	{
		// A sleeping worker ends through InterruptedException; otherwise the loop sees the
		// interrupt before its next step.
		if(_worker != null)
			_worker.interrupt();

		_worker =null;
	}

	public void updateSecondsPassed(int i)
	{
		mySecondsPassed = i;

		// Drawable levels change on the UI thread. One shared LevelSetter means a post may apply a newer
		// value than the one it was posted with.
		_levelSetter.setVal(i);
		post(_levelSetter);

		return;

	}

	public void updateSecondsTotal(int i)
	{
		mySecondsTotal = i;

	}
	public void setIFenroliaImageCallback(IFenroliaImageCallback callback)
	{
		_callback = callback;
	}
	public interface IFenroliaImageCallback {
		public void finished();
		public void onAboutToFinish();
	}



	private class LevelSetter implements Runnable
	{
		int val;
		public void setVal(int val)
		{
			this.val = val;
		}
		@Override
		public void run() {

			if(_animationDrawable != null)
				_animationDrawable.setLevel(val);

		}

	}

	public void setSpeed(int speedFast) {
		_speed = speedFast;
		

	}


	@Override
	public void setVisibility(int visibility) {
		// Hiding the view halts the fill, so no worker keeps posting levels to it.
		if(visibility == View.GONE || visibility == View.INVISIBLE)
		{
			stop();
		}
		
		
		
		super.setVisibility(visibility);
	}
	
}
