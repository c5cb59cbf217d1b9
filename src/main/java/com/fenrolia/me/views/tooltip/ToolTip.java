/*
 * Holds the text and look of one tooltip, in package-private fields that ToolTipView reads
 * directly. Builder writes to a single instance, and build returns that same instance, so a later
 * Builder call still changes a ToolTip already built.
 */
package com.fenrolia.me.views.tooltip;

import android.graphics.Typeface;

/**
 * Text and look of a tooltip, made with ToolTip.Builder and shown by ToolTipView.
 */
public class ToolTip {
	CharSequence _text;
	/**
	 * Fields left unset keep their defaults: 0 for colours, sizes and paddings, and null for text
	 * and typeface.
	 */
	int _backgroundColor;
	int _textColor;
	float _textSize;
	int _paddingLeft, _paddingTop, _paddingRight, _paddingBottom;
	float _cornerRadius;
	Typeface _typeface;

	public static class Builder {
		private ToolTip _toolTip = new ToolTip();

		public Builder withText(CharSequence text) {
			_toolTip._text = text;
			return this;
		}

		public Builder withBackgroundColor(int color) {
			_toolTip._backgroundColor = color;
			return this;
		}

		public Builder withTextColor(int color) {
			_toolTip._textColor = color;
			return this;
		}

		/**
		 * The size is in pixels.
		 */
		public Builder withTextSize(float size) {
			// ToolTipView applies it with TypedValue.COMPLEX_UNIT_PX.
			_toolTip._textSize = size;
			return this;
		}

		public Builder withPadding(int left, int top, int right, int bottom) {
			_toolTip._paddingLeft = left;
			_toolTip._paddingTop = top;
			_toolTip._paddingRight = right;
			_toolTip._paddingBottom = bottom;
			return this;
		}

		public Builder withCornerRadius(float radius) {
			_toolTip._cornerRadius = radius;
			return this;
		}

		public Builder withTypeface(Typeface typeface) {
			_toolTip._typeface = typeface;
			return this;
		}

		public ToolTip build() {
			return _toolTip;
		}
	}
}
