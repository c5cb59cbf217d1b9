/*
 * Shows android.app.Fragments as the pages of a pager, keeping two lists indexed by page position:
 * the live fragments and the saved states of pages that were removed. instantiateItem reuses a
 * live fragment, or makes one with getItem, gives it any saved state and queues an add.
 * destroyItem saves the page's state and queues a remove. finishUpdate commits everything queued
 * since the last update, and saveState and restoreState carry both lists through a Bundle.
 */
package com.fenrolia.me.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter whose pages are android.app.Fragments. A page that leaves the pager is removed
 * and only its saved state is kept; the page made again for that position gets the state back.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager _fragmentManager;
	/**
	 * Batches the adds and removes of one pager update; it is null whenever nothing is queued.
	 */
	private FragmentTransaction _curTransaction = null;

	/**
	 * Both lists are padded with nulls up to the largest position used, and null means no saved
	 * state or no live page there.
	 */
	private ArrayList<Fragment.SavedState> _savedState = new ArrayList<Fragment.SavedState>();
	private ArrayList<Fragment> _fragments = new ArrayList<Fragment>();
	private Fragment _currentPrimaryItem = null;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		_fragmentManager = fm;
	}

	/**
	 * Returns a new fragment for the page at position.
	 */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page the adapter still holds is returned as it is.
		if (_fragments.size() > position) {
			Fragment f = _fragments.get(position);
			if (f != null) {
				return f;
			}
		}

		if (_curTransaction == null) {
			_curTransaction = _fragmentManager.beginTransaction();
		}

		Fragment fragment = getItem(position);
		// A state exists only for a page that was destroyed while it was added.
		if (_savedState.size() > position) {
			Fragment.SavedState fss = _savedState.get(position);
			if (fss != null) {
				fragment.setInitialSavedState(fss);
			}
		}
		// Pads the list so set() cannot go out of range: with size 1 and position 3, nulls are
		// added at 1, 2 and 3.
		while (_fragments.size() <= position) {
			_fragments.add(null);
		}
		// Hidden until setPrimaryItem picks this page.
		fragment.setMenuVisibility(false);
		_fragments.set(position, fragment);
		_curTransaction.add(container.getId(), fragment);

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;

		if (_curTransaction == null) {
			_curTransaction = _fragmentManager.beginTransaction();
		}
		while (_savedState.size() <= position) {
			_savedState.add(null);
		}
		// A fragment that is not added has no state to save, so its page is made afresh next time.
		_savedState.set(position, fragment.isAdded() ? _fragmentManager.saveFragmentInstanceState(fragment) : null);
		// The position is already in this list, as instantiateItem padded it when it made the
		// page.
		_fragments.set(position, null);

		_curTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Only the page on screen shows its options menu.
		Fragment fragment = (Fragment) object;
		if (fragment != _currentPrimaryItem) {
			if (_currentPrimaryItem != null) {
				_currentPrimaryItem.setMenuVisibility(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
			}
			_currentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (_curTransaction != null) {
			// Commits even after the activity saved its state, then runs the queued adds and
			// removes at once instead of on a later pass of the main loop.
			_curTransaction.commitAllowingStateLoss();
			_curTransaction = null;
			_fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		Bundle state = null;
		if (_savedState.size() > 0) {
			state = new Bundle();
			Fragment.SavedState[] fss = new Fragment.SavedState[_savedState.size()];
			_savedState.toArray(fss);
			// Saved states are stored as one array under "states", and each live page under "f"
			// plus its position, for example "f2".
			state.putParcelableArray("states", fss);
		}
		for (int i = 0; i < _fragments.size(); i++) {
			Fragment f = _fragments.get(i);
			if (f != null && f.isAdded()) {
				if (state == null) {
					state = new Bundle();
				}
				_fragmentManager.putFragment(state, "f" + i, f);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state != null) {
			Bundle bundle = (Bundle) state;
			// Needed to unparcel the Fragment.SavedState entries.
			bundle.setClassLoader(loader);
			Parcelable[] fss = bundle.getParcelableArray("states");
			_savedState.clear();
			_fragments.clear();
			if (fss != null) {
				for (int i = 0; i < fss.length; i++) {
					_savedState.add((Fragment.SavedState) fss[i]);
				}
			}
			// The pages the fragment manager kept are taken back at their positions.
			for (String key : bundle.keySet()) {
				if (key.startsWith("f")) {
					// Turns the key back into a position: "f2" gives 2.
					int index = Integer.parseInt(key.substring(1));
					Fragment f = _fragmentManager.getFragment(bundle, key);
					if (f != null) {
						while (_fragments.size() <= index) {
							_fragments.add(null);
						}
						f.setMenuVisibility(false);
						_fragments.set(index, f);
					}
				}
			}
		}
	}
}
