/*
 * Base for screens that show a list of categories, where tapping an entry either opens the next
 * level or goes to a service-provider action. The view is inflated once and kept across view
 * recreations. On the first pass, initViews calls getCategories, which asks the server through the
 * subclass's getServerData when nothing is loaded yet. onNetDataDone stores the result for the
 * subclass's request code and builds the adapter only while visible. If the fragment was hidden at
 * that time, the next onCreateView builds it from the stored list. Subclasses supply the layout,
 * request code, server call, adapter and click handlers.
 */
package com.fenrolia.me.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.CategorySecondLevel;
import com.fenrolia.me.communication.network.items.server.IHasNextLevelCategory;

import java.util.ArrayList;

public abstract class BaseCategoriesFragment<T extends IHasNextLevelCategory> extends BaseFragment
{
	protected View                   _fragmentView;
	protected ListView               _listView;
	/**
	 * This stays null until a matching server reply arrives; a null reply leaves it unchanged.
	 */
	protected ArrayList<T>   _categories;
	protected ArrayAdapter<T> _adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// If we already have a view, remove it but keep it in the persistent field _fragmentView.
		if (_fragmentView == null)
		{
			_fragmentView = inflater.inflate(getLayoutResourceID(), container, false);
			initViews(_fragmentView);
			initListeners();
		}
		else
		{
			if (_fragmentView.getParent() != null)
				((ViewGroup)_fragmentView.getParent()).removeView(_fragmentView);
			// A list that arrived while hidden gets its adapter on return.
			if (_adapter == null && _categories != null)
				createAdapter();
		}

		return _fragmentView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getActivity().invalidateOptionsMenu();
		setActionBar();
	}

	protected abstract void setActionBar();

	protected abstract int getLayoutResourceID();

	public void getCategories()
	{
		if (_categories == null)
		{
			getServerData();
		}
		else
		{
			// With categories already loaded, the existing adapter is reattached and nothing is
			// fetched again.
			_listView.setAdapter(_adapter);
		}
	}

	@Override
	public void initViews(View fragmentView)
	{
		_listView = (ListView) fragmentView.findViewById(R.id.items_list);
		getCategories();
	}

	@Override
	public void initListeners()
	{
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				T cat =(T) adapterView.getItemAtPosition(position);
				// A second-level category whose sort value is exactly -1 ignores taps; a null sort
				// value still goes through.
				if(cat instanceof CategorySecondLevel && ((CategorySecondLevel)cat).getCategorySecondLevelSort() != null && ((CategorySecondLevel)cat).getCategorySecondLevelSort() == -1)
				{
					return;
				}
				if(cat.hasNextLevel())
				{
					// Both handlers run only while the fragment is visible, so taps during a
					// transition are dropped.
					if(isVisible()) {
						handleNextCategoryClick(cat, position, view);
					}
				}
				else {
					if(isVisible()) {
						handleServiceProviderClick(cat);
					}
				}
			}
		});
	}
	protected abstract void handleNextCategoryClick(T category, int position, View view);
	protected abstract void handleServiceProviderClick(T category);

	@Override
	public void onNetDataDone(Object result, int requestId)
	{
		// The progress dialog is dismissed for every reply, including replies to other requests.
		dismissProgressDialog();
		if (requestId == getNetRequestCode())
		{
			// Only a reply for this subclass's request code updates the list.
			if(result != null)
				_categories = (ArrayList<T>) result;
			if(isVisible())
				createAdapter();
		}
	}

	protected abstract void createAdapter();

	protected abstract int getNetRequestCode();

	protected abstract void getServerData();

	@Override
	public void onNetError(int errorCode, Object errorResult, int requestCode)
	{
		// Errors only close the progress dialog; the list and adapter stay as they were.
		dismissProgressDialog();
	}
}
