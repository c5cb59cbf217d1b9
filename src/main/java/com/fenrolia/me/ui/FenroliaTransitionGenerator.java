/*
 * Supplies Ken Burns pan-and-zoom transitions. Each call builds a Transition from a start rect to
 * a new random rect: 94% of the largest viewport-shaped area that fits the drawable, at a random
 * offset. The last transition and the drawable bounds are kept between calls, so the next
 * transition can begin where the previous one ended. A fresh random start is used on the first
 * call, or when the bounds or the aspect ratio change.
 */
package com.fenrolia.me.ui;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.flaviofaria.kenburnsview.Transition;
import com.flaviofaria.kenburnsview.TransitionGenerator;

import java.util.Random;

public class FenroliaTransitionGenerator implements TransitionGenerator {

	public static final int DEFAULT_TRANSITION_DURATION = 8500;

	private final Random mRandom;
	private Interpolator mTransitionInterpolator;
	private RectF mLastDrawableBounds;
	private Transition mLastGenTrans;
	private long mTransitionDuration;

	public FenroliaTransitionGenerator(long transitionDuration, Interpolator transitionInterpolator) {
		mRandom = new Random(System.currentTimeMillis());
		setTransitionDuration(transitionDuration);
		setTransitionInterpolator(transitionInterpolator);
	}

	public FenroliaTransitionGenerator() {
		this(DEFAULT_TRANSITION_DURATION, new AccelerateDecelerateInterpolator());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Transition generateNextTransition(RectF drawableBounds, RectF viewport) {

		RectF lastDestinyRect = null;
		boolean viewportAspectRatioChanged;
		boolean hasFinished;

		// On the first call the chained assignment sets both flags to true, forcing a random
		// start.
		if (viewportAspectRatioChanged = hasFinished = mLastGenTrans == null) {
			lastDestinyRect = null;
		} else {
			RectF lastGenTransDestRect = mLastGenTrans.getDestinyRect();

			// True when the drawable bounds differ from those of the previous call.
			viewportAspectRatioChanged = !drawableBounds.equals(mLastDrawableBounds);
			// True when the previous destination no longer has the viewport's aspect ratio, e.g.
			// after the view changes shape.
			hasFinished = !MathUtils.haveSameAspectRatio(lastGenTransDestRect, viewport);
			lastDestinyRect = lastGenTransDestRect;
		}

		// Otherwise the transition starts at the previous destination, so panning continues
		// without a jump.
		RectF targetRect = hasFinished || lastDestinyRect == null || viewportAspectRatioChanged ? generateRandomRect(drawableBounds, viewport)
						: lastDestinyRect;
		RectF destRect = generateRandomRect(drawableBounds, viewport);

		mLastGenTrans = new Transition(targetRect, destRect, mTransitionDuration, mTransitionInterpolator);
		mLastDrawableBounds = drawableBounds;

		return mLastGenTrans;
	}

	private RectF generateRandomRect(RectF drawableBounds, RectF viewport) {
		RectF result ;

		float drawableRectRatio = MathUtils.getRectRatio(drawableBounds);
		float viewportRatio = MathUtils.getRectRatio(viewport);
		// Finds the largest rect with the viewport's ratio that fits the drawable. E.g. a 1000x500
		// drawable and a 400x400 viewport give 500x500; scaled to 470x470, that leaves up to 530
		// px of x travel and 30 px of y.
		if (drawableRectRatio > viewportRatio) {
			float resultWidth = (drawableBounds.height() / viewport.height()) * viewport.width();
			result = new RectF(0, 0, resultWidth, drawableBounds.height());
		} else {
			float resultHeight = (drawableBounds.width() / viewport.width()) * viewport.height();
			result = new RectF(0, 0, drawableBounds.width(), resultHeight);
		}

		// shrink the rect so it can be moved inside the drawable
		float resultScaleRatio = 0.94f;
		result.set(0, 0, result.width() * resultScaleRatio, result.height() * resultScaleRatio);

		int maxTranslationX = (int) (drawableBounds.width() - result.width());
		int maxTranslationY = (int) (drawableBounds.height() - result.height());

		// nextInt needs a positive bound, so an axis with no room stays at 0.
		int startX = maxTranslationX > 0 ? mRandom.nextInt(maxTranslationX) : 0;
		int startY = maxTranslationY > 0 ? mRandom.nextInt(maxTranslationY) : 0;
		result.offset(startX, startY);

		return result;
	}

	public void setTransitionDuration(long transitionDuration) {
		mTransitionDuration = transitionDuration;
	}

	public void setTransitionInterpolator(Interpolator transitionInterpolator) {
		mTransitionInterpolator = transitionInterpolator;
	}

	public static final class MathUtils {

		protected static float truncate(float number, int ndigits) {
			final float mult = (float) Math.pow(10.0f, ndigits);
			final float result = number * mult;
			// Rounds to ndigits decimals, e.g. (1.777, 2) gives 178/100 = 1.78.
			return Math.round(result) / mult;
		}

		protected static boolean haveSameAspectRatio(RectF rect1, RectF rect2) {
			final float ratio1 = truncate(getRectRatio(rect1), 2);
			final float ratio2 = truncate(getRectRatio(rect2), 2);
			// Both ratios are rounded to two decimals first, so they match when they differ by
			// about 0.01 or less.
			return Math.abs(ratio1 - ratio2) <= 0.01F;
		}

		protected static float getRectRatio(RectF rect) {
			// A zero-height rect gives infinity or NaN.
			return rect.width() / rect.height();
		}

	}

}
