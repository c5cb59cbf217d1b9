/*
 * Drives a search screen: typed text is debounced and sent as a search request, replies fill a
 * results list, and an empty query shows a filtered list of recent and trending searches instead.
 * A second field autocompletes place names; picking one resolves its coordinates, which become the
 * custom location used by later searches until the field is cleared or the fragment is destroyed.
 * Network replies come back through onNetDataDone keyed by request id, and the shared fields
 * _currentSearchQuery, _serviceProviders, _recentSearches, _location and _city carry state between
 * the listeners, the replies and the navigation bundles. Tapping a row opens a provider profile, a
 * category listing or a term search in another fragment.
 */
package com.fenrolia.me.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.CommunicationManager;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.outgoing.SearchQuery;
import com.fenrolia.me.communication.network.items.server.CategoryFirstLevel;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AnalyticsLogic.AnalyticsEvent;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.LocationManager;
import com.fenrolia.me.logic.items.googlelocation.GoogleLocationAutocomplete;
import com.fenrolia.me.logic.items.googlelocation.GoogleLocationCoordinate;
import com.fenrolia.me.logic.items.googlelocation.Prediction;
import com.fenrolia.me.logic.items.googlelocation.Result;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.CitiesAdapter;
import com.fenrolia.me.ui.adapters.RecentSearchesListAdapter;
import com.fenrolia.me.ui.adapters.SearchResultAdapter;
import com.fenrolia.me.views.tooltip.ToolTip;
import com.fenrolia.me.views.tooltip.ToolTipView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click listener for the header controls and as the location callback for the
 * location manager and for locations resolved here.
 */
public class SearchFragment extends BaseFragment implements LocationManager.ILocationArrivedCallback, View.OnClickListener {
    /**
     * True while a picked place prediction is being resolved to coordinates. The location text
     * watcher and the autocomplete reply both check it, so the text change caused by the selection
     * does not start a new autocomplete request. It is cleared when the coordinate reply or any
     * network error arrives.
     */
    protected boolean _searchingLocations;
    private EditText _searchText;
    private AutoCompleteTextView _locationsText;
    private RelativeLayout _searchWrapper;
    private ImageView _xSearchButton;
    private ImageView _collapseButton;
    private LinearLayout _extendedWrapper;
    private TextView _currentLocationText;
    private TextView _userCurrentLocationText;
    private TextView _radiusText;
    private Location _location;
    /**
     * Radius passed with every search request. It comes from the app config in onCreate, or the
     * default when the config gives zero or nothing.
     */
    private double _radius;
    /**
     * Display address of the chosen custom location. It is passed as EXTRA_CATEGORY_CITY to each
     * opened result screen and is null when no custom location is set.
     */
    private String _city;
    private double _searchRadius;
    private ToolTipView _toolTipView;
    /**
     * Latest search results, replaced only by a non-null search reply. Row positions in the
     * results list index straight into it in handleSearchResultClick.
     */
    private ArrayList<SearchResult<?>> _serviceProviders = new ArrayList<SearchResult<?>>();
    /**
     * Recent and trending searches from the last reply. showRecents prunes and trims it in place
     * to at most six entries.
     */
    private ArrayList<SearchQuery> _recentSearches = new ArrayList<SearchQuery>();
    private ListView _providersListView;
    private RecentSearchesListAdapter _recentAdapter;
    /**
     * Inflated once and kept for the life of this instance, so coming back from the back stack
     * reuses the same views and listeners.
     */
    private View _fragmentView;
    private SearchResultAdapter _adapter;
    /**
     * Query of the most recent onQueryTextChange call. The delayed search reads it when it runs,
     * not when it is posted, so only the newest text is sent.
     */
    private String _currentSearchQuery;
    private float _distance = 1.0F;
    private List<Prediction> _locations;
    private CitiesAdapter _citiesAdapter;
    /**
     * Chooses "custom" over "resource" for EXTRA_CATEGORY_NAME_FIRST in the bundles built below.
     */
    private boolean _customBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the config and its radius field may be missing, so each is null-checked before the
        // value is unboxed.
        if (AppManager.getInstance().getAppConfig() != null && AppManager.getInstance().getAppConfig().applicationConfigAutoCompleteSearchQueryRadius != null) {
            // The config value is truncated to an int before widening to double, so a configured
            // 7.9 becomes a radius of 7.0.
            _radius = AppManager.getInstance().getAppConfig().applicationConfigAutoCompleteSearchQueryRadius.intValue();
        }

