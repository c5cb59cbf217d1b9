package com.fenrolia.me.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in a font file from the assets' fonts/ folder, e.g.
 * "ProximaNova-Bold.ttf".
 */
public class TypefaceSpan extends MetricAffectingSpan {
	private Typeface _typeface;

	public TypefaceSpan(Context context, String fontFile) {
		_typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile);
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(_typeface);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(_typeface);
	}
}
