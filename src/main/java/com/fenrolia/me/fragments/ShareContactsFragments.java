/*
 * Shows the user's favorite service providers in an animated expandable list and lets the user
 * either share with them or skip. initViews sets up the group toggle and calls getFavorites, which
 * requests the list once through _handler under a progress dialog. A reply with request id 1010
 * stores the list and builds ShareProvidesAdapter. The share button sends a discover request with
 * all loaded provider ids. A 1017 reply triggers an undiscover request with the adapter's list,
 * and a 1018 reply opens the categories screen through MainActivity. The not-now button and the
 * back key both run unDiscoverAll.
 */
package com.fenrolia.me.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.adapters.ShareProvidesAdapter;
import com.fenrolia.me.views.AnimatedExpandableListView;

import java.util.ArrayList;

public class ShareContactsFragments extends BaseFragment {

    private View _fragmentView;

    private AnimatedExpandableListView _providersListView;

    /**
     * Loaded providers. This stays null until a 1010 reply brings data, which is how getFavorites
     * and unDiscoverAll decide whether a request is still needed.
     */
    private ArrayList<ServiceProvider> _serviceProviders;

    /**
     * Built only when the list arrives while the fragment has an activity. The share button does
     * nothing while this is null.
     */
    private ShareProvidesAdapter _adapter;
    private Button _shareButton;
    private Button _notNowButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.share_contants_layout, container, false);

            initViews(_fragmentView);
            initListeners();
        } else {
            if (_fragmentView.getParent() != null) {
                ((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
            }
        }
        return _fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBar();
    }

    @Override
    public void initViews(View view) {
        _providersListView = (AnimatedExpandableListView) view.findViewById(R.id.items_list);

        _providersListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // We call collapseGroupWithAnimation(int) and
                // expandGroupWithAnimation(int) to animate group
                // expansion/collapse.
                if (_providersListView.isGroupExpanded(groupPosition)) {
                    _providersListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    _providersListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }

        });

        _shareButton = (Button) view.findViewById(R.id.share_button);
        _notNowButton = (Button) view.findViewById(R.id.not_now_button);

        getFavorites();
    }

    public void getFavorites() {
        // The first call fetches favorites under a progress dialog; a later call reuses the stored
        // adapter instead of requesting again.
        if (_serviceProviders == null) {
            showProgressDialog();
            AppManager.getInstance().getBusinessLogic().getFavoriteServiceProvidesRequest(_handler);

        } else {
            _providersListView.setAdapter(_adapter);
        }
    }

    public void setActionBar() {
        // Title plus 0 as the second argument of the base fragment's setActionBar.
        setActionBar(getString(R.string.select_busi), 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void initListeners() {
        _shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter only exists once the provider list was loaded. Each provider id is
                // turned into a string for the discover request.
                if (_adapter != null) {
                    showProgressDialog();
                    ArrayList<String> favoriteProviderIdsToRemove = new ArrayList<String>();
                    if (_serviceProviders != null) {
                        for (ServiceProvider providerItem : _serviceProviders) {
                            favoriteProviderIdsToRemove.add("" + providerItem.getServiceProviderId());
                        }
                    }
                    AppManager.getInstance().getBusinessLogic().discoverServiceProvidersRequest(_handler, favoriteProviderIdsToRemove);
                }
            }
        });
        _notNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                unDiscoverAll();
            }
        });

    }

    public void unDiscoverAll() {
        // With a loaded list, an undiscover request for all its ids is sent and navigation waits
        // for the reply. With no list there is nothing to undo, so categories open at once.
        if (_serviceProviders != null) {
            showProgressDialog();
            ArrayList<String> favoriteProviderIdsToRemove = new ArrayList<String>();
            for (ServiceProvider providerItem : _serviceProviders) {
                favoriteProviderIdsToRemove.add("" + providerItem.getServiceProviderId());
            }
            AppManager.getInstance().getBusinessLogic().undiscoverServiceProvidersRequest(_handler, favoriteProviderIdsToRemove);
        } else {
            ((MainActivity) getBaseActivity()).openCategoriesFragment();
        }
    }

    @Override
    public void onNetDataDone(Object data, int requestId) {
        // The progress dialog is dismissed for every reply, whichever request it answers.
        dismissProgressDialog();
        if (requestId == 1010) {
            if (data != null) {
                // A null reply keeps any list loaded before. The unchecked cast requires the 1010
                // data to be an ArrayList of ServiceProvider.
                _serviceProviders = (ArrayList<ServiceProvider>) data;
            }
            // The adapter is built while the fragment is attached, visible or not, so a reply that
            // arrives while hidden still fills the list.
            if (getActivity() != null) {
                if (_serviceProviders != null) {
                    _adapter = new ShareProvidesAdapter(getActivity(), _serviceProviders);
                    _providersListView.setAdapter(_adapter);
                    setEmptyView();
                }
            }
        } else if (requestId == 1018) {
            ((MainActivity) getBaseActivity()).openCategoriesFragment();
        } else if (requestId == 1017) {
            // Needs _adapter to exist; the share button sends its request only once it does.
            AppManager.getInstance().getBusinessLogic().undiscoverServiceProvidersRequest(_handler, _adapter.getList());
        }
    }

    protected void setEmptyView() {
        // The empty view is attached only while the fragment is visible and its view exists. The
        // list then shows the empty_view text when the adapter has no items.
        if (isVisible() && _fragmentView != null) {
            if ((_providersListView != null)) {
                TextView emptyTextView = (TextView) _fragmentView.findViewById(R.id.empty_view);
                _providersListView.setEmptyView(emptyTextView);
            }
        }
    }

    @Override
    public void onNetError(int errorCode, Object data, int requestId) {
        // On an error only the dialog closes; the screen stays and nothing is retried.
        dismissProgressDialog();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back key, so leaving the screen goes through unDiscoverAll
        // instead.
        unDiscoverAll();
        return true;
    }

    @Override
    public void handleContainerMargins() {
        // Adds the base fragment's container margins around this screen.
        addContainerMargins();

    }

}
