/*
 * Supplies a ViewPager with three fixed pages, each inflated from the same layout with an image
 * set by position; every position sets the same drawable. instantiateItem adds the page view to
 * the pager and returns it as the page key, and destroyItem removes it again. The state and update
 * hooks do nothing.
 */
package com.fenrolia.me.ui.adapters;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenrolia.me.R;

public class TestLiveFeedAdapter extends PagerAdapter {

	private Activity activity;


	public TestLiveFeedAdapter(Activity activity) {
		this.activity = activity;
	}


	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated with no parent and not attached; the pager adds it below at index 0.
		View view = inflater.inflate(R.layout.test_ftue_item, null, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		if (position == 0)
			imageView.setImageResource(R.drawable.default_avatar);
		else if (position == 1)
			imageView.setImageResource(R.drawable.default_avatar);
		else if (position == 2)
			imageView.setImageResource(R.drawable.default_avatar);

		((ViewPager) collection).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == ((View) object);
	}


	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so it
		// destroys each page and instantiates it again.
		return POSITION_NONE;//Must be here to notifyDataChange().

	}
}
