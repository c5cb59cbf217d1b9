/*
 * Lists either the followers or the followed users of the current user or of a friend, as chosen
 * by the arguments. The view is inflated once and cached, and inflating it also starts the
 * request. The reply reaches onNetDataDone, which stores the list, builds the adapter and sets the
 * empty view. Tapping a row opens that user's profile unless it is the logged-in user.
 * sendFollowRequest builds a one-entry follow or unfollow request, and this fragment is handed to
 * the adapter.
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
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.FriendsListAdapter;

import java.util.ArrayList;

public class FriendsFragment extends BaseFragment
{
    /**
     * Kept across view re-creation, so the list and its adapter survive returning to this screen
     * without a new fetch.
     */
    protected View _fragmentView;

    protected ArrayList<User> _friendsList;
    /**
     * 0 means the logged-in user; both getTitle and getFriends branch on this.
     */
    protected int _friendId;
    /**
     * Passed to each new adapter in setData.
     */
    protected boolean _showFollowIndication = true;
    protected String _friendName;
    protected boolean _followers;
    protected ListView _friendsListView;
    protected FriendsListAdapter _friendsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _friendId = getArguments().getInt("EXTRA_FRIEND_ID");
        _friendName = getArguments().getString("EXTRA_FRIEND_NAME");
        _followers = getArguments().getBoolean("EXTRA_FOLLOWERS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated, and the request started, only on the first call; later calls
        // reuse the cached view.
        if (_fragmentView == null)
        {
            _fragmentView = inflater.inflate(R.layout.friends_list_layout, container, false);
            initViews(_fragmentView);
            initListeners();
        }
        else
        {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned; adding it while still attached would throw
            // IllegalStateException.
            if (_fragmentView.getParent() != null)
                ((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
        }
        return _fragmentView;

    }

    @Override
    public void onResume()
    {
        super.onResume();
        doResume();
    }

    protected void doResume()
    {
        setActionBar(getTitle(), 1, Color.BLACK);
        // Sets the search layout height to 280 converted by getPxValue minus 1.1 times the action
        // bar height. For example, 840 - 168 * 1.1 = 655.2, which the int cast truncates to 655.
        UiUtils.setSearchLayoutHeight((int) (UiUtils.getPxValue(280) - (getAbHeight() * 1.1)));
        ((MainActivity) getActivity()).setNotificationBarColor(Color.GRAY);
    }

    private String getTitle()
    {
        String title;

        // A non-zero id puts the friend's name in the title; otherwise first-person titles are
        // used.
        if (_friendId != 0)
        {
            title = _followers ? _friendName + "'s Followers" : "Who " + _friendName + "'s Following";
        }
        else
        {
            title = _followers ? "My  Followers" : "Who I'm Following";
        }

        return title;

    }

    @Override
    public void initViews(View view)
    {
        _friendsListView = (ListView) view.findViewById(R.id.friends_list);
        getFriends();
    }

    protected void getFriends()
    {
        showProgressDialog();

        // The logged-in user's lists come from the business logic. A friend's lists come from the
        // registration logic, with the id sent as a string.
        if (_friendId == 0)
        {
            if (_followers)
            {
                AppManager.getInstance().getBusinessLogic().getUserFollowers(_handler);
            }
            else
            {
                AppManager.getInstance().getBusinessLogic().getUserFollowing(_handler);
            }

        }
        else
        {
            if (_followers)
            {
                AppManager.getInstance().getRegistrationLogic().getUserFriendFollowers(_handler, _friendId + "");
            }
            else
            {
                AppManager.getInstance().getRegistrationLogic().getUserFriendFollowing(_handler, _friendId + "");
            }
        }
    }

    @Override
    public void initListeners()
    {
        _friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id)
            {
                // The row index is used directly into _friendsList, which is the list the adapter
                // was built from.
                User frient = _friendsList.get(i);
                //Show a snackBar when clicking on the own user
                if (AppManager.getInstance().getUserDetails().getUserId().equals(frient.getUserId()))
                {
                    // The tapped user's id equals the logged-in user's id, so only a message is
                    // shown and no profile is opened.
                    UiUtils.showStyledSnackBar("Hi there! It's you! You can access your profile from the navigation menu", view);
                }
                else
                {
                    Bundle bundle = new Bundle();
                    // The whole User is handed to the profile screen through the bundle.
                    bundle.putSerializable("EXTRA_USER", frient);
                    ((BaseActivity) getActivity()).replaceFragmentContent(UserProfileFragment.class, bundle);
                }
            }
        });
    }

    protected void setData()
    {
        // A null list leaves the current adapter in place.
        if (_friendsList != null)
        {
            // A new adapter is built on every successful reply rather than updating the old one.
            _friendsAdapter = new FriendsListAdapter(getActivity(), _friendsList, this);
            _friendsAdapter.setShowFollowIndication(_showFollowIndication);
            _friendsListView.setAdapter(_friendsAdapter);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // This screen shows no options menu, so clear any inherited items
        menu.clear();
    }

    @Override
    public void onNetDataDone(Object data, int requestId)
    {
        dismissProgressDialog();
        switch (requestId)
        {
            // All six request ids return a user list and are handled the same way.
            case 1055:
            case 1024:
            case 1056:
            case 1040:
            case 1058:
            case 1059:
                // Unchecked cast; the reply must be a list of User or later reads of its elements
                // fail.
                ArrayList<User> list = (ArrayList<User>) data;
                if (list != null)
                {
                    _friendsList = list;
                    setData();
                }
                // Runs even when the list is null, so a failed or empty reply shows the
                // no-followers or no-following text.
                setEmptyView();
                break;

        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    protected void setEmptyView()
    {
        // Only works while visible and after the views exist; otherwise no empty view is attached.
        if (isVisible() && _fragmentView != null && _friendsListView != null)
        {
            TextView tvEmpty = (TextView) _fragmentView.findViewById(R.id.empty_view);

            if (_followers)
            {
                // The text depends on which list is shown, not on whose list it is.
                tvEmpty.setText(getString(R.string.no_followers));
            }
            else
            {
                tvEmpty.setText(getString(R.string.no_following));
            }

            _friendsListView.setEmptyView(tvEmpty);
        }
    }

    @Override
    public void onNetError(int error, Object data, int requestId)
    {
        dismissProgressDialog();
        // Errors leave any earlier list and only set the empty text.
        setEmptyView();
    }

    /**
     * Builds a single-entry list whose User carries the logged-in user's id and the target's id.
     * With follow false it sends an unfollow request. With follow true it sends a follow request
     * unless the target is pending, in which case it only shows a message and sends nothing. The
     * confirmation snackbar is shown as soon as the request is sent, before any reply.
     */
    public void sendFollowRequest(boolean follow, User user)
    {
        ArrayList<User> list = new ArrayList<>();
        User toInsert = new User();
        toInsert.setUserId(AppManager.getInstance().getUserDetails().getUserId());
        toInsert.setUserIdFriend(user.getUserId());
        list.add(toInsert);

        if (follow == false)
        {
            // The following flag on the request entry tells the server which state to set.
            toInsert.setUserFriendsFollowingEnabled(false);
            AppManager.getInstance().getBusinessLogic().unfollowUser(_handler, list);
            UiUtils.showStyledSnackBar("You stopped following " + user.getUserFirstName(), _fragmentView);
        }
        else
        {
            if (user.isPending())
            {
                UiUtils.showStyledSnackBar(getString(R.string.follow_pending), _fragmentView);
            }
            else if (follow)
            {
                toInsert.setUserFriendsFollowingEnabled(true);
                AppManager.getInstance().getBusinessLogic().followUser(_handler, list);
                UiUtils.showStyledSnackBar("You are now following " + user.getUserFirstName(), _fragmentView);
            }
        }
    }

    @Override
    public void handleContainerMargins()
    {
        // This screen keeps the container margins.
        addContainerMargins();
    }
}
