/*
 * Draws a white stroked arc that starts at the top of a fixed square and sweeps clockwise by the
 * current angle. CircleAngleAnimation drives that angle: it reads the circle's angle, resets the
 * circle with init, then on each frame sets an interpolated angle and requests a layout.
 */
package com.fenrolia.me.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.fenrolia.me.ui.UiUtils;

public class Circle extends View {
	/**
	 * -90 degrees puts the start of the arc at twelve o'clock.
	 */
	private static final int START_ANGLE_POINT = -90;

	private Paint paint;
	private RectF rect;

	private float angle;

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		final int strokeWidth = UiUtils.getPxValue(2);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.WHITE);

		// The box is offset by the stroke width because the stroke straddles the path and would be
		// cut off at the left and top edges at zero.
		rect = new RectF(strokeWidth, strokeWidth, strokeWidth
				+ UiUtils.getPxValue(60), (strokeWidth
				+ UiUtils.getPxValue(60)));

		// initial angle
		angle = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		
		canvas.drawArc(rect, START_ANGLE_POINT, angle, false, paint);
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public static class CircleAngleAnimation extends Animation {

		private Circle circle;

		private float oldAngle;
		private float newAngle;

		public CircleAngleAnimation(Circle circle, int newAngle) {
			this.oldAngle = circle.getAngle();
			this.newAngle = newAngle;
			this.circle = circle;
			
			// init runs after oldAngle is read, so the animation still starts from the previous
			// angle.
			this.circle.init();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			// Linear blend by interpolatedTime, e.g. old 90 and new 270 at 0.5 give 90 + 180 * 0.5
			// = 180.
			float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);
			circle.setAngle(angle);
			circle.requestLayout();
		}
	}
}
