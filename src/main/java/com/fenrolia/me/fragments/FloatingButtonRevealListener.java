/*
 * Plays a one-time circular reveal of the fragment's floating button once layout has given it a
 * size. The reveal grows from radius 0 to the button's width over 400 ms after a 300 ms delay, and
 * the button is made opaque and visible as the reveal starts.
 */
package com.fenrolia.me.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;

class FloatingButtonRevealListener implements ViewTreeObserver.OnGlobalLayoutListener {
     final ServiceProvidersFragment fragment;

    FloatingButtonRevealListener(ServiceProvidersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
      public void onGlobalLayout() {
        // Unregistering first keeps later layout passes from restarting the reveal, and by this
        // point getWidth no longer returns 0.
        fragment._floatingActionButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          Animator animator = ViewAnimationUtils.createCircularReveal(fragment._floatingActionButton, fragment._floatingActionButton.getWidth() / 2, fragment._floatingActionButton.getWidth() / 2, 0, fragment._floatingActionButton.getWidth());
                animator.setDuration(400);
                animator.setStartDelay(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        fragment._floatingActionButton.setAlpha(1);
                        fragment._floatingActionButton.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
      }

}
