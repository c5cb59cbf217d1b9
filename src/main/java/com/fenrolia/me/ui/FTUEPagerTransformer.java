package com.fenrolia.me.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages to the left slide normally. The page to the right stays in place, fading and shrinking
 * toward 0.75.
 */
public class FTUEPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
        	 view.setAlpha(1);
             // Resets values left by the (0,1] branch when a page moves back to the left side.
             view.setTranslationX(0);
             view.setScaleX(1);
             view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // Example: at position 0.5, alpha is 0.5 and scale is 0.75 + 0.25 × 0.5 = 0.875.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }

}
