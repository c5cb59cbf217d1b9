/*
 * Shows the users linked to one broadcast, using the BroadcastFriendResponse passed in the
 * arguments under "EXTRA_BROADCAST". getFriends requests the friends of the broadcast's chosen
 * service provider for that broadcast id. A reply with request code 1076 replaces the list with
 * the non-null users from the response, turns on the follow indication and calls setData. Tapping
 * a row opens that user's profile, but only when _friendId is 0.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AppManager;

import java.util.ArrayList;

public class BroadcastFriendsFragment extends FriendsFragment
{
	private BroadcastFriendResponse _broadcast;

	@Override
	public void onResume()
	{
		super.onResume();
		((MainActivity)getActivity()).setNotificationBarColor(Color.BLACK);
		doResume();
	}

	@Override
	protected void doResume()
	{
		setActionBar(getString(R.string.fav_by), 1, Color.BLACK);
		((MainActivity)getActivity()).setNotificationBarColor(Color.DKGRAY);

	}

	@Override
	protected void getFriends()
	{
		// The arguments must hold this entry, because its ids are read right away for the request.
		_broadcast = (BroadcastFriendResponse) getArguments().getSerializable("EXTRA_BROADCAST");
		showProgressDialog();
		AppManager.getInstance().getLiveLogic().getServiceProviderUserFriends(_handler,_broadcast.getServiceProviderIdChosen(), _broadcast.getBroadcastId());
	}

	@Override
	public void initListeners()
	{
		_friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// For any nonzero _friendId, taps are ignored.
				if(_friendId == 0)
				{
					Bundle bundle = new Bundle();
					// The tapped position is used directly as an index into _friendsList.
					bundle.putSerializable("EXTRA_USER", _friendsList.get(position));
					((BaseActivity)getActivity()).replaceFragmentContent(UserProfileFragment.class, bundle);
				}
			}
		});
	}

	@Override
	protected void setEmptyView()
	{

		if(isVisible() && _fragmentView != null && _friendsListView != null)
		{
			TextView text = (TextView)_fragmentView.findViewById(R.id.empty_view);
			text.setText("Ops, something went wrong... :(");
			_friendsListView.setEmptyView(text);
		}
	}

	@Override
	public void onNetDataDone(Object result, int requestId)
	{
		// The parent's handling runs first, and then the broadcast reply is processed.
		super.onNetDataDone(result, requestId);

		if(requestId == 1076 && result != null)
		{
			ArrayList<BroadcastFriendResponse> broadcastFriendResponses = (ArrayList<BroadcastFriendResponse>) result;
			// An empty reply returns early and keeps the previous list.
			if(broadcastFriendResponses.isEmpty())
			{
				return;
			}
			ArrayList<User> users = new ArrayList<>();
			for(BroadcastFriendResponse broadcast: broadcastFriendResponses)
			{
				User user = broadcast.getUser();
				// Responses without a user are skipped: three responses with one null user give
				// two rows.
				if(user != null)
				{
					users.add(user);
				}
			}
			if(users != null)
			{
				_friendsList = users;
				_showFollowIndication = true;
				setData();
			}
		}
	}
}
