/*
 * Lets the user post a photo with an optional comment, tagged with the place where it was taken.
 * The photo string comes from the EXTRA_IMAGE argument and is shown as a thumbnail. Below it, the
 * inherited provider list first shows nearby results, then switches to a text search as the user
 * types; the search requests are delayed on the handler. Tapping a result selects that
 * ServiceProvider, hides the list and reveals the post button, which sends the photo with the
 * provider's id and coordinates. A reply with request id 1099 notifies the IOnPhotoSent listener
 * and closes the screen, or shows an error toast when the result is null.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.Shoutout;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.items.SerializableTriplet;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.ServiceProvidesAdapter;

import java.util.ArrayList;

public class PostPhotoFragment extends ServiceProvidersFragment {

    private ImageView _photo;
    private Button _postButton;
    private EditText _commentEditText;
    private EditText _searchEditText;
    private TextView _whereWasTakenText;
    private Location _location;
    private ServiceProvider _selectedProvider;
    private boolean _showingNearBy;
    /**
     * Holds the same triplet as _categoriesIds and is sent with every text-search request.
     */
    private ArrayList<SerializableTriplet<Integer, Integer, Integer>> _categories;
    /**
     * The last query accepted by onQueryTextChange. It is null while the nearby list is shown
     * after the field is cleared.
     */
    private String _currentSearchQuery;
    private IOnPhotoSent _photoSentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once per instance. Later calls reuse it and detach it from its
        // previous parent, since a View can have only one.
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.post_photo_fragment_layout, container, false);
            initViews(_fragmentView);
            initListeners();
        } else {
            // Do not inflate the layout again.
            // Recreate the same view.
            ViewGroup parent = (ViewGroup) _fragmentView.getParent();
            if (parent != null) {
                parent.removeView(_fragmentView);
            }
        }
        return _fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String text = getString(R.string.add_photo);
        setActionBar(text, 1, Color.BLACK);
        // Resize mode lets the layout shrink above the soft keyboard while the search and comment
        // fields are in use. onPause switches the window back to pan mode, so the setting does not
        // carry over when this screen is left.
        if(getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ((MainActivity) getActivity()).setNotificationBarColor(Color.DKGRAY);
    }
    @Override
    public void onPause() {
        if(getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onPause();
    }

    @Override
    public void initViews(View v) {
        _floatingActionButton = (FrameLayout) v.findViewById(R.id.map_button);
        // The progress bar is created in code, not taken from the layout.
        _progressBar = new ProgressBar(getActivity());
        _providersListView = (ListView) v.findViewById(R.id.items_list);
        _searchEditText = (EditText) v.findViewById(R.id.search_edit_text);
        _commentEditText = (EditText) v.findViewById(R.id.comment);
        _whereWasTakenText = (TextView) v.findViewById(R.id.where_was_taken);
        _photo = (ImageView) v.findViewById(R.id.avatar);
        _postButton = (Button) v.findViewById(R.id.continue_button);

        // The post button stays hidden until doClick selects a provider.
        _postButton.setVisibility(View.GONE);

        _searchEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _whereWasTakenText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _commentEditText.setTypeface(AppManager.getInstance().getTypeFaceLight());

        // The thumbnail is decoded from the same EXTRA_IMAGE string that the post button later
        // sends, at the size UiUtils.getPxValue gives for 46.
        _photo.setImageBitmap(UiUtils.getBitmap(getArguments().getString("EXTRA_IMAGE"), UiUtils.getPxValue(46)));

        getProviders();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        _postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A post needs a place, so without a selection only a snackbar is shown and no
                // request is sent.
                if (_selectedProvider == null) {
                    UiUtils.showStyledSnackBar("Please tell us where was this photo taken", _fragmentView);
                    return;
                }
                
                showProgressDialog();

                String photo = getArguments().getString("EXTRA_IMAGE");
                String comment = _commentEditText.getText().toString();
                // An empty comment is sent as null, not as an empty string.
                comment = comment != null && !comment.isEmpty() ? comment : null;
                int id = _selectedProvider.getServiceProviderId();
                // The coordinates come from the selected provider, not from the device location.
                double lat = _selectedProvider.getServiceProviderLatitude();
                double lng = _selectedProvider.getServiceProviderLongitude();

                AppManager.getInstance().getLiveLogic().postAPhoto(_handler, photo, comment, id, lat, lng);
            }
        });

        _searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field cancels any search still waiting on the handler;
                // PostPhotoFragment.this is the same token onQueryTextChange posts with. It then
                // forgets the query and reloads the nearby list.
                if (s.toString() == null || s.toString().isEmpty()) {
                    _handler.removeCallbacksAndMessages(PostPhotoFragment.this);
                    _currentSearchQuery = null;
                    getInitialProviders();
                } else {
                    // fromSearchClick is false, so retyping the current query starts no new
                    // search.
                    onQueryTextChange(s.toString(), false);
                }
            }
        });
    }

    @Override
    protected void getInitialProviders() {

        // Puts paging into nearby mode, so getMoreProviders repeats this request instead of the
        // text search.
        _showingNearBy = true;

        _categories = new ArrayList<>();

        // The triplet is stored in the inherited _categoriesIds and also wrapped in _categories
        // for the text searches.
        _categoriesIds = new SerializableTriplet<>(0, 0, 0);
        _categories.add(_categoriesIds);

        // This location is kept in _location and reused by every later nearby, search and paging
        // request.
        _location = AppManager.getInstance().getLocationManager().getLastKnownLocation();
        AppManager.getInstance().getBusinessLogic().getRecommendedServiceProvideByCatIdRequest(_handler, _categoriesIds, 0, 20, _location, 20.0);
    }

    @Override
    protected void getMoreProviders() {

        // The offset leaves out the adapter's extra rows so it counts only loaded results. With 43
        // rows, 3 of them extra, the next page starts at 40 and asks for 20 more.
        if (_showingNearBy) {
            AppManager.getInstance().getBusinessLogic().getRecommendedServiceProvideByCatIdRequest(_handler, _categoriesIds, _serviceProviders.size() - _adapter.getExtraItemsCount(), 20, _location, 20.0);
        } else {
            AppManager.getInstance().getBusinessLogic().getLiveServiceProvideBySearchTem(_handler, _currentSearchQuery, _serviceProviders.size() - _adapter.getExtraItemsCount(), 20, _sortByDistance, _location.getLatitude(), _location.getLongitude(), 20.0, _categories);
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
    protected void doClick(int index, AdapterView<?> parent) {
        // Taps beyond the loaded results, or on null entries, are ignored.
        if (_serviceProviders == null || _serviceProviders.size() <= index || _serviceProviders.get(index) == null) {
            return;
        }

        Object searchResultResult = null;
        // Only results whose type name is ServiceProvider and whose payload really is a
        // ServiceProvider can be selected; any other tap changes nothing.
        if (_serviceProviders.get(index).searchResultType.equals(ServiceProvider.class.getSimpleName())) {
            searchResultResult = _serviceProviders.get(index).searchResultResult;
        }

        if (searchResultResult == null || !(searchResultResult instanceof ServiceProvider)) {
            return;
        }

        _selectedProvider = (ServiceProvider) searchResultResult;

        _postButton.setVisibility(View.VISIBLE);
        _providersListView.setVisibility(View.GONE);
        // Writing the name into the search field fires onTextChanged. onQueryTextChange then
        // cancels any pending search and returns early because the text equals the selected
        // provider's name, so no new search starts.
        _searchEditText.setText(_selectedProvider.getServiceProviderName());
        _commentEditText.requestFocus();

        showKeyboard(_commentEditText);
    }

    @Override
    protected void animateFloatingButton() {
        // No animation runs here; the inherited field is only set to null.
        _floatingActionButton = null;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    /**
     * Left empty, so clearing the query in onQueryTextChange sets no empty view on this screen.
     */
    @Override
    protected void setEmptyView() {
    }

    public boolean onQueryTextChange(final String newText, final boolean fromSearchClick) {
        // A search still waiting out its delay is cancelled first, so only the newest text is
        // searched. Typing "caf" and then "cafe" within 500 ms sends a request for "cafe" only.
        _handler.removeCallbacksAndMessages(this);

        // Text equal to the selected provider's name is the echo from doClick and starts no
        // search.
        if (_selectedProvider != null && _selectedProvider.getServiceProviderName().equals(newText)) {
            return true;
        }

        // A repeat of the current query is ignored unless the call comes from an explicit search
        // click.
        if (newText != null && newText.equals(_currentSearchQuery) && !fromSearchClick) {
            return true;
        }

        _currentSearchQuery = newText;

        if (newText != null && !"".equals(newText)) {
            // Debounce the search request by 500 ms
            _handler.postAtTime(new Runnable() {

                @Override
                public void run() {

                    // When the runnable runs, the list switches to search mode: paging is
                    // re-enabled and the old results are dropped. The query is read from
                    // _currentSearchQuery, which matches newText because any newer call cancels
                    // this runnable before replacing it.
                    _showingNearBy = false;
                    _reachedEnd = false;

                    _serviceProviders = null;

                    // _showingNearBy was set to false just above, so the conditional argument
                    // evaluates to 20.0.
                    AppManager.getInstance().getBusinessLogic().getLiveServiceProvideBySearchTem(_handler, _currentSearchQuery, 0, 20, _sortByDistance, _location.getLatitude(), _location.getLongitude(), _showingNearBy ? 2.0 : 20.0, _categories);
                    // The list is shown again, since doClick hides it after a selection.
                    _providersListView.setVisibility(View.VISIBLE);
                }
            }, this, SystemClock.uptimeMillis() + 500);
        } else {
            // Empty text clears the loaded results in place and refreshes the adapter.
            _serviceProviders.clear();
            if (_adapter != null) {
                _adapter.notifyDataSetChanged();
            }
            setEmptyView();
        }

        return true;
    }

    @Override
    public void onNetDataDone(Object result, int requestId) {
        // super runs first for every request id; only 1099 is handled here.
        super.onNetDataDone(result, requestId);
        if (requestId == 1099 && result != null) {
            // A non-null 1099 result is cast to Shoutout and handed to the listener, if one is
            // set, before the screen is closed through the activity's back handling.
            Shoutout shoutout = (Shoutout) result;

            if(_photoSentListener != null) {
                _photoSentListener.onPhotoSent(shoutout);
            }

            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
        else if(requestId == 1099) {
            // A null 1099 result leaves the photo, comment, selection and visible post button
            // unchanged, so the user can tap post again.
            Toast.makeText(getActivity(), "Something went wrong. Please try again later", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void handleContainerMargins() {
        addContainerMargins();
    }

    /**
     * Null is allowed; onNetDataDone then skips the callback. To be notified, the listener must be
     * set before the post reply arrives.
     */
    public void setPhotoSentListener(IOnPhotoSent photoSentListener) {
        _photoSentListener = photoSentListener;
    }

    /**
     * Callback for a successful post, receiving the Shoutout result of request 1099.
     */
    public interface IOnPhotoSent {
        public void onPhotoSent(Shoutout shoutout);
    }
}