        // A zero result, whether missing or configured as 0, falls back to the default. The
        // business logic's own search radius is always reset to the default, whatever the config
        // says.
        if (_radius == 0) _radius = Consts.DEFAULT_SEARCH_RADIUS;
        AppManager.getInstance().getBusinessLogic().setSearchRadius(Consts.DEFAULT_SEARCH_RADIUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflation, view lookup and listener setup happen only for the first view of this
        // instance. The category forward below therefore fires once, and not again when the user
        // comes back here.
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.search_layout, container,
                    false);

            initViews(_fragmentView);

            initListeners();

            // A non-zero category id in the arguments skips this screen and opens the provider
            // list for that category straight away, copying the three ids and the name across.
            // Missing second and third ids read as 0.
            if (getArguments() != null && getArguments().getInt("EXTRA_CATEGORY_ID") != 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_CATEGORY_PRIVATE", false);
                bundle.putInt("EXTRA_CATEGORY_ID", getArguments().getInt("EXTRA_CATEGORY_ID"));
                bundle.putInt("EXTRA_CAT_ID_2", getArguments().getInt("EXTRA_CAT_ID_2"));
                bundle.putInt("EXTRA_CAT_ID_3", getArguments().getInt("EXTRA_CAT_ID_3"));
                bundle.putString("EXTRA_CATEGORY_NAME", getArguments().getString("EXTRA_CATEGORY_NAME"));
                bundle.putString("EXTRA_CATEGORY_NAME_FIRST", "resource");

                getBaseActivity().replaceFragmentContent(
                        SearchServiceProvidersFragment.class, true,
                        R.anim.anim_alpha2, R.anim.anim_alpha,
                        R.anim.anim_alpha2, R.anim.anim_alpha, bundle);
            }
        } else {
            // A reused view may still be attached to the container it had before, and it must be
            // detached before the fragment manager adds it again.
            if (_fragmentView.getParent() != null)
                ((ViewGroup) _fragmentView.getParent())
                        .removeView(_fragmentView);
        }

        return _fragmentView;
    }

    @Override
    public boolean onBackPressed() {
        // Back first dismisses the location hint tooltip and consumes the press. Only when no
        // tooltip is shown does back go on to the default handling.
        if (_toolTipView != null) {
            _toolTipView.remove();
            _toolTipView = null;
            return true;
        } else return false;
    }

    @Override
    public void initViews(View v) {
        // Starts with an empty prediction list so the autocomplete adapter has data before the
        // first autocomplete reply arrives.
        _locations = new ArrayList<Prediction>();

        _providersListView = (ListView) v.findViewById(R.id.items_list);
        _locationsText = (AutoCompleteTextView) v.findViewById(R.id.location_text);
        _searchText = (EditText) v.findViewById(R.id.search_text);
        _searchWrapper = (RelativeLayout) v.findViewById(R.id.search_wrapper);
        _extendedWrapper = (LinearLayout) v.findViewById(R.id.extended_search);
        _xSearchButton = (ImageView) v.findViewById(R.id.icon_clear);
        _xSearchButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        _collapseButton = (ImageView) v.findViewById(R.id.icon_collapse);
        _currentLocationText = (TextView) v.findViewById(R.id.current_location_text);
        _userCurrentLocationText = (TextView) v.findViewById(R.id.my_location_text);
        _userCurrentLocationText.setText(AppManager.getInstance().getLocationManager().getStringAddress());
        _radiusText = (TextView) v.findViewById(R.id.radius);

        _citiesAdapter = new CitiesAdapter(getActivity(), _locations);
        _locationsText.setAdapter(_citiesAdapter);
        // The location field only offers suggestions once two or more characters are typed.
        _locationsText.setThreshold(2);

        // Height is known only after the first layout pass. The listener removes itself on that
        // first pass, so the measured height is stored exactly once.
        _searchWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                _searchWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                UiUtils.setSearchLayoutHeight(_searchWrapper.getHeight());
            }
        });

        _userCurrentLocationText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _currentLocationText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _locationsText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _searchText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _radiusText.setTypeface(AppManager.getInstance().getTypeFaceLight());

        _searchText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                String query = _searchText.getText().toString();

                // Only the keyboard search action is handled. Other actions and empty text return
                // false so the default IME handling still applies.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }

                if (query == null || "".equals(query)) {
                    return false;
                }

                // Text starting with "appconfig:" is a command, not a search. A well-formed
                // changehost command swaps the base URL in Consts, but getconfigurationValue
                // returns null unless CommunicationManager.DEBUG is on, so outside debug builds
                // nothing changes. This branch still falls through to return false.
                if (query.toString().startsWith("appconfig:")) {
                    if ("changehost".equals(getconfigurationName(query))) {
                        String host = getconfigurationValue(query);
                        if (host != null && !"".equals(host)) {
                            Consts.BASE_URL = host;
                            Toast.makeText(getActivity(), "Done!", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // submit the query

                    AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsEvent.APPSFLYER_EVENT_PASSIVE_SEARCH_COMMITTED, new Pair<String, String>(AnalyticsEvent.APPSFLYER_EVENT_PASSIVE_SEARCH_CATEGORY.getType(), _currentSearchQuery));

                    // The category name is the typed term in single quotes, so "plumber" shows as
                    // 'plumber', and the raw term goes in EXTRA_TYPE_TERM. The analytics event
                    // above uses _currentSearchQuery, the last text seen by the text watcher, and
                    // not this field read.
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_CATEGORY_NAME", "'" + _searchText.getText().toString() + "'");
                    bundle.putString("EXTRA_CATEGORY_NAME_FIRST", "resource");
                    bundle.putString("EXTRA_TYPE_TERM", _searchText.getText().toString());
                    bundle.putString("EXTRA_CATEGORY_CITY", _city);
                    getBaseActivity().replaceFragmentContent(
                            SearchTermServiceProvidersFragment.class, true,
                            R.anim.anim_alpha2, R.anim.anim_alpha,
                            R.anim.anim_alpha2, R.anim.anim_alpha, bundle);

                    return true;
                }

                return false;
            }
        });

        // Runs about 550 ms after setup so the view is on screen before focus and the keyboard are
        // requested. The isVisible check stops it from acting on a fragment that has gone. The
        // location hint tooltip appears only while the flag for its key reports a first time.
        _handler.postAtTime(new Runnable() {

            @Override
            public void run() {
                if (isVisible()) {
                    // focus on query text field
                    _searchText.requestFocus();

                    // show keyboard
                    showKeyboard(_searchText);

                    if (AppManager.getInstance().isFirstTime("SHOWLOCATIONHINTSEARCH")) {
                        ToolTip toolTip = new ToolTip.Builder()
                                .withText("Tap to change search location")
                                .withBackgroundColor(Color.BLACK)
                                .withTextColor(Color.WHITE)
                                .withTextSize(UiUtils.getPxValue(12))
                                .withPadding(UiUtils.getPxValue(12), UiUtils.getPxValue(12), UiUtils.getPxValue(12), UiUtils.getPxValue(12))
                                .withCornerRadius(24)
                                .withTypeface(AppManager.getInstance().getTypeFaceLight())
                                .build();

                        _toolTipView = new ToolTipView.Builder(getActivity())
                                .withAnchor(_userCurrentLocationText)
                                .withToolTip(toolTip)
                                .withGravity(Gravity.BOTTOM)
                                .build();
                        _toolTipView.show();
                    }
                }
            }
        }, SystemClock.uptimeMillis() + 550);
    }

    /**
     * Asks for recent searches. The reply comes back through onNetDataDone and then fills the list
     * through showRecents.
     */
    private void getRecentSearches() {
        AppManager.getInstance().getBusinessLogic().getRecentSearches(_handler);
    }

    @Override
    public void initListeners() {
        // One listener, this fragment's onClick, handles all five header controls and tells them
        // apart by view identity.
        _xSearchButton.setOnClickListener(this);
        _collapseButton.setOnClickListener(this);
        _radiusText.setOnClickListener(this);
        _userCurrentLocationText.setOnClickListener(this);
        _currentLocationText.setOnClickListener(this);

        // The list shows either SearchQuery rows from the recent-searches adapter or search-result
        // rows, and the row's item type decides which flow runs.
        _providersListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // show search results

                Object p = parent.getItemAtPosition(position);

                if (p instanceof SearchQuery) {
                    CategoryHeading c;

                    // A single category heading wins. Otherwise the first of the heading list is
                    // used, and with neither the row is treated as a plain term search.
                    SearchQuery search = (SearchQuery) p;
                    c = search.getSearchQueryCategoryHeading();

                    if (c == null) {
                        if (search.getSearchQueryCategoryHeadings() != null && !search.getSearchQueryCategoryHeadings().isEmpty()) {
                            c = search.getSearchQueryCategoryHeadings().get(0);
                        } else c = null;
                    } else {
                        c = search.getSearchQueryCategoryHeading();
                    }

                    if (c != null) {

                        String name = "";

                        // The display name is taken from the deepest category level that has a
                        // name: third, then second, then first. It stays "" if none has one.
                        if (c.getCategoryThirdLevel() != null && c.getCategoryThirdLevel().getCategoryThirdLevelName() != null) {
                            name = c.getCategoryThirdLevel().getCategoryThirdLevelName();
                        } else if (c.getCategorySecondLevel() != null && c.getCategorySecondLevel().getCategorySecondLevelName() != null) {
                            name = c.getCategorySecondLevel().getCategorySecondLevelName();
                        } else if (c.getCategoryFirstLevel() != null && c.getCategoryFirstLevel().getCategoryFirstLevelName() != null) {
                            name = c.getCategoryFirstLevel().getCategoryFirstLevelName();
                        }

                        AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsEvent.APPSFLYER_EVENT_PASSIVE_SEARCH_COMMITTED, new Pair<String, String>(AnalyticsEvent.APPSFLYER_EVENT_PASSIVE_SEARCH_CATEGORY.getType(), name));

                        Bundle bundle = new Bundle();
                        // A heading with no verbal description is flagged as private. Ids are
                        // added only for levels present, so the receiving screen reads missing
                        // levels as its defaults.
                        bundle.putBoolean("EXTRA_CATEGORY_PRIVATE", c.getCategoryHeadingVerbalDescription() == null);

                        if (c.getCategoryFirstLevel() != null) {
                            bundle.putInt("EXTRA_CATEGORY_ID", c.getCategoryFirstLevel().getCategoryFirstLevelId());
                        }
                        if (c.getCategorySecondLevel() != null) {
                            bundle.putInt("EXTRA_CAT_ID_2", c.getCategorySecondLevel().getCategorySecondLevelId());
                        }

                        if (c.getCategoryThirdLevel() != null) {
                            bundle.putInt("EXTRA_CAT_ID_3", c.getCategoryThirdLevel().getCategoryThirdLevelId());
                        }

                        bundle.putString("EXTRA_CATEGORY_NAME", name);
                        bundle.putString("EXTRA_CATEGORY_NAME_FIRST", (_customBackground ? "custom" : "resource"));
                        bundle.putString("EXTRA_CATEGORY_CITY", _city);

                        getBaseActivity().replaceFragmentContent(
                                SearchServiceProvidersFragment.class, true,
                                R.anim.anim_alpha2, R.anim.anim_alpha,
                                R.anim.anim_alpha2, R.anim.anim_alpha, bundle);
                    } else {
                        // No heading means the row carries only a search term, which is opened the
                        // same way as a typed query.
                        String query = search.getSearchQueryTerm();

                        if (query != null && !"".equals(query)) {
                            // submit the query

                            if ("Recent Searches".equals(query)) {
                                return;
                            }

                            if ("Trending Searches".equals(query)) {
                                return;
                            }

                            AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsEvent.APPSFLYER_EVENT_PASSIVE_SEARCH_COMMITTED, new Pair<String, String>(AnalyticsEvent.APPSFLYER_EVENT_PASSIVE_SEARCH_CATEGORY.getType(), query));

                            Bundle bundle = new Bundle();
                            bundle.putString("EXTRA_CATEGORY_NAME", "'" + query + "'");
                            bundle.putString("EXTRA_TYPE_TERM", query);
                            bundle.putString("EXTRA_CATEGORY_CITY", _city);
                            bundle.putString("EXTRA_CATEGORY_NAME_FIRST", (_customBackground ? "custom" : "resource"));
                            getBaseActivity().replaceFragmentContent(
                                    SearchTermServiceProvidersFragment.class, true,
                                    R.anim.anim_alpha2, R.anim.anim_alpha,
                                    R.anim.anim_alpha2, R.anim.anim_alpha, bundle);
                        }
                    }
                } else {
                    // Any other item is a search result. Its position is resolved against
                    // _serviceProviders, not against the adapter item.
                    handleSearchResultClick(position);
                }
            }
        });

        _locationsText.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the coordinate request so that the text the selection puts into the
                // field does not start another autocomplete request.
                _searchingLocations = true;
                AppManager.getInstance().getLocationManager().getAutocompleteLocationCoordinate(_handler, ((Prediction) parent.getItemAtPosition(position)).getPlace_id());
            }
        });

        _searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is shown only while the field has focus and text, and is hidden
                // whenever focus leaves.
                if (hasFocus && _searchText.getText() != null & _searchText.getText().length() > 0)
                    _xSearchButton.setVisibility(View.VISIBLE);
                else if (!hasFocus) _xSearchButton.setVisibility(View.GONE);
            }
        });

        _searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clear-button visibility follows the text length. Every edit is passed on
                // unforced, so retyping the same query sends no new search.
                if (s != null && s.length() == 0)
                    _xSearchButton.setVisibility(View.GONE);
                else if (s != null && s.length() > 0) _xSearchButton.setVisibility(View.VISIBLE);
                onQueryTextChange(s.toString(), false);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        _locationsText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the location field drops any custom location. Typing asks for new
                // predictions unless a picked prediction is still being resolved.
                if (s != null && s.length() == 0)
                    resetLocation();
                else if (s != null && s.length() > 0) {
                    if (!_searchingLocations)
                        AppManager.getInstance().getLocationManager().getAutocompleteLocations(_handler, s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    protected String getconfigurationValue(String query) {

        if (!CommunicationManager.DEBUG) return null;

        if (query != null && query.startsWith("appconfig:")) {
            String c = query.replace("appconfig:", "");

            if (c != null && c.startsWith("changehost-")) {
                String value = c.replace("changehost-", "").toLowerCase();
                if (value != null && value.startsWith("http"))
                    return value;
            }
        }

        return "";
    }

    /**
     * Returns "changehost" when the text after "appconfig:" starts with "changehost-", otherwise
     * "".
     */
    protected String getconfigurationName(String query) {
        if (query != null && query.startsWith("appconfig:")) {
            String c = query.replace("appconfig:", "");

            if (c != null && c.startsWith("changehost-")) {
                return "changehost";
            }
        }

        return "";
    }

    @SuppressWarnings("unused")
    private void emailLocaitonServiceLog() {

        File source = new File(FenroliaApplication._context.getCacheDir() + "/LOCATION_TEXT_FILENAME.atl");

        File destination = new File(Consts.FILES_DIR + "/location.yo");

        AppManager.getInstance().getFilesManager().copy(source, destination);

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Logs!");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Attached!");
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destination));
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * The search is forced to run again only when a custom location was actually in place, so it
     * falls back to the last known location. The distance is reset in every case.
     */
    private void resetLocation() {
        if (_location != null) {
            _location = null;
            _city = null;
            AppManager.getInstance().getLocationManager().setCustomLocation(null);
            onQueryTextChange(_currentSearchQuery, true);
        }

        _distance = 1.0F;
    }

    private void handleSearchResultClick(int position) {
        // The analytics event is sent before the position is checked, so it goes out even when the
        // position lies past the end of the results.
        AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsEvent.APPSFLYER_EVENT_PASSIVE_SEARCH_COMMITTED, new Pair<String, String>(AnalyticsEvent.APPSFLYER_EVENT_PASSIVE_SEARCH_CATEGORY.getType(), _currentSearchQuery));
        Bundle bundle = new Bundle();

        if (_serviceProviders != null && position < _serviceProviders.size()) {
            Object obj = getResultObject(_serviceProviders.get(position));

            if (obj != null && obj instanceof ServiceProvider) {

                bundle.putInt("EXTRA_BUSINESS_ID",
                        ((ServiceProvider) obj).getServiceProviderId());

                getBaseActivity().replaceFragmentContent(
                        ServiceProviderProfileFragment.class, true,
                        R.anim.anim_alpha2, R.anim.anim_alpha,
                        R.anim.anim_alpha2, R.anim.anim_alpha, bundle);
            } else if (obj != null && obj instanceof CategoryHeading) {
                // This branch reads the first level without a null check, so it relies on every
                // CategoryHeading result having one.
                CategoryHeading c = (CategoryHeading) obj;

                bundle.putInt("EXTRA_CATEGORY_ID",
                        c.getCategoryFirstLevel().getCategoryFirstLevelId());

                if (c.getCategorySecondLevel() != null) {
                    bundle.putInt("EXTRA_CAT_ID_2", c.getCategorySecondLevel().getCategorySecondLevelId());
                }

                if (c.getCategoryThirdLevel() != null) {
                    bundle.putInt("EXTRA_CAT_ID_3", c.getCategoryThirdLevel().getCategoryThirdLevelId());
                }

                bundle.putBoolean("EXTRA_CATEGORY_PRIVATE",
                        c.getCategoryHeadingVerbalDescription() != null ? false
                                : true);

                bundle.putString("EXTRA_CATEGORY_NAME", _serviceProviders.get(position).searchResultTerm);
                bundle.putString("EXTRA_CATEGORY_CITY", _city);
                bundle.putString("EXTRA_CATEGORY_NAME_FIRST", (_customBackground ? "custom" : "resource"));

                getBaseActivity().replaceFragmentContent(
                        SearchServiceProvidersFragment.class, true,
                        R.anim.anim_alpha2, R.anim.anim_alpha,
                        R.anim.anim_alpha2, R.anim.anim_alpha, bundle);

            } else if (obj != null && obj instanceof CategoryFirstLevel) {

                // A first-level result has no deeper levels. Its optional extra value fills the
                // second-level id, and both deeper ids default to 0.
                CategoryFirstLevel c = (CategoryFirstLevel) obj;

                bundle.putBoolean("EXTRA_CATEGORY_PRIVATE",
                        c.getCategoryFirstLevelVerbalDescription() != null ? false
                                : true);
                bundle.putInt("EXTRA_CATEGORY_ID", c.getCategoryFirstLevelId());

                if (c.getCategoryFirstLevelExtra() != null) {
                    bundle.putInt("EXTRA_CAT_ID_2", c.getCategoryFirstLevelExtra());
                } else {
                    bundle.putInt("EXTRA_CAT_ID_2", 0);
                }

                bundle.putInt("EXTRA_CAT_ID_3", 0);

                bundle.putString("EXTRA_CATEGORY_NAME", _serviceProviders.get(position).searchResultTerm);
                bundle.putString("EXTRA_CATEGORY_CITY", _city);
                bundle.putString("EXTRA_CATEGORY_NAME_FIRST", (_customBackground ? "custom" : "resource"));
                getBaseActivity().replaceFragmentContent(
                        SearchServiceProvidersFragment.class, true,
                        R.anim.anim_alpha2, R.anim.anim_alpha,
                        R.anim.anim_alpha2, R.anim.anim_alpha, bundle);

            }
        }
    }

    /**
     * Picks the payload by comparing the result's type string with a class's simple name. For
     * example, the type "ServiceProvider" returns the payload as a ServiceProvider. Any other type
     * gives null, and the click then opens nothing.
     */
    private Object getResultObject(SearchResult<?> result) {
        if (result.searchResultType.equals(ServiceProvider.class.getSimpleName())) {
            return (ServiceProvider) result.searchResultResult;
        }

        if (result.searchResultType.equals(CategoryHeading.class.getSimpleName())) {
            return (CategoryHeading) result.searchResultResult;
        }

        if (result.searchResultType.equals(CategoryFirstLevel.class.getSimpleName())) {
            return (CategoryFirstLevel) result.searchResultResult;
        }

        return null;
    }

    @Override
    public void onPause() {

        // Drops pending work posted with this fragment as its token, such as the delayed search
        // from onQueryTextChange, so it cannot run while the fragment is paused.
        _handler.removeCallbacksAndMessages(this);

        dismissKeyboard();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recent searches are fetched on every resume, so the list reflects searches made on the
        // screens opened from here.
        getRecentSearches();

        changeNotificationBarColor();

        getActionBar().hide();
    }

    /**
     * On Lollipop and later, fades the status bar from light grey to black over 400 ms. The
     * animation cancels itself if the fragment is detached while it runs.
     */
    public void changeNotificationBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                    0xFFCCCCCC,
                    0xFF000000);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setNotificationBarColor((Integer) animator.getAnimatedValue());
                    } else {
                        animator.cancel();
                    }
                }

            });
            colorAnimation.setDuration(400);
            colorAnimation.start();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the custom location so it does not stay in the shared location manager after this
        // screen is gone.
        AppManager.getInstance().getLocationManager().setCustomLocation(null);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // clear the never existent menu
        menu.clear();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNetDataDone(Object result, int requestId) {
        // search results
        if (requestId == 1014) {
            if (result != null) {
                _serviceProviders = (ArrayList<SearchResult<?>>) result;
            }

            // show results
            if (isVisible() && _serviceProviders != null) {

                if (_currentSearchQuery != null && !"".equals(_currentSearchQuery)) {
                    _adapter = new SearchResultAdapter(getActivity(), _serviceProviders, _currentSearchQuery, this);
                    _providersListView.setAdapter(_adapter);
                }

                setEmptyView();
            }
        } else if (requestId == 1026) {
            // recent searches
            if (isVisible()) {
                if (result != null) {
                    // showRecents sees the new list only while visible, and it returns early while
                    // search results are showing.
                    _recentSearches = (ArrayList<SearchQuery>) result;
                }

                showRecents();
            }
        } else if (requestId == 121212) {
            // location autocomplete predictions
            if (isVisible()) {
                if (result != null) {
                    // Predictions that arrive while a picked place is being resolved are dropped,
                    // so the dropdown does not reopen over the selection.
                    if (!_searchingLocations) {
                        _locations = ((GoogleLocationAutocomplete) result).getPredictions();
                        _citiesAdapter = new CitiesAdapter(getActivity(), _locations);
                        _locationsText.setAdapter(_citiesAdapter);
                        _locationsText.showDropDown();
                    }
                }

                showRecents();
            }
        } else if (requestId == 242424) {
            // Cleared before the visibility check, so typing in the location field starts
            // autocomplete requests again even if this reply is otherwise ignored.
            _searchingLocations = false;

            if (isVisible()) {
                if (result != null) {
                    // we got a location
                    onLocationArrived((GoogleLocationCoordinate) result);
                }
            }
        }
    }

    /**
     * With a query, the empty view says there are no results. Without one, recents are shown in
     * its place. The empty view is attached in both cases.
     */
    protected void setEmptyView() {
        if (isVisible() && _fragmentView != null && _providersListView != null) {

            TextView text = (TextView) _fragmentView.findViewById(R.id.empty_view);
            if (_currentSearchQuery != null && !"".equals(_currentSearchQuery)) {
                text.setText(R.string.no_search_results);
            } else {
                showRecents();
            }
            _providersListView.setEmptyView(text);
        }
    }

    private void showRecents() {
        // Recents never replace search results that are on show. They load only when the result
        // list is empty or missing.
        if (!isVisible() || _recentSearches == null || (_serviceProviders != null && !_serviceProviders.isEmpty()))
            return;

        // drop duplicate and empty searches
        HashMap<String, Boolean> dist = new HashMap<String, Boolean>();

        // The duplicate key joins the term with the three category ids as strings. A null term
        // becomes "null", so a search with no term under heading ids 12, 7 and no third level keys
        // as "null127". The first entry with each key is kept.
        Iterator<SearchQuery> it = _recentSearches.iterator();
        while (it.hasNext()) {
            SearchQuery o = it.next();

            String query = "";
            query = query + o.getSearchQueryTerm();

            CategoryHeading c;

            if (o.getSearchQueryCategoryHeading() == null) {
                if (o.getSearchQueryCategoryHeadings() != null && !o.getSearchQueryCategoryHeadings().isEmpty()) {
                    c = o.getSearchQueryCategoryHeadings().get(0);
                } else c = null;
            } else {
                c = o.getSearchQueryCategoryHeading();
            }

            String cat1 = "";
            String cat2 = "";
            String cat3 = "";

            if (c != null && c.getCategoryFirstLevel() != null) {
                cat1 = cat1 + c.getCategoryFirstLevel().getCategoryFirstLevelId();
            }

            if (c != null && c.getCategorySecondLevel() != null) {
                cat2 = cat2 + c.getCategorySecondLevel().getCategorySecondLevelId();
            }

            if (c != null && c.getCategoryThirdLevel() != null) {
                cat3 = cat3 + c.getCategoryThirdLevel().getCategoryThirdLevelId();
            }

            if (dist.containsKey(query + cat1 + cat2 + cat3)) {
                it.remove();
                continue;
            }

            // An entry with neither a heading nor a term is removed, but its key is still
            // recorded.
            if (c == null &&
                    (o.getSearchQueryTerm() == null || o.getSearchQueryTerm().equals(""))) {
                it.remove();
            }

            dist.put(query + cat1 + cat2 + cat3, true);
        }

        // keep up to six, recent ones before trending ones
        ArrayList<SearchQuery> searches = new ArrayList<SearchQuery>();

        // j counts the non-trending entries placed so far. Each non-trending entry goes in at j,
        // and trending ones go at the end, so both groups keep their order. For example, [T1, R1,
        // T2, R2] becomes [R1, R2, T1, T2]. Only the first six surviving entries are considered.
        int i = 0;
        int j = 0;

        while (i < 6 && i < _recentSearches.size()) {
            SearchQuery q = _recentSearches.get(i);
            if (q.isSearchQueryIsTrending()) {
                searches.add(searches.size(), q);
            } else {
                searches.add(j, q);
                ++j;
            }

            ++i;
        }

        // The old list is emptied before the field moves to the trimmed copy, and the recents
        // adapter then replaces whatever adapter the list had.
        _recentSearches.clear();
        _recentSearches = searches;

        _recentAdapter = new RecentSearchesListAdapter(getActivity(), _recentSearches);
        _providersListView.setAdapter(_recentAdapter);

    }

    @Override
    public void onNetError(int error, Object message, int requestId) {
        // Any failed request, whatever its id, clears the location-resolving flag so autocomplete
        // works again, and closes the progress dialog.
        _searchingLocations = false;
        dismissProgressDialog();
    }

    /**
     * Debounces searching. Each call cancels the pending request, then either clears the results
     * for an empty query or schedules a search 400 ms later. For example, typing "pl" then "plu"
     * within 400 ms sends only "plu". A repeat of the current query is ignored unless forceSearch
     * is set. It always returns true.
     */
    public boolean onQueryTextChange(String query, boolean forceSearch) {
        Log.i(getClass().getSimpleName(), "new query: " + query + "  old query: "
                + _currentSearchQuery);
        // ignore this query and wait for a better one
        _handler.removeCallbacksAndMessages(this);

        if (query != null && query.equals(_currentSearchQuery) && !forceSearch) {
            return true;
        }

        this._currentSearchQuery = query;

        if (query == null || "".equals(query)) {
            // Clearing the shared list in place lets the existing adapter show an empty list after
            // the change notice.
            _serviceProviders.clear();

            if (_adapter != null) _adapter.notifyDataSetChanged();

            setEmptyView();
        } else {
            // do a new query
            _handler.postAtTime(new Runnable() {

                @Override
                public void run() {
                    // The search runs with the custom location if one is set, otherwise the last
                    // known device location.
                    AppManager.getInstance().getBusinessLogic()
                            .searchServiceProvideRequest(_handler, _currentSearchQuery,
                                    getLocation(), _radius);
                }
            }, this, SystemClock.uptimeMillis() + 400);
        }

        return true;
    }

    @Override
    public void onLocationArrived(GoogleLocationCoordinate r) {
        // Anything missing along the path to the first result's coordinates ends the call without
        // touching state.
        if (r == null || r.getResults() == null || r.getResults().isEmpty() || r.getResults().get(0) == null || r.getResults().get(0).getGeometry() == null || r.getResults().get(0).getGeometry().getLocation() == null)
            return;

        Location location = new Location("");
        location.setLongitude(r.getResults().get(0).getGeometry().getLocation().getLng());

        location.setLatitude(r.getResults().get(0).getGeometry().getLocation().getLat());

        _location = location;

        // update location manager
        AppManager.getInstance().getLocationManager().setCustomLocation(_location);

        // Forced, so the unchanged query runs again against the new location. With a null query
        // this clears the results instead.
        onQueryTextChange(_currentSearchQuery, true);

        // get address
        if (r != null) {
            _city = r.getResults().get(0).getFormatted_address();
        }

        // set distance
        _distance = 1.0F;

        // update UI
        _userCurrentLocationText.setText(r.getResults().get(0).getFormatted_address());
        _locationsText.dismissDropDown();
        // Simulates a tap on the collapse button, folding the extended location panel and showing
        // the address line again.
        _collapseButton.performClick();
    }

    /**
     * Used when the user picks the current location. A null address, for example when none is
     * known yet, leaves everything as it was.
     */
    public void onLocationArrived(Address address) {
        if (address == null) return;

        Location location = new Location("");
        location.setLongitude(address.getLongitude());
        location.setLatitude(address.getLatitude());

        _location = location;

        // update location manager
        AppManager.getInstance().getLocationManager().setCustomLocation(_location);

        onQueryTextChange(_currentSearchQuery, true);

        // get address
        if (address != null) {
            _city = address.getAddressLine(0);
        }

        _distance = 1.0F;

        String realCity = "";
        if (address.getSubLocality() != null) {
            realCity = address.getSubLocality();
        } else if (address.getLocality() != null) {
            realCity = address.getLocality();
        }

        String realCountry = "";

        if (address.getAddressLine(1) != null)
            realCountry = address.getAddressLine(1).replaceAll("\\d", "");

        _userCurrentLocationText.setText(realCity + ", " + realCountry);
    }

    @Override
    public void onLocationArrived(List<Address> address) {

    }

    /**
     * The custom location set by a picked place or address takes priority over the device's last
     * known location.
     */
    private Location getLocation() {
        if (_location == null) {
            return AppManager.getInstance().getLocationManager().getLastKnownLocation();
        }
        return _location;
    }


    @Override
    public void onClick(View v) {
        // Clearing the text fires the text watcher, which empties the results and shows recents.
        if (v.equals(_xSearchButton)) {
            _searchText.setText("");
        } else if (v.equals(_radiusText)) {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_CATEGORY_NAME_FIRST", (_customBackground ? "custom" : "resource"));
            getBaseActivity().replaceFragmentContent(MapSortFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, bundle);
        } else if (v.equals(_collapseButton)) {
            _extendedWrapper.setVisibility(View.GONE);
            _userCurrentLocationText.setVisibility(View.VISIBLE);
        } else if (v.equals(_userCurrentLocationText)) {
            // Expanding the location panel empties the location field. That fires its text
            // watcher, which drops any custom location through resetLocation.
            _extendedWrapper.setVisibility(View.VISIBLE);
            _userCurrentLocationText.setVisibility(View.GONE);
            _locationsText.setText("");
        } else if (v.equals(_currentLocationText)) {
            // Uses the last known address as the search location, then collapses the panel.
            onLocationArrived(AppManager.getInstance().getLocationManager().getLastKnownAddress());
            _collapseButton.performClick();
        }
    }

    @Override
    public void handleContainerMargins() {
        // This screen draws without the container margins other fragments use.
        removeContainerMargins();
    }
}
