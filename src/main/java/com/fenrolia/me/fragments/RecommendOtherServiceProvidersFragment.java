/*
 * Lists service providers a user can recommend in reply to a broadcast, opened either from a
 * single broadcast (a Broadcast argument) or from a notification. It first loads recommended
 * providers by category around the broadcast's location and radius. Typing in the summary field
 * switches to a live search, sent half a second after the last keystroke. getMoreProviders pages
 * whichever of the two is active, using the location, radius and query those paths saved. Clicking
 * a provider records the suggestion on the notification argument, sends a recommendation when
 * there is no broadcast, and then leaves the screen.
 */
package com.fenrolia.me.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.BroadcastNotification;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.items.SerializableTriplet;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.ServiceProvidesAdapter;

import java.util.ArrayList;

public class RecommendOtherServiceProvidersFragment extends ServiceProvidersFragment{

    private EditText _mySummaryText;
    private Broadcast _broadcast;
    private Location _location;
    private Double _radius;
    private ArrayList<SerializableTriplet<Integer, Integer, Integer>> _categories;
    private String _currentSearchQuery;
    /**
     * True while the list shows recommended-by-category results, false once a live search has run;
     * getMoreProviders uses it to choose which request to page.
     */
    private boolean _showingFavorites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in _fragmentView, so views and listeners are set up only on
        // the first call.
        View view = _fragmentView;

