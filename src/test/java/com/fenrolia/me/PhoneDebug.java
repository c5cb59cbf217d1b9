package com.fenrolia.me;

import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

/** A phone reports its native heap (Robolectric's reads 0); DrawableCache sizes the image cache from it. */
@Implements(Debug.class)
public class PhoneDebug extends ShadowDebug {
	@Implementation
	protected static long getNativeHeapSize() {
		return 64L << 20;
	}
}
