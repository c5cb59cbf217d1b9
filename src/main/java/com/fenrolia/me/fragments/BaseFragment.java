/*
 * Base for the app's fragments, tying each one to AppManager's result delivery. It does this by
 * creating a UiHandler in onCreate and registering it there, then unregistering it in onDestroy,
 * so replies reach onNetDataDone or onNetError only between those two calls. onResume marks the
 * fragment as current in the host activity, turns on its options menu and lets the subclass adjust
 * container margins. The helpers style the action bar title, set the fragment holder's top margin
 * to the action bar height, show or hide the keyboard and forward progress dialogs to the
 * activity. They also show a one-time, full-screen hint image that a tap, swipe or back press
 * dismisses. The code casts the host to BaseActivity, and to MainActivity in the action bar and
 * margin helpers.
 */
package com.fenrolia.me.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.SwipeDismissTouchListener;
import com.fenrolia.me.ui.TypefaceSpan;

public abstract class BaseFragment extends DialogFragment implements UiCallback
{
	/**
	 * This is null until onCreate runs, and subclasses pass it to every network request.
	 */
	protected UiHandler _handler;
	/**
	 * This caches the action bar height in pixels, where 0 means not read yet, so a theme that
	 * yields 0 is read again on each call.
	 */
	protected int _actionBarSize;
	protected ImageView _hint;
	/**
	 * This is true from the moment a hint is added until removeHint runs.
	 */
	protected boolean _hintVisible;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(getClass().getSimpleName(), "onCreate");
		super.onCreate(savedInstanceState);
		_handler = new UiHandler(this);
		AppManager.getInstance().registerHandler(_handler);
		// The analytics screen name is the concrete subclass's simple name.
		AppManager.getInstance().getAnalyticsLogic().sendScreen(getClass().getSimpleName(), getActivity());
	}

	@Override
	public void onResume()
	{
		Log.i(getClass().getSimpleName(), "onResume");
		super.onResume();
		getBaseActivity().setCurrentFragment(this);
		setHasOptionsMenu(true);
		handleContainerMargins();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i(getClass().getSimpleName(), "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy()
	{
		Log.i(getClass().getSimpleName(), "onDestroy");
		// This undoes the registration from onCreate.
		AppManager.getInstance().unRegisterHandler(_handler);
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		Log.i(getClass().getSimpleName(), "onPause");
		getActivity();
		super.onPause();
	}


	public android.support.v7.app.ActionBar getActionBar()
	{
		if(getActivity() != null) {
			// When the fragment is detached, this returns null instead of casting.
			return ((MainActivity) getActivity()).getSupportActionBar();
		}
		return null;
	}

	public BaseActivity getBaseActivity()
	{
		return ((BaseActivity) getActivity());
	}
	public abstract void initViews(View fragmentView);
	public abstract void initListeners();

	@Override
	public abstract void onNetDataDone(Object result, int requestId);

	@Override
	public abstract void onNetError(int requestId, Object errorResult, int errorId);

	public abstract void handleContainerMargins();
	protected void dismissKeyboard()
	{
		View currentFocus = null;
		// When there is no activity or no focused view, nothing is hidden.
		if(getActivity() == null)
			currentFocus = null;
		else
			currentFocus = getActivity().getCurrentFocus();
		if (currentFocus == null)
			return;
		InputMethodManager imm = (InputMethodManager) FenroliaApplication._context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(currentFocus.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		imm.hideSoftInputFromWindow(currentFocus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void showKeyboard(final EditText input)
	{
		final InputMethodManager keyboard = (InputMethodManager) FenroliaApplication._context.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	protected void setFonts(TextView... texts)
	{
		Typeface typeFace = AppManager.getInstance().getTypeFaceBold();
		for (TextView text : texts)
		{
			text.setTypeface(typeFace);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();


		// This ID represents the Home or Up button.
		if (id == android.R.id.home)
		{
			// Up pops back only when more than one back-stack entry exists, but the event is
			// consumed either way.
			if(getFragmentManager().getBackStackEntryCount() > 1)
				getBaseActivity().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returning false tells the caller this fragment did not handle back; subclasses override
	 * this.
	 */
	public boolean onBackPressed()
	{
		return false;
	}

	public synchronized void showProgressDialog()
	{
		((BaseActivity) getActivity()).showProgressDialog();
	}

	public synchronized void showProgressDialog(String message, String title)
	{
		((BaseActivity) getActivity()).showProgressDialog(message, title);
	}

	/**
	 * Any exception is printed and swallowed, for example when getActivity() returns null after
	 * detaching.
	 */
	public synchronized void dismissProgressDialog()
	{
		try
		{
			((BaseActivity) getActivity()).dismissProgressDialog();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setActionBar(String title, int upEnable)
	{
		// The color -1 is the int 0xFFFFFFFF, which is opaque white in the color span.
		setActionBar(title, upEnable, -1);
	}

	public void setActionBar(String title, int upEnable, int color)
	{
		android.support.v7.app.ActionBar actionBar = getActionBar();
		if(!actionBar.isShowing())
			actionBar.show();
		getActionBar().setDisplayShowCustomEnabled(false);
		actionBar.setElevation(0);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		// The leading space pads the title, and every span covers the whole string: "Home" becomes
		// " Home", spans 0 to 5.
		SpannableString s = new SpannableString(" " +title);
		s.setSpan(new TypefaceSpan(FenroliaApplication._context, "ProximaNova-Regular" +
			".ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		s.setSpan(new RelativeSizeSpan(0.85f), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(s);
		// Values other than 0 or 1 leave the up arrow as it was.
		if(upEnable == 0)
			actionBar.setDisplayHomeAsUpEnabled(false);
		else if(upEnable == 1)
			actionBar.setDisplayHomeAsUpEnabled(true);

	}
	/**
	 * this is a hack. that way the actionbar will be alwyas treated as if it was in overlay mode.
	 */
	public void addContainerMargins()
	{
		// The height comes from the theme's actionBarSize attribute the first time only, and the
		// TypedArray is recycled after reading.
		if(_actionBarSize == 0 && getActivity() != null)
		{
			TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.actionBarSize });
			_actionBarSize = (int) styledAttributes.getDimension(0, 0);
			styledAttributes.recycle();
		}
		if(getActivity() != null)
		{
			// The holder must sit in a RelativeLayout, and its existing params object is changed
			// in place.
			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) ((MainActivity)getActivity()).getFragmentHolder().getLayoutParams();
			relativeParams.topMargin = _actionBarSize;
		}
	}

	/**
	 * clear pandom margins that i used to add to fix the overlay mode of actionbar thing
	 */
	public void removeContainerMargins()
	{

		if(getActivity() != null)
		{
			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) ((MainActivity)getActivity()).getFragmentHolder().getLayoutParams();
			relativeParams.topMargin = 0;
		}
	}

	protected int getAbHeight()
	{
		// This shares the cache with addContainerMargins and returns 0 when the fragment is
		// detached and nothing has been read yet.
		if(_actionBarSize == 0 && getActivity() != null)
		{
			TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.actionBarSize });
			_actionBarSize = (int) styledAttributes.getDimension(0, 0);
			styledAttributes.recycle();
		}
		return _actionBarSize;
	}
	protected void showHintItFirstTime(int resId, final View fragmentView)
	{
		// The first-time key is the parent class's simple name, so sibling subclasses share one
		// hint flag.
		if(AppManager.getInstance().isFirstTime(getClass().getSuperclass().getSimpleName())) {
			_hintVisible = true;
			_hint = new ImageView
				(getActivity());
			_hint.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams
					 .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			_hint.setImageResource(resId);
			_hint.setScaleType(ImageView.ScaleType.CENTER_CROP);
			((ViewGroup) fragmentView).addView(_hint);
			_hint.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					// A tap fades the hint from opaque to clear and removes it only when the fade
					// ends.
					ObjectAnimator animator = ObjectAnimator.ofFloat(_hint, View.ALPHA,  1.0f, 0.0f);
					animator.addListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							removeHint(fragmentView);
						}
					});
					animator.start();
				}
			});
			// A swipe removes the hint at once, since canDismiss accepts every token.
			_hint.setOnTouchListener(new SwipeDismissTouchListener(_hint, null, new SwipeDismissTouchListener.DismissCallbacks()
			{
				@Override
				public boolean canDismiss(Object token)
				{
					return true;
				}

				@Override
				public void onDismiss(View view, Object token)
				{
					removeHint(fragmentView);
				}
			}));

		}
	}

	protected void removeHint(View fragmentView)
	{
		if(_hint != null)
			((ViewGroup)fragmentView).removeView(_hint);
		_hintVisible = false;
		_hint = null;
		System.gc();
	}

	protected boolean hintBackPressed()
	{
		// A back press while the hint shows replays the tap fade and consumes the press.
		if(_hintVisible && _hint != null)
		{
			_hint.performClick();
			return true;
		}
		return false;
	}
}
