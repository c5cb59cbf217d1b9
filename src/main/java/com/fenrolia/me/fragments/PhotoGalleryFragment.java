/*
 * Shows a swipeable gallery of photos for one business. onCreate copies a list of photo strings, a
 * start position and a business name from the argument bundle into fields. initViews builds a
 * pager whose adapter creates one PhotoPageFragment per list entry. onResume turns the action bar
 * black and shows the business name as a white title. The inflated view is kept in a field and
 * reused whenever the view is recreated.
 */
package com.fenrolia.me.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.ui.GalleryPagerTransformer;
import com.fenrolia.me.ui.TypefaceSpan;
import com.fenrolia.me.ui.adapters.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class PhotoGalleryFragment extends BaseFragment implements View.OnClickListener {

	private ViewPager	_photosPager;
	private ArrayList<String>	_photosList;
	private int					_photosListPosition;
	private String				_businessName;
	private PhotosPagerAdapter	_photosPagerAdapter;

	private View				_fragmentView;

	public PhotoGalleryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is read without a null check, so the fragment must be created with a
		// bundle holding an ArrayList of strings under EXTRA_IMAGES_LIST.
		_photosList = (ArrayList<String>) getArguments().getSerializable("EXTRA_IMAGES_LIST");
		// Bundle.getInt returns 0 when the key is absent, so the gallery then opens on the first
		// photo.
		_photosListPosition = getArguments().getInt("EXTRA_IMAGES_POSITION");
		_businessName = getArguments().getString("EXTRA_BUSINESS");
		// A missing name becomes an empty string, so onResume shows an empty title instead of the
		// text "null".
		_businessName = _businessName == null ? "" : _businessName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The layout is inflated and set up only once per fragment instance. Later calls return
		// the same view, which keeps the pager and its adapter.
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(R.layout.photo_gallery_fragment_layout, container, false);
			initViews(_fragmentView);
			initListeners();
		} else {
			// Do not inflate the layout again.
			// Recreate the same view.
			ViewGroup parent = (ViewGroup) _fragmentView.getParent();
			// A View can have only one parent, so it is detached from its old container before it
			// is returned for re-attachment.
			if (parent != null) {
				parent.removeView(_fragmentView);
			}
		}
		return _fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		setActionBar("" + _businessName, 1);
		((MainActivity) getActivity()).setNotificationBarColor(Color.BLACK);
		// This runs after setActionBar, so the black background is the last one set.
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

		// The title is rebuilt with a leading space, and the custom typeface and white color spans
		// cover the whole text. It is set last, so this styled text is the title that remains.
		SpannableString s = new SpannableString(" " + _businessName);
		s.setSpan(new TypefaceSpan(FenroliaApplication._context, "ProximaNova-Regular.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(s);
	}

	@Override
	public void handleContainerMargins() {
		addContainerMargins();
	}

	@Override
	public void onNetError(int errorType, Object param, int requestId) {
	}

	@Override
	public void onNetDataDone(Object result, int requestId) {
	}

	@Override
	public void initViews(View v) {
		_photosPager = (ViewPager) (v.findViewById(R.id.pager));
		FragmentManager fm;
		// On API levels above JELLY_BEAN_MR1 the pages go through the child fragment manager.
		// Otherwise they use the fragment manager this fragment belongs to.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
			fm = getChildFragmentManager();
		else
			fm = getFragmentManager();

		_photosPagerAdapter = new PhotosPagerAdapter(fm);
		_photosPager.setAdapter(_photosPagerAdapter);
		// The adapter is attached before jumping to the start position, because ViewPager ignores
		// setCurrentItem while it has no adapter.
		_photosPager.setCurrentItem(_photosListPosition, true);
		_photosPager.setPageTransformer(true, new GalleryPagerTransformer());
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onDestroy() {

		// Removes any callbacks and messages posted to the inherited handler with this fragment as
		// the token.
		_handler.removeCallbacksAndMessages(this);

		super.onDestroy();
	}

	/**
	 * This inner class is non-static, so getItem and getCount read the outer fragment's photo list
	 * directly.
	 */
	public class PhotosPagerAdapter extends FragmentStatePagerAdapter {

		public PhotosPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Each requested position gets a new page fragment that receives only its own photo
			// string under EXTRA_IMAGE, the key PhotoPageFragment reads.
			Fragment fragment = new PhotoPageFragment();
			Bundle args = new Bundle();
			args.putSerializable("EXTRA_IMAGE", _photosList.get(i));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// A missing list gives zero pages instead of a NullPointerException.
			if (_photosList == null) {
				return 0;
			}

			return _photosList.size();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes all menu items, so no options menu entries appear over the gallery.
		menu.clear();
	}

	@Override
	public void onClick(View v) {
	}
}
