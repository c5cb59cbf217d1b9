/*
 * Lists the third-level categories under a chosen second-level category and opens the provider
 * search for the one tapped. onCreate reads both parent ids and the display name from the
 * arguments that CategoriesListFragment builds. getServerData requests the list with the
 * second-level id before the first-level id. A provider tap passes all three ids, both names and a
 * private flag to SearchServiceProvidersFragment.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.CategoryThirdLevel;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.adapters.CategoriesThirdListAdapter;

public class CategoriesSecondListFragment extends BaseCategoriesFragment<CategoryThirdLevel> {
	
	private int _firstLevelCategoryId;
	private int _secondLevelCategoryId;
	private String _catName;
	
	/**
	 * OnCreate.
	 * @param savedInstanceState
	 */
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_firstLevelCategoryId = getArguments().getInt("EXTRA_CATEGORY_ID");
		_secondLevelCategoryId = getArguments().getInt("EXTRA_CAT_ID_2");
		_catName = getArguments().getString("EXTRA_CATEGORY_NAME");
	}
	
	public void setActionBar() {
		this.setActionBar(_catName, 1, Color.BLACK);
	}
	
	protected void getServerData()
	{
		this.showProgressDialog();
		AppManager.getInstance().getBusinessLogic().getThirdLevelCategoriesRequest(_handler, _secondLevelCategoryId, _firstLevelCategoryId);
	}
	
	protected void createAdapter()
	{
		_adapter = new CategoriesThirdListAdapter(getActivity(), _categories, this);
		_listView.setAdapter(_adapter);
	}
	
	protected int getNetRequestCode()
	{
		// This request code differs from the 1006 of the second-level screen.
		return 1007;
	}
	
	protected int getLayoutResourceID()
	{
		return (R.layout.categories_list_layout);
	}
	
	protected void handleNextCategoryClick(CategoryThirdLevel second, int position, final View view)
	{
	}
	
	protected void handleServiceProviderClick(CategoryThirdLevel second)
	{
		Bundle args = new Bundle();
		args.putInt("EXTRA_CATEGORY_ID", _firstLevelCategoryId);
		args.putInt("EXTRA_CAT_ID_2", _secondLevelCategoryId);
		args.putInt("EXTRA_CAT_ID_3", second.getCategoryThirdLevelId());
		// The first-level name is read straight from this fragment's own arguments, where
		// CategoriesListFragment stored it; no field holds it.
		args.putString("EXTRA_CATEGORY_NAME_FIRST", getArguments().getString("EXTRA_CATEGORY_NAME_FIRST"));
		args.putString("EXTRA_CATEGORY_NAME", second.getCategoryThirdLevelName());
		// True only when the third-level category has no verbal description.
		args.putBoolean("EXTRA_CATEGORY_PRIVATE", second.getCategoryThirdLevelVerbalDescription() != null ? false : true);
		getBaseActivity().replaceFragmentContent(SearchServiceProvidersFragment.class, args);
	}
	
	public void handleContainerMargins() {
		addContainerMargins();
	}
}
