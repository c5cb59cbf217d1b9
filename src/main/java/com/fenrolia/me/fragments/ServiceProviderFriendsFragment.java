/*
 * Reuses the FriendsFragment list screen to show friends linked to one service provider.
 * getFriends fetches the whole list in one request, using the provider id and a count taken from
 * the arguments. A row opens that user's profile only while _friendId is 0. When the list is
 * empty, the empty view names the provider given in "EXTRA_PROVIDER".
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.logic.AppManager;

/**
 * Implements a fragment, that shows the friends who favorite a service provider
 * 
 */

public class ServiceProviderFriendsFragment extends FriendsFragment
{

	@Override
	public void onResume()
	{
		super.onResume();
		doResume();
	}

	@Override
	protected void doResume()
	{
		setActionBar(getString(R.string.fav_by), 1, Color.BLACK);
	}

	/**
	 * Get the friends who favorite the service provider
	 */
	@Override
	protected void getFriends()
	{

		int providerId = getArguments().getInt("EXTRA_BUSINESS_ID");
		// Offset 0 and a count taken from the argument, so all friends come in one request; a
		// missing key gives 0.
		int size = getArguments().getInt("EXTRA_SIZE");

		showProgressDialog();
		// The provider id is sent as a string.
		AppManager.getInstance().getRegistrationLogic().getServiceProviderUserFriends(_handler, providerId + "", 0, size);

	}

	@Override
	public void initListeners()
	{
		_friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tapped position indexes _friendsList directly, and that entry is passed as
				// "EXTRA_USER".
				if (_friendId == 0)
				{
					Bundle args2 = new Bundle();
					args2.putSerializable("EXTRA_USER", _friendsList.get(position));
					((BaseActivity) getActivity()).replaceFragmentContent(UserProfileFragment.class, args2);
				}
			}
		});
	}

	/**
	 * Set the empty view for the friends list
	 */
	@Override
	protected void setEmptyView()
	{
		if (!isVisible() || _fragmentView == null || _friendsListView == null)
		{
			return;
		}

		TextView emptyView = (TextView) _fragmentView.findViewById(R.id.empty_view);
		String name = getArguments().getString("EXTRA_PROVIDER");
		// The message names the provider from the "EXTRA_PROVIDER" argument.
		emptyView.setText("None of your friends favorite " + name + ".");
		_friendsListView.setEmptyView(emptyView);

	}

}
