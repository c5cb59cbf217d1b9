/*
 * Shows a splash screen that fades a logo in over 600 ms and, 1200 ms after creation, opens the
 * signup screen or the main screen depending on AppManager's login state, then finishes itself. A
 * delayed runnable posted on _handler drives the switch. onBackPressed and onDestroy remove that
 * runnable so the switch cannot fire after the user leaves. onResume colors the status bar on
 * Lollipop and later.
 */
package com.fenrolia.me.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;

public class SplashActivity extends Activity
{
	private ImageView _fenrolia;

	/**
	 * Request code passed to startActivityForResult when the next screen opens.
	 */
	private final int END_SPLASH = 1;


	Runnable endSplashRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			openNextActivity();
		}
	};


	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs the activity,
	 * and endSplashRunnable runs there.
	 */
	Handler _handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			final int what = msg.what;
		}
	};


	/*
	 * the View configuration
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_layout);

		AppManager.getInstance();

		// The 1200 ms delay outlasts the 600 ms fade, so the logo is fully shown before the next
		// screen opens.
		_handler.postDelayed(endSplashRunnable, 1200);

		_fenrolia = (ImageView) findViewById(R.id.fenrolia_image);

		startAnimation();
	}


	private void startAnimation()
	{
		ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(_fenrolia, View.ALPHA, 0.0f, 1.0f);
		fadeInAnimator.setDuration(600);

		fadeInAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				_fenrolia.setVisibility(View.VISIBLE);
			}
		});

		fadeInAnimator.start();
	}


	private void openNextActivity()
	{
		Intent i;

		// check if user already logged in or not
		if(!AppManager.getInstance().isLoggedIn())
		{
			i = new Intent(this, SocialSignupActivity.class);
		}
		else
		{
			i = new Intent(this, MainActivity.class);
		}

		this.startActivityForResult(i, END_SPLASH);
		// Called right after starting the next activity so the fade animations replace the default
		// transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// setStatusBarColor exists only from API 21, and the color shows only with system-bar
		// drawing on and translucent status cleared.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Consts.FENROLIA_ORANGE_COLOR);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Delegates to onBackPressed, which removes the pending switch before finishing.
		onBackPressed();
	}


	@Override
	public void onBackPressed()
	{
		_handler.removeCallbacks(endSplashRunnable);
		super.onBackPressed();
	}


	@Override
	protected void onDestroy()
	{
		_handler.removeCallbacks(endSplashRunnable);
		super.onDestroy();
	}
}
