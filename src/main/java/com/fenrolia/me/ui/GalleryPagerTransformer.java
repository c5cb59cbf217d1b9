package com.fenrolia.me.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Behaves the same as FTUEPagerTransformer. The page on the right fades and shrinks over the slot
 * of the current page.
 */
public class GalleryPagerTransformer implements ViewPager.PageTransformer {
	 
    private static final float MIN_SCALE = 0.75f; 
    
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
        	 view.setAlpha(1);
             // Restores full size and opacity, because a page can arrive here straight from the
             // (0,1] branch.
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
            // Example: at position 0.25, scale is 0.75 + 0.25 × 0.75 = 0.9375 and alpha is 0.75.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
