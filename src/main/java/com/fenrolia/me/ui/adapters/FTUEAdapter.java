/*
 * Supplies the four pages of the first-run carousel to a ViewPager. instantiateItem inflates
 * ftue_item, picks one of four welcome drawables by position, adds the view to the pager and
 * returns the view itself as the page key, which isViewFromObject matches by identity and
 * destroyItem removes. No page state is saved or restored.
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

/**
 * Adapter for the FTUE
 */
public class FTUEAdapter extends PagerAdapter {
    private Activity _context;

    public FTUEAdapter(Activity context) {
        this._context = context;

    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = _context.getLayoutInflater();
        View view = inflater.inflate(R.layout.ftue_item, null, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Only positions 0 to 3 set an image, matching getCount; any other position would keep
        // whatever image the layout defines.
        if (position == 0) {
            image.setImageResource(R.drawable.welcome_carousel_1);
        } else if (position == 1) {
            image.setImageResource(R.drawable.welcome_carousel_2);
        } else if (position == 2) {
            image.setImageResource(R.drawable.welcome_carousel_3);
        } else if (position == 3) {
            image.setImageResource(R.drawable.welcome_carousel_4);
        }
        ((ViewPager) collection).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);

    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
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

        // POSITION_NONE makes the pager treat every page as changed, so a notifyDataSetChanged
        // rebuilds all pages rather than reusing them.
        return POSITION_NONE;
    }
}
