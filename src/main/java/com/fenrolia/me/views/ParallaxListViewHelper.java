package com.fenrolia.me.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Scroll listener of a ParallaxListView: while a parallaxed header is on screen it moves at
 * 1/PARALLAX_FACTOR of the list's speed. The list's own scroll listener is called after it.
 */
public class ParallaxListViewHelper implements AbsListView.OnScrollListener {
	private static final float PARALLAX_FACTOR = 1.9f;

	private ListView _listView;
	private ArrayList<View> _parallaxedViews = new ArrayList<View>();
	private AbsListView.OnScrollListener _listener;

	public ParallaxListViewHelper(Context context, AttributeSet attrs, ListView listView) {
		_listView = listView;
	}

	public void addParallaxedHeaderView(View v) {
		_parallaxedViews.add(v);
	}

	public void addParallaxedHeaderView(View v, Object data, boolean isSelectable) {
		_parallaxedViews.add(v);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		_listener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (_listener != null)
			_listener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		for (View header : _parallaxedViews) {
			// A header that scrolled off or was removed from the list gets no offset.
			if (header.getParent() == _listView) {
				header.setTranslationY(-header.getTop() / PARALLAX_FACTOR);
			}
		}
		if (_listener != null)
			_listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
