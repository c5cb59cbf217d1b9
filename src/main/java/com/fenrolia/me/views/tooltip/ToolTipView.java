package com.fenrolia.me.views.tooltip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Shows a ToolTip next to an anchor view: below it for Gravity.BOTTOM, above it for Gravity.TOP,
 * centred on it. The tooltip is added to the given parent, or else to the anchor's root view, and
 * stays until it is tapped, its anchor's screen is left or remove() is called.
 */
public class ToolTipView {
	private final TextView _view;
	private final View _anchor;
	private final ViewGroup _parent;
	private final int _gravity;
	private final View.OnAttachStateChangeListener _attachListener;

	// Keeps the tooltip at the anchor whenever the layout changes.
	private final ViewTreeObserver.OnGlobalLayoutListener _layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			int[] anchorLocation = new int[2];
			int[] parentLocation = new int[2];
			_anchor.getLocationInWindow(anchorLocation);
			_parent.getLocationInWindow(parentLocation);
			float x = anchorLocation[0] - parentLocation[0] + (_anchor.getWidth() - _view.getWidth()) / 2f;
			float y = anchorLocation[1] - parentLocation[1];
			y += _gravity == Gravity.TOP ? -_view.getHeight() : _anchor.getHeight();
			_view.setX(x);
			_view.setY(y);
		}
	};

	private ToolTipView(Builder builder) {
		_anchor = builder._anchor;
		_gravity = builder._gravity;
		_parent = builder._parent != null ? builder._parent : (ViewGroup) _anchor.getRootView();

		ToolTip toolTip = builder._toolTip;
		_view = new TextView(builder._context);
		_view.setText(toolTip._text);
		_view.setTextColor(toolTip._textColor);
		_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolTip._textSize);
		_view.setTypeface(toolTip._typeface);
		_view.setPadding(toolTip._paddingLeft, toolTip._paddingTop, toolTip._paddingRight, toolTip._paddingBottom);
		GradientDrawable background = new GradientDrawable();
		background.setColor(toolTip._backgroundColor);
		background.setCornerRadius(toolTip._cornerRadius);
		_view.setBackground(background);
		_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove();
			}
		});
		// Leaving the screen takes the anchor off the window. The removal is posted, as the
		// parent may be detaching its children just now.
		_attachListener = new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				v.post(new Runnable() {
					@Override
					public void run() {
						remove();
					}
				});
			}
		};
	}

	public void show() {
		_parent.addView(_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_view.getViewTreeObserver().addOnGlobalLayoutListener(_layoutListener);
		_anchor.addOnAttachStateChangeListener(_attachListener);
	}

	public void remove() {
		_view.getViewTreeObserver().removeOnGlobalLayoutListener(_layoutListener);
		_anchor.removeOnAttachStateChangeListener(_attachListener);
		_parent.removeView(_view);
	}

	public static class Builder {
		private Context _context;
		private View _anchor;
		private ToolTip _toolTip;
		private int _gravity = Gravity.BOTTOM;
		private ViewGroup _parent;

		public Builder(Context context) {
			_context = context;
		}

		public Builder withAnchor(View anchor) {
			_anchor = anchor;
			return this;
		}

		public Builder withToolTip(ToolTip toolTip) {
			_toolTip = toolTip;
			return this;
		}

		/**
		 * Gravity.TOP or Gravity.BOTTOM.
		 */
		public Builder withGravity(int gravity) {
			_gravity = gravity;
			return this;
		}

		public Builder withParent(ViewGroup parent) {
			_parent = parent;
			return this;
		}

		public ToolTipView build() {
			return new ToolTipView(this);
		}
	}
}
