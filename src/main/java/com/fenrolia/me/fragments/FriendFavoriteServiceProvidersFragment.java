/*
 * Shows a friend's favourite service providers in an expandable list, inheriting its list view,
 * adapter, handler and provider list from the favourites screen it extends. onCreate reads the
 * friend id and name from the arguments. doResume sets the title and asks for the list.
 * onNetDataDone builds the adapter when a reply with request id 1023 arrives while the fragment is
 * visible. Tapping a child opens that provider's profile, and on an error or an empty list an
 * empty view naming the friend is shown.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.adapters.FavoriteServiceProvidesAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendFavoriteServiceProvidersFragment extends FavoriteServiceProvidersFragment
{
    private int _friendId;
    private String _friendName;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; a missing id key yields 0, which is then requested
        // as the string "0".
        _friendId = getArguments().getInt("EXTRA_FRIEND_ID");
        _friendName = getArguments().getString("EXTRA_FRIEND_NAME");
    }

    @Override
    protected void doResume()
    {
        // The title is the friend's name, then "'s ", then the recommendations string.
        setActionBar(_friendName + "'s " + getString(R.string.recommendations), 1, Color.BLACK);
        getFriendFavorites();
    }

    private void getFriendFavorites()
    {
        // Requests while no list is held or it has not been shown yet, so later resumes reuse a
        // shown list instead of fetching again.
        if (_serviceProviders == null || _adapter == null)
        {
            showProgressDialog();
            // The int id is turned into a string by concatenation, so 42 becomes "42"; the reply
            // comes back through _handler to onNetDataDone or onNetError.
            AppManager.getInstance().getBusinessLogic().getFriendFavoriteServiceProvidesRequest(_handler, _friendId + "");
        }
    }

    @Override
    protected void setupContextMenu()
    {
        //No context menu here
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // This screen shows no options menu, so clear any inherited items
        menu.clear();
    }

    @Override
    public void initListeners()
    {
        _providersListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                Bundle bundle = new Bundle();
                // The child object is cast to Serializable to go into the bundle, so a child type
                // that does not implement it would throw ClassCastException here.
                bundle.putSerializable("EXTRA_BUSINESS", (Serializable) _adapter.getChild(groupPosition, childPosition));
                getBaseActivity().replaceFragmentContent(ServiceProviderProfileFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, bundle);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    @Override
    public void onNetDataDone(Object data, int requestId)
    {
        dismissProgressDialog();

        switch (requestId)
        {
            case 1023:
                // A null reply keeps whatever list was held before.
                if (data != null)
                {
                    _serviceProviders = (ArrayList) data;
                }

                // If the reply lands while the fragment is not visible, no adapter is built and
                // _adapter stays null, so the check in getFriendFavorites fetches again on the
                // next resume.
                if (isVisible() && _serviceProviders != null)
                {
                    _adapter = new FavoriteServiceProvidesAdapter(getActivity(), _serviceProviders, true);
                    _providersListView.setAdapter(_adapter);
                    setEmptyView(_friendName);
                }

                break;

        }
    }

    @Override
    public void onNetError(int error, Object data, int requestId)
    {
        dismissProgressDialog();
        // Even on failure the empty view is set, so the list shows the no-results text instead of
        // staying blank.
        setEmptyView(_friendName);
    }

    @Override
    protected void setEmptyView(String name)
    {
        // Skips the work when the fragment is hidden or its views are not built yet, since the
        // empty view cannot be found then.
        if (isVisible() && _fragmentView != null && _providersListView != null)
        {
            TextView tvEmpty = (TextView) _fragmentView.findViewById(R.id.empty_view);
            tvEmpty.setTypeface(AppManager.getInstance().getTypeFaceLight());
            // The friend's name fills the placeholder in the no-results string resource.
            tvEmpty.setText(String.format(getString(R.string.no_results_fav_friend), name));
            _providersListView.setEmptyView(tvEmpty);
        }
    }
}
