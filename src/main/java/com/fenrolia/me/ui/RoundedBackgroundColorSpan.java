/*
 * Draws a span of text on a filled, rounded box that is wider than the text by _padding on each
 * side. Each wrapped line of the span is shifted down in proportion to its line index, so the
 * boxes on stacked lines keep a gap between them.
 */
package com.fenrolia.me.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundColorSpan extends ReplacementSpan{
	  private int _backgroundColor;
	  private int _textColor;
	  private float _x;
	  private int _y;
	  private int _top;
	  private int _bottom;
	  public int _padding = UiUtils.getPxValue(14);

	  public RoundedBackgroundColorSpan(int backgroundColor,int paramTextColor) {
	     _backgroundColor = backgroundColor;
	     _textColor = paramTextColor;
	  }

	  @Override
	  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		  // text width plus padding on both sides
	     return (int) (_padding + paint.measureText(text.subSequence(start, end).toString()) + _padding);
	  }

	  @Override
	  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
	     float width = paint.measureText(text.subSequence(start, end).toString());
	     // index of the line, used to shift each line down
	     float k = Math.round((float)top / (bottom - top));
	     // For example, with top 60 and bottom 90, k is round(60/30) = 2, so this line moves down
	     // by 2 × (_padding/2 + getPxValue(2)). The first line, with top 0, does not move.
	     float moveY = (_padding / 2.0f) * k + k * UiUtils.getPxValue(2);
	     RectF rect = new RectF(x, top -  UiUtils.getPxValue(2) + moveY, x + width + _padding+_padding, bottom + moveY + UiUtils.getPxValue(2));
	     paint.setColor(_backgroundColor);
	     // The corner radius on both axes equals the side padding.
	     canvas.drawRoundRect(rect, _padding, _padding, paint);
         paint.setColor(_textColor);
	     // The text starts _padding in from the box edge and moves down by the same amount as the
	     // box.
	     canvas.drawText(text, start, end, x + _padding, y + moveY, paint);
	  }
	}
