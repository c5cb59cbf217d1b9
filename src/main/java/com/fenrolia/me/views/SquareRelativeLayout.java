/*
 * Relative layout that passes the width spec as both width and height spec, so height is measured
 * by the width's rules.
 */
package com.fenrolia.me.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout
{

public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle)
{
    super(context, attrs, defStyle);
}

public SquareRelativeLayout(Context context, AttributeSet attrs)
{
    super(context, attrs);
}

public SquareRelativeLayout(Context context)
{
    super(context);
}

@Override
public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
{
    // With an exact width of 300 px, height also becomes 300 px.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
}

}
