/*
 * Shows the user's followers as a selectable list and returns the chosen ones to a registered
 * IOnFriendsSelected listener. initViews shows a progress dialog and requests the followers
 * through _handler. For the listed request codes, onNetDataDone closes the dialog and rebuilds the
 * adapter from the server list; when that list is null, it uses any list given earlier through
 * setFriends. The continue button reads the adapter's selection map, filters the full list by it,
 * notifies the listener and goes back.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.adapters.SelectFriendsListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseAskFriendsFragment extends BaseFragment implements View.OnClickListener {
	
	public interface IOnFriendsSelected {
		public void friendsSelected(final ArrayList<User> selectedFriends);
	}

	private View _fragmentView;
	private Button _continueButton;
	private ListView _friendsList;
	private List<User> _fullFriendsList;
	private SelectFriendsListAdapter _friendsAdapter;
	private IOnFriendsSelected _friendsSelectedListener;
	/**
	 * Maps each user id to its selected state. It is copied from the adapter when continue is
	 * pressed.
	 */
	private Map<Integer, Boolean> _selectedFriendsMap;

	/**
	 * OnCreate.
	 * 
	 * @param savedInstanceState
	 */
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * OnCreateView.
	 */
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated and wired once. Later calls reuse it and detach it from its old
		// parent, because Android will not add a view that already has one.
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(R.layout.choose_ask_friends_fragment_layout, container, false);
			
			initViews(_fragmentView);
			initListeners();
		} else {
			if (_fragmentView.getParent() != null) {
				((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
			}
		}
		return _fragmentView;
	}

	public void onResume() {
		super.onResume();
		this.setActionBar(getString(R.string.ask_select_friends), 1, Color.BLACK);
	}

	/**
	 * OnDestroy.
	 */
	public void onDestroy() {
		_handler.removeCallbacksAndMessages(this);
		super.onDestroy();
	}

	public void initViews(final View rootView) {
		_friendsList = (ListView) rootView.findViewById(R.id.friends_list);
		_continueButton = (Button) rootView.findViewById(R.id.continue_button);
		_continueButton.setTypeface(AppManager.getInstance().getTypeFaceBold());

		_friendsList.scheduleLayoutAnimation();
		showProgressDialog();
		// The follower request starts as soon as the views exist, so setFriends only acts as a
		// fallback when the reply carries no list or fails.
		AppManager.getInstance().getBusinessLogic().getUserFollowers(_handler);
	}

	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		menu.clear();
	}

	public void initListeners() {
		_continueButton.setOnClickListener(this);
		_friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			}
		});
	}

	public void onClick(final View v) {
		if (v.equals(_continueButton)) {
			if (_friendsSelectedListener != null && _friendsAdapter != null && getActivity() != null) {
				this._selectedFriendsMap = _friendsAdapter.getMap();
				if (this._selectedFriendsMap != null && this._fullFriendsList != null) {
					ArrayList<User> selectedFriends = new ArrayList<User>();
					for (User user : this._fullFriendsList) {
						// A user counts as selected when its id is missing from the map or is
						// mapped to true. With users 5, 7 and 9 and map {7=false}, users 5 and 9
						// are returned.
						if (!_selectedFriendsMap.containsKey(user.getUserId()) || _selectedFriendsMap.get(user.getUserId())) {
							selectedFriends.add(user);
						}
					}
					_friendsSelectedListener.friendsSelected(selectedFriends);
				}
			}
			// Back is pressed after continue whether or not a listener was notified.
			getActivity().onBackPressed();
		}
	}
	
	@Override
	public void onNetDataDone(Object data, int requestType) {
		// The dialog is dismissed for every reply, including request codes this screen does not
		// handle.
		dismissProgressDialog();
		if (requestType == 1055
				|| requestType == 1024 || requestType == 1056
				|| requestType == 1040 || requestType == 1058
				|| requestType == 1059) {

			@SuppressWarnings("unchecked")
			List<User> friendsFromServer = (ArrayList<User>) data;
			if (friendsFromServer != null) {
				// A server list replaces any list set earlier through setFriends.
				_fullFriendsList = friendsFromServer;
				
				_friendsAdapter = new SelectFriendsListAdapter(getActivity(), _fullFriendsList);
				_friendsList.setAdapter(_friendsAdapter);
			} else {
				if (_fullFriendsList != null) {
					_friendsAdapter = new SelectFriendsListAdapter(getActivity(), _fullFriendsList);
					_friendsList.setAdapter(_friendsAdapter);
				}
			}
		}
	}
	
	@Override
	public void onNetError(int errorCode, Object data, int requestType) {
		dismissProgressDialog();
		// On error the list falls back to friends set through setFriends. If none were set, no
		// adapter is bound and the list stays as it was.
		if (_fullFriendsList != null) {
			_friendsAdapter = new SelectFriendsListAdapter(getActivity(), _fullFriendsList);
			_friendsList.setAdapter(_friendsAdapter);
		}
	}
	
	public void onPause() {
		_handler.removeCallbacksAndMessages(this);
		this.dismissKeyboard();
		super.onPause();
	}
	
	protected void setEmptyView(){
		// Acts only while the fragment is visible and after the views exist, since it looks up
		// empty_view in the inflated layout.
		if(isVisible() && _fragmentView!=null && _friendsList!=null) {
			TextView tvEmpty = (TextView) _fragmentView.findViewById(R.id.empty_view);
			tvEmpty.setTypeface(AppManager.getInstance().getTypeFaceLight());
			_friendsList.setEmptyView(tvEmpty);
		}
	}
	
	public void setFriends(final List<User> friends) {
		this._fullFriendsList = friends;
	}
	
	public void setOnFriendsSelectedListener(final IOnFriendsSelected listener) {
		this._friendsSelectedListener = listener;
	}

	public void handleContainerMargins() {
		addContainerMargins();
	}
}
