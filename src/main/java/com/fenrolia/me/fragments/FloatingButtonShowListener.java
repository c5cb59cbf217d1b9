/*
 * Makes the fragment's floating button visible as soon as the animation this listener is attached
 * to starts, so that animation plays on a shown view.
 */
package com.fenrolia.me.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FloatingButtonShowListener extends AnimatorListenerAdapter {
     final ServiceProvidersFragment fragment;

    FloatingButtonShowListener(ServiceProvidersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment._floatingActionButton.setVisibility(View.VISIBLE);
    }
}
