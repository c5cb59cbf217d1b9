package com.fenrolia.me.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups can open and close with an animation: the children of an
 * opening group fade in, those of a closing group fade out before it closes. Its adapter must be
 * an AnimatedExpandableListAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {
	private static final int ANIMATION_DURATION = 300;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		final AnimatedExpandableListAdapter adapter = (AnimatedExpandableListAdapter) getExpandableListAdapter();
		adapter._fadeInGroup = groupPos;
		// Only the children laid out while the group opens fade in, not those scrolled in later.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter._fadeInGroup = -1;
			}
		}, ANIMATION_DURATION);
		return expandGroup(groupPos);
	}

	public boolean collapseGroupWithAnimation(final int groupPos) {
		boolean childShown = false;
		for (int i = 0; i < getChildCount(); i++) {
			long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
			if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(packed) == groupPos) {
				getChildAt(i).animate().alpha(0).setDuration(ANIMATION_DURATION);
				childShown = true;
			}
		}
		if (!childShown) {
			return collapseGroup(groupPos);
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				collapseGroup(groupPos);
			}
		}, ANIMATION_DURATION);
		return true;
	}

	/**
	 * Subclasses give their child rows through getRealChildView and getRealChildrenCount.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
		private int _fadeInGroup = -1;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			// A recycled row may still be faded out by a collapse.
			view.animate().cancel();
			view.setAlpha(groupPosition == _fadeInGroup ? 0 : 1);
			if (groupPosition == _fadeInGroup) {
				view.animate().alpha(1).setDuration(ANIMATION_DURATION);
			}
			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