        if (view == null) {
            view = inflater.inflate(R.layout.recommend_other_layout, container, false);
            _fragmentView = view;
            initViews(view);
            initListeners();
        } else {
            // if the view is already initialized, remove it from its previous parent
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        return view;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        _mySummaryText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String myValue = "";
                // Non-empty text starts a delayed search; clearing the field cancels any pending
                // search, forgets the query and reloads the category recommendations.
                if(s.toString()!=null && !s.toString().isEmpty()){
                    myValue = s.toString();
                    onQueryTextChange(myValue,false);
                }
                else{
                    // Uses the same token that onQueryTextChange posts its delayed search with, so
                    // a search still waiting is dropped.
                    _handler.removeCallbacksAndMessages(RecommendOtherServiceProvidersFragment.this);
                    _currentSearchQuery = null;
                    getInitialProviders();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a MainActivity for this cast to succeed.
        setActionBar(getString(R.string.received_broadcast), 1, Color.BLACK);
        ((MainActivity) getActivity()).setNotificationBarColor(Color.DKGRAY);
    }

    @Override
    public void initViews(View view) {
        _broadcast = (Broadcast) getArguments().getSerializable("EXTRA_BROADCAST");
        super.initViews(view);
        _mySummaryText = (EditText) view.findViewById(R.id.my_summary);
        _mySummaryText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        initCategories();
    }

    @Override
    protected void getInitialProviders() {

        // Resets to category mode and the defaults of a 20 radius and an empty location before
        // reading the broadcast.
        _showingFavorites = true;
        _location = new Location("");
        _radius = 20d;
        if(_broadcast!=null) {
            // Only the latitude is tested: if it is null or 0 the device's last known location is
            // used for both coordinates instead.
            if(_broadcast.getBroadcastLatitude()!=null && _broadcast.getBroadcastLatitude()!=0d) {
                _location.setLatitude(_broadcast.getBroadcastLatitude());
                _location.setLongitude(_broadcast.getBroadcastLongitude());
            } else {
                _location = AppManager.getInstance().getLocationManager().getLastKnownLocation();
            }
            _radius = _broadcast.getBroadcastRadius();
            // A missing or zero radius falls back to 20, e.g. a broadcast radius of 0 becomes 20
            // while 5 stays 5.
            _radius = (_radius != null && _radius != 0) ? _radius : 20d;
        } else {
            _location = AppManager.getInstance().getLocationManager().getLastKnownLocation();
        }
        // Requests the first page of 20 results, starting at offset 0.
        AppManager.getInstance().getBusinessLogic().getRecommendedServiceProvideByCatIdRequest(_handler, _categoriesIds,
                0, 20, _location, _radius);
    }

    @Override
    public boolean onBackPressed() {
        // Only a screen opened from a broadcast handles back itself; otherwise false lets the
        // default back handling run.
        if(_broadcast != null)
        {
            BaseActivity baseActivity = getBaseActivity();

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            try
            {
                // clear also the back stack
                getFragmentManager().popBackStackImmediate();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // remove this fragment
            if(this != null)
            {
                ft.remove(this);
            }

            ft.commitAllowingStateLoss();

            ft = getFragmentManager().beginTransaction();

            // With nothing left on the back stack, back is treated as handled after removing only
            // this fragment.
            if( baseActivity.getTopBackstackFragment() == null )
            {
                return true;
            }

            // The top fragment is looked up by its class's simple name, which has to match the tag
            // it was added with, before the second pop, so the screen below is dismissed as well.
            Fragment fragment = baseActivity.getFragmentManager().findFragmentByTag(baseActivity.getTopBackstackFragment().getClass().getSimpleName());

            try
            {
                // pop the fragment below as well
                baseActivity.getFragmentManager().popBackStackImmediate();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // remove the top back stack fragment
            if( fragment != null )
            {
                ft.remove(fragment);
            }

            ft.commitAllowingStateLoss();

            return true;
        }

        return false;
    }

    @Override
    protected void getMoreProviders() {
        // Both branches request the next 20 rows, starting at the list size minus the adapter's
        // extra item count; e.g. 23 entries with 3 extra items gives offset 20.
        if( _showingFavorites ) {
            AppManager.getInstance().getBusinessLogic()
                    .getRecommendedServiceProvideByCatIdRequest(_handler, _categoriesIds, _serviceProviders.size() - _adapter.getExtraItemsCount(),
                            20, _location, _radius);
        } else {
            AppManager.getInstance().getBusinessLogic().getLiveServiceProvideBySearchTem(_handler, _currentSearchQuery,
                    _serviceProviders.size() - _adapter.getExtraItemsCount(), 20, _sortByDistance,
                    _location.getLatitude(), _location.getLongitude(), _radius, _categories);
        }
    }

    @Override
    protected void createAdapter() {

        _adapter = new ServiceProvidesAdapter(getActivity(), _serviceProviders);
    }

    @Override
    protected void refreshAdapter() {
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void doClick(int position, AdapterView<?> adapterView) {
        // Ignores clicks outside the list or on an empty slot.
        if (_serviceProviders == null
                || _serviceProviders.size() <= position
                || _serviceProviders.get(position) == null) {
            return;
        }

        // get the clicked provider
        Object object = null;
        // Only rows whose result type is the ServiceProvider simple name are treated as a
        // provider.
        if (_serviceProviders.get(position).searchResultType.equals(ServiceProvider.class.getSimpleName())) {
            object = _serviceProviders.get(position).searchResultResult;
        }

        if (object != null && object instanceof ServiceProvider) {

            int broadcastId;
            // The broadcast id comes from the Broadcast argument when present, otherwise from the
            // notification's int argument.
            if (_broadcast != null) {
                broadcastId = _broadcast.getBroadcastId();
            } else {
                broadcastId = getArguments().getInt("EXTRA_NOTIFICATION_RECOMMEND_BC_ID");
            }

            // The recommendation is sent, and the toast shown, only when the screen was opened
            // without a broadcast.
            if(_broadcast == null) {
                AppManager.getInstance().getLiveLogic().sendRecommendation(_handler, broadcastId,
                        ((ServiceProvider) object).getServiceProviderId(), AppManager.getInstance().getUserDetails().getUserId(),
                        null);
                Toast.makeText(getActivity(), "Recommendation Sent", Toast.LENGTH_SHORT).show();
            }

            BroadcastNotification notification = (BroadcastNotification) getArguments().getSerializable("EXTRA_NOTIFICATION");
            int notificationId;
            if (notification != null) {
                notificationId = notification.getNotificationId();
                // Creates the friend-response holder when missing so the chosen provider can be
                // stored on the notification argument.
                if (notification.getUserFriendBroadcasts() == null) {
                    notification.setUserFriendBroadcasts(new BroadcastFriendResponse());
                }
                notification.getUserFriendBroadcasts().setServiceProviderSuggested((ServiceProvider) object);

            } else {
                notificationId = getArguments().getInt("EXTRA_NOTIFICATION_ID");
            }
        }

        // This navigation runs for any click that passes the range check, even when the row is not
        // a provider.
        if (getActivity() != null) {
            if (_broadcast == null) { //from notification bar
                getActivity().onBackPressed();
            } else { //from single broadcast
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                try {
                    // clear also the back stack
                    getFragmentManager().popBackStackImmediate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // remove this fragment
                if (this != null) {
                    ft.remove(this);
                }

                ft.commitAllowingStateLoss();
            }
        }

    }

    @Override
    protected void setEmptyView(){
        // Skipped unless the fragment is visible and both the root view and list exist.
        if( isVisible() && _fragmentView != null && _providersListView != null )
        {
            TextView emptyView = (TextView) _fragmentView.findViewById(R.id.empty_view);
            emptyView.setTypeface(AppManager.getInstance().getTypeFaceLight());
            emptyView.setText(UiUtils.paintAndBoldText("Sorry, you don't have any recommendations in this category", Consts.FENROLIA_ORANGE_COLOR));
            emptyView.append("\n\nThat's fine though. You can still search for a business you'd like to recommend.");
            _providersListView.setEmptyView(emptyView);
        }
    }

    @Override
    protected void animateFloatingButton() {
        _floatingActionButton = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    /**
     * Returns true in every case; force re-runs a query equal to the current one.
     */
    public boolean onQueryTextChange(String newText, boolean force) {

        Log.i(getClass().getSimpleName(), "new query: " + newText + "  old query: " + _currentSearchQuery);
        // Cancels any search still waiting from an earlier keystroke.
        _handler.removeCallbacksAndMessages(this);

        // same query again
        if( newText != null && newText.equals(_currentSearchQuery) && !force) {
            return true;
        }

        _currentSearchQuery = newText;

        // An empty query clears the list right away and shows the empty message, with no request
        // sent.
        if( newText == null || "".equals(newText) )
        {
            _serviceProviders.clear();

            if( _adapter != null )
            {
                _adapter.notifyDataSetChanged();
            }

            setEmptyView();

            return true;
        }

        // debounce the search request by half a second
        _handler.postAtTime(new Runnable() {
            @Override
            public void run()
            {
                // Leaving category mode makes later paging continue the live search, and clearing
                // _reachedEnd allows loading more pages again.
                _showingFavorites = false;
                _reachedEnd=false;
                _serviceProviders = null;
                AppManager.getInstance().getBusinessLogic().getLiveServiceProvideBySearchTem(_handler, _currentSearchQuery, 0, 20,
                        _sortByDistance, _location.getLatitude(), _location.getLongitude(), _radius, _categories);
            }
        }, this, SystemClock.uptimeMillis() + 500);

        return true;
    }

    private void initCategories() {
        // The live search always receives this one-element list holding a single (0,0,0) triplet.
        _categories = new ArrayList<>();
        _categories.add(new SerializableTriplet<>(0,0,0));
    }

    @Override
    public void handleContainerMargins()
    {
        addContainerMargins();
    }
}
