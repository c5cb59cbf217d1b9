package com.fenrolia.me.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a view sideways to dismiss it. A swipe past half the view's width slides it
 * out and reports onDismiss; a shorter one slides it back. A tap is left to the view's own click
 * listener.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {
	private final int _slop;
	private final long _animationTime;
	private final View _view;
	private final Object _token;
	private final DismissCallbacks _callbacks;
	private float _downX;
	private boolean _swiping;

	public interface DismissCallbacks {
		boolean canDismiss(Object token);

		void onDismiss(View view, Object token);
	}

	public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
		_slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		_animationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		_view = view;
		_token = token;
		_callbacks = callbacks;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float deltaX = event.getRawX() - _downX;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				_downX = event.getRawX();
				_swiping = false;
				// Not consumed, so the view still sees the press and a tap clicks.
				return false;

			case MotionEvent.ACTION_MOVE:
				if (!_swiping && Math.abs(deltaX) > _slop && _callbacks.canDismiss(_token)) {
					_swiping = true;
					if (_view.getParent() != null) {
						_view.getParent().requestDisallowInterceptTouchEvent(true);
					}
					// The press is cancelled, so the swipe does not end in a click.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					_view.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (_swiping) {
					_view.setTranslationX(deltaX);
					_view.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / _view.getWidth()));
					return true;
				}
				return false;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!_swiping) {
					return false;
				}
				_swiping = false;
				if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(deltaX) > _view.getWidth() / 2) {
					_view.animate().translationX(deltaX > 0 ? _view.getWidth() : -_view.getWidth()).alpha(0)
							.setDuration(_animationTime).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							_callbacks.onDismiss(_view, _token);
						}
					});
				} else {
					_view.animate().translationX(0).alpha(1).setDuration(_animationTime).setListener(null);
				}
				return true;
		}
		return false;
	}
}
