/*
 * A ListView whose own scroll listener is always a ParallaxListViewHelper; the helper is also told
 * about each header added through addParallaxedHeaderView.
 */
package com.fenrolia.me.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ParallaxListView extends ListView {

    private ParallaxListViewHelper helper;

    public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        helper = new ParallaxListViewHelper(context, attrs, this);
        // super is used because the override below would hand the helper to itself.
        super.setOnScrollListener(helper);
    }

    /**
     * Callers' listeners go to the helper instead of replacing it, so the helper stays installed
     * on the list.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        this.helper.setOnScrollListener(l);
    }

    /**
     * The header is added to the list before the helper is told about it.
     */
    public void addParallaxedHeaderView(View v) {
        super.addHeaderView(v);
        helper.addParallaxedHeaderView(v);
    }

    public void addParallaxedHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
        helper.addParallaxedHeaderView(v, data, isSelectable);
    }

}
