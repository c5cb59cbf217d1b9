/*
 * Adds to a given LinearLayout a row of dot images matching the page count and marks the first dot
 * selected; the pager adds nothing else to ViewPager.
 */
package com.fenrolia.me.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrolia.me.R;
import com.fenrolia.me.ui.UiUtils;

public class IndicatorViewPager extends ViewPager {

		
		public IndicatorViewPager(Context context) {
			super(context);
		}
		
		public IndicatorViewPager(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		

		/**
		 * Clears the layout first, so repeated calls don't pile up dots. A selectorResource of -1
		 * picks dot_selector. Every dot but the last gets right padding, e.g. with 3 pages the
		 * first two are padded. Zero pages leaves the layout empty with nothing selected.
		 */
		public void initIndicator(int numOfPages, LinearLayout layout, int selectorResource)
		{
			layout.removeAllViews();
			for (int i=0;i<numOfPages;i++)
			{
				ImageView image = new ImageView(getContext());
				if(selectorResource!=-1){
					image.setImageResource(selectorResource);
				}else{
					image.setImageResource(R.drawable.dot_selector);
				}
				if(i!=numOfPages-1){
					image.setPadding(0,0,UiUtils.getPxValue(8),0);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout.addView(image,lp);
			}
			if (layout.getChildCount() > 0) {
				layout.getChildAt(0).setSelected(true);
			}
		}

	}
