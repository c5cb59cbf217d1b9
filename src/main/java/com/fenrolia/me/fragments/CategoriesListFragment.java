/*
 * Lists the second-level categories under one first-level category and sends a tap on to the next
 * screen. onCreate reads the parent category id and title from the fragment arguments.
 * getServerData shows a progress dialog and asks the business logic for the second-level list
 * through the shared _handler, and createAdapter binds _categories to the list. The two click
 * hooks build argument bundles with the keys that CategoriesSecondListFragment and
 * SearchServiceProvidersFragment read, so key names must stay the same across these screens.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.CategorySecondLevel;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.adapters.CategoriesSecondListAdapter;

public class CategoriesListFragment extends BaseCategoriesFragment<CategorySecondLevel> {
	
	private int _categoryId;
	protected int _visible = -1;
	private String _title;
	
	/**
	 * OnCreate.
	 * @param savedInstanceState
	 */
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must supply arguments. A missing id key reads as 0 and a missing name key
		// reads as null.
		_categoryId = getArguments().getInt("EXTRA_CATEGORY_ID");
		_title = getArguments().getString("EXTRA_CATEGORY_NAME");
	}
	
	public void initViews(final View rootView) {
		super.initViews(rootView);
		_listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	public void onResume() {
		super.onResume();
		setActionBar();
	}
	
	/**
	 * OnDestroy.
	 */
	public void onDestroy() {
		// Clears pending handler callbacks and messages tokened with this fragment before the
		// superclass teardown runs.
		_handler.removeCallbacksAndMessages(this);
		super.onDestroy();
	}
	
	public void setActionBar() {
		this.setActionBar(_title, 1, Color.BLACK);
	}
	
	protected void getServerData()
	{
		this.showProgressDialog();
		AppManager.getInstance().getBusinessLogic().getSecondLevelCategoriesRequest(_handler, _categoryId);
	}
	
	protected int getNetRequestCode()
	{
		// This fixed request code differs from the 1007 used by the third-level screen.
		return 1006;
	}
	
	protected int getLayoutResourceID()
	{
		return (R.layout.sub_categories_list_layout);
	}
	
	protected void createAdapter()
	{
		_adapter = new CategoriesSecondListAdapter(getActivity(), _categories, this);
		_listView.setAdapter(_adapter);
	}
	
	protected void handleNextCategoryClick(CategorySecondLevel second, int position, final View view)
	{
		Bundle args = new Bundle();
		// Passes on the first-level id and title so the next screen can hand them to the provider
		// search.
		args.putInt("EXTRA_CATEGORY_ID", _categoryId);
		args.putInt("EXTRA_CAT_ID_2", second.getCategorySecondLevelId());
		args.putString("EXTRA_CATEGORY_NAME", second.getCategorySecondLevelName());
		args.putString("EXTRA_CATEGORY_NAME_FIRST", _title);
		getBaseActivity().replaceFragmentContent(CategoriesSecondListFragment.class, args);
	}
	
	protected void handleServiceProviderClick(CategorySecondLevel second)
	{
		Bundle args = new Bundle();
		args.putInt("EXTRA_CATEGORY_ID", _categoryId);
		args.putInt("EXTRA_CAT_ID_2", second.getCategorySecondLevelId());
		args.putString("EXTRA_CATEGORY_NAME", second.getCategorySecondLevelName());
		args.putString("EXTRA_CATEGORY_NAME_FIRST", _title);
		// The private flag is true exactly when the category has no verbal description.
		args.putBoolean("EXTRA_CATEGORY_PRIVATE", second.getCategorySecondLevelVerbalDescription() != null ? false : true);
		getBaseActivity().replaceFragmentContent(SearchServiceProvidersFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, args);
	}
	
	public void initListeners()
	{
		super.initListeners();
	}
	
	public void handleContainerMargins() {
		addContainerMargins();
	}
	
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		menu.clear();
	}
}
