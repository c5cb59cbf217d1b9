/*
 * A ScrollView that passes every scroll-position change to one optional listener after the base
 * class has handled it.
 */
package com.fenrolia.me.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BusinessProfileScrollView extends ScrollView {

    private onScrollChangedListener _scrollChangedListener;

    public BusinessProfileScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
        super(context, attrs, defStyle, defStyleRes);
    }

    public BusinessProfileScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public BusinessProfileScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public BusinessProfileScrollView(Context context){
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base handling runs before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);

        if (_scrollChangedListener != null) {
            _scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Receives the new horizontal and vertical offsets l and t and the previous ones, oldl and
     * oldt, in pixels.
     */
    public interface onScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScrollChangedListener(onScrollChangedListener onScrollChangedListener) {
        _scrollChangedListener = onScrollChangedListener;
    }
}
