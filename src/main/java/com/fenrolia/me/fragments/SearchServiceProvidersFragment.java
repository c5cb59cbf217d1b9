/*
 * Shows category search results as a list topped by a small map of nearby providers that cannot be
 * panned or zoomed, plus a search header and an optional ad header. initViews attaches a
 * MapFragment and a blank list header, and doMap centres the map on the last known location once
 * it is ready. When a provider page arrives, onNetDataDone redraws the markers from
 * _serviceProviders and rebuilds the headers, while a separate response only stores the ad that
 * addAdHeader renders. Tapping the map or its blank header opens MapResultsFragment with the same
 * results, and a subcategory tooltip may be posted after a delay with this fragment as the handler
 * token.
 */
package com.fenrolia.me.fragments;

import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.Advertisement;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.LocationManager;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.views.AsyncImageView;
import com.fenrolia.me.views.tooltip.ToolTip;
import com.fenrolia.me.views.tooltip.ToolTipView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.TreeMap;

public class SearchServiceProvidersFragment extends ServiceProvidersFragment {

    /**
     * Tooltip currently on screen, or null; onPause and scrollStarted remove it and reset the
     * field.
     */
    protected ToolTipView _toolTipView;
    /**
     * Set only inside onMapReady, so it stays null until the map has loaded; initMarkers returns
     * early while it is null, and onDestroy nulls it again.
     */
    protected GoogleMap _googleMap;
    /**
     * Either the shared instance from AppManager or, when that one is already added elsewhere, a
     * fresh MapFragment.
     */
    protected MapFragment _mapFragment;
    protected FrameLayout _mapContainer;
    /**
     * Inflated once in addHeader and reused on every rebuild; it is also the tooltip's anchor.
     */
    protected View _header;
    private View _adView;
    /**
     * Ad stored from the response with id 1097; addAdHeader shows nothing while it is null.
     */
    private Advertisement _ad;

    @Override
    public void onResume() {
        super.onResume();
        if (_mapFragment != null && _googleMap != null && !_mapFragment.isAdded()) {
            if (_googleMap != null) {
                _googleMap.clear();
            }
            FragmentManager fm = getFragmentManager();
            // Removing before replacing detaches the fragment from any earlier position so replace
            // can attach it to this container; both commits allow state loss so they do not throw
            // after state has been saved.
            fm.beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
            fm.beginTransaction().replace(R.id.map_contianer, _mapFragment).commitAllowingStateLoss();
            doMap();
            if (_serviceProviders != null) {
                initMarkers();
            }
        }
    }

    @Override
    public void initViews(View fragmentView) {
        super.initViews(fragmentView);
        _mapContainer = (FrameLayout) fragmentView.findViewById(R.id.map_contianer);
        // The MapFragment is shared through AppManager; if another screen still holds it (isAdded
        // true), a new instance is created instead of moving the shared one.
        _mapFragment = AppManager.getInstance().getMapFragment();
        if (_mapFragment.isAdded()) {
            _mapFragment = MapFragment.newInstance();
        }
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
        fm.beginTransaction().replace(R.id.map_contianer, _mapFragment).commitAllowingStateLoss();
        // A blank view of UiUtils.getPxValue(280) height becomes the first list header; it is not
        // selectable, and a tap on it opens the map results screen.
        View header = new View(getActivity());
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMapResults();
            }
        });
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.getPxValue(280));
        params.width = AbsListView.LayoutParams.MATCH_PARENT;
        params.height = UiUtils.getPxValue(280);
        header.setLayoutParams(params);
        _providersListView.addHeaderView(header, null, false);
        doMap();
    }

    protected void doMap() {
        // The callback runs once the map is ready; the map is made static by turning off
        // buildings, indoor maps, traffic, the my-location layer and rotate, scroll and zoom
        // gestures.
        _mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                _googleMap = googleMap;
                _googleMap.setBuildingsEnabled(false);
                _googleMap.setIndoorEnabled(false);
                _googleMap.setTrafficEnabled(false);
                _googleMap.getUiSettings().setRotateGesturesEnabled(false);
                _googleMap.getUiSettings().setScrollGesturesEnabled(false);
                _googleMap.getUiSettings().setZoomGesturesEnabled(false);
                _googleMap.setMyLocationEnabled(false);
                // Centres on the last known location at zoom 15.9 and marks it with a black pin; a
                // later initMarkers call clears the map, which removes this pin along with every
                // other marker.
                Location location = AppManager.getInstance().getLocationManager().getLastKnownLocation();
                LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 15.9f));
                MarkerOptions options = new MarkerOptions().position(loc);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_map_pin));
                _googleMap.addMarker(options);
            }
        });
    }

    /**
     * Redraws provider pins from _serviceProviders: one marker per provider id that has
     * coordinates and lies within range of the custom location, then the info window of the
     * provider with the highest anonymous count is opened and the camera zooms to it at 14.8.
     */
    private void initMarkers() {
        if (_googleMap == null)
            return;
        _googleMap.clear();
        // A map tap has the same effect as tapping the blank list header: it opens
        // MapResultsFragment.
        _googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                openMapResults();
            }
        });
        // Keyed by provider id and holding each provider's anonymous count and marker; the keys
        // double as the duplicate check, and an empty map at the end means no marker was placed.
        TreeMap<Integer, Pair<Integer, Marker>> idsAndCounts = new TreeMap<>();

        if (_serviceProviders != null) {
            Location mLoc = AppManager.getInstance().getLocationManager().getCustomLocation();
            LocationManager locationManager = AppManager.getInstance().getLocationManager();
            // One icon bitmap is decoded once and shared by every marker drawn in this pass.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.business_map_pin).copy(
                            Bitmap.Config.ARGB_8888, true));

            ServiceProvider sp;
            for (int i = 0; i < _serviceProviders.size(); i++) {
                sp = null;
                // Only entries whose searchResultType equals the simple class name of
                // ServiceProvider are drawn; other result types are skipped.
                if (ServiceProvider.class.getSimpleName().equals(_serviceProviders.get(i).searchResultType)) {
                    sp = (ServiceProvider) _serviceProviders.get(i).searchResultResult;
                }
                if (sp == null) continue;
                if (sp.getServiceProviderLatitude() == null || sp.getServiceProviderLongitude() == null)
                    continue;
                if (_googleMap != null) {
                    // Skip duplicates and providers farther than 15 miles away
                    if (idsAndCounts.containsKey(sp.getServiceProviderId()) ||
                            locationManager.findDistanceBetweenGeoPoints(mLoc.getLatitude(),
                                    mLoc.getLongitude(), sp.getServiceProviderLatitude(),
                                    sp.getServiceProviderLongitude()) / 1.6 > 15)
                        continue;
                    // Reached only for the first occurrence of an id within range; a raw distance
                    // of 24 gives 24 / 1.6 = 15.0, which is not above 15 and is kept, while 25
                    // gives 15.625 and is skipped.
                    LatLng loc = new LatLng(sp.getServiceProviderLatitude(), sp.getServiceProviderLongitude());
                    MarkerOptions options = new MarkerOptions().position(loc);
                    options.icon(icon);
                    idsAndCounts.put(sp.getServiceProviderId(), new Pair<>(
                            sp.getServiceProviderAnonymousCount(), _googleMap.addMarker(options)));
                }
            }
            // TreeMap iterates ids in ascending order and the comparison is strict, so on a tie
            // the lowest id wins; starting from -1 lets a count of 0 still be chosen.
            int maxValue = -1;
            Marker marker = null;
            for (Pair<Integer, Marker> item : idsAndCounts.values()) {
                if (item.first > maxValue) {
                    maxValue = item.first;
                    marker = item.second;
                }
            }
            if (marker != null) {
                // The best provider's own marker shows its info window, and the camera then zooms
                // to it.
                marker.showInfoWindow();
                _googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), 14.8f));
            }
            // An empty map covers both no usable providers and all of them being out of range, so
            // the toast appears in either case.
            if (idsAndCounts.isEmpty()) {
                Toast.makeText(getActivity(), "No businesses are near you.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hands the full result list, serialized into the bundle, and the category name to
     * MapResultsFragment.
     */
    private void openMapResults() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PROVIDER", _serviceProviders);
        bundle.putString("EXTRA_CATEGORY_NAME", _categoryName);
        getBaseActivity().replaceFragmentContent(
                MapResultsFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha,
                R.anim.anim_alpha2, R.anim.anim_alpha, bundle);
    }

    @Override
    protected void getInitialProviders() {
        // First page: offset 0 and page size 20, filtered by category ids, city, sort order and
        // the open-now flag around the custom location.
        AppManager.getInstance().
                getBusinessLogic().getServiceProvideByCatIdRequest(_handler, _categoriesIds,
                _categoryName, _city, 0, 20, _sortByDistance,
                _openNow, AppManager.getInstance().getLocationManager().getCustomLocation());
        // The ad request goes out at the same time with the same query and paging, but without the
        // open-now flag.
        AppManager.getInstance().
                getBusinessLogic().getAdForSearchQuery(_handler, _categoriesIds,
                _categoryName, _city, 0, 20, _sortByDistance,
                AppManager.getInstance().getLocationManager().getCustomLocation());
    }

    @Override
    protected void getMoreProviders() {
        // The next page starts after the providers already loaded: the adapter's extra items are
        // subtracted from the list size, so 23 entries with 3 extras request offset 20.
        AppManager.getInstance().
                getBusinessLogic().getServiceProvideByCatIdRequest(_handler, _categoriesIds,
                _categoryName, _city, _serviceProviders.size() - _adapter.getExtraItemsCount(),
                20, _sortByDistance, _openNow,
                AppManager.getInstance().getLocationManager().getCustomLocation());
    }

    @Override
    public void onNetDataDone(Object data, int id) {
        super.onNetDataDone(data, id);
        // Responses with id 1097 are cast to Advertisement and only stored; any other id rebuilds
        // markers, headers and the tooltip. Since addAdHeader runs only from addHeader, an ad
        // arriving after the provider page appears only with the next non-ad response.
        if (id == 1097) {
            if (data != null && getActivity() != null) {
                _ad = (Advertisement) data;
            }
        } else {
            initMarkers();
            addHeader();
            showCategoriesToolTip();
        }
    }

    @Override
    public void onDestroy() {
        // Pending work posted with this fragment as token is dropped first; the map is then
        // cleared and released, and the map fragment is removed so a later initViews finds it not
        // added and can reuse it.
        _handler.removeCallbacksAndMessages(this);
        if (_googleMap != null) {
            _googleMap.clear();
            _googleMap = null;
        }
        // Any exception from the removal is printed and swallowed, so super.onDestroy still runs.
        try {
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Builds the search header once and reattaches it on every provider response: removing it
     * first keeps repeated calls from adding it twice, and re-adding places it after the blank map
     * header. The ad header is attached afterwards, so it sits below this one.
     */
    private void addHeader() {
        if (_header == null && getActivity() != null) {
            _header = LayoutInflater.from(getActivity()).
                    inflate(R.layout.search_results_header, null);
        }
        if (_header == null)
            return;
        _providersListView.removeHeaderView(_header);

        ((TextView) _header.
                findViewById(R.id.category_text)).setTypeface(AppManager.getInstance().getTypeFaceLight());
        ((TextView) _header.
                findViewById(R.id.showing)).setTypeface(AppManager.getInstance().getTypeFaceLight());
        ((TextView) _header.
                findViewById(R.id.sort)).setTypeface(AppManager.getInstance().getTypeFaceLight());


        ((TextView) _header.findViewById(R.id.sort)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort label opens the toolbar's overflow menu, only when the activity has a
                // view with the toolbar id and that view is a Toolbar.
                if (getActivity() != null && getActivity().findViewById(R.id.toolbar) != null &&
                        getActivity().findViewById(R.id.toolbar) instanceof Toolbar) {
                    Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                    toolbar.showOverflowMenu();
                }
            }
        });
        ((TextView) _header.findViewById(R.id.category_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In term mode the category label does nothing; otherwise it opens
                // CategoriesListFragment for the first of _categoriesIds with the current category
                // name.
                if (!_isTermMode) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_CATEGORY_ID", _categoriesIds.first);
                    bundle.putString("EXTRA_CATEGORY_NAME", _categoryName);
                    getBaseActivity().replaceFragmentContent(
                            CategoriesListFragment.class, bundle);
                }
            }
        });
        ((TextView) _header.findViewById(R.id.category_text)).setText(_categoryName);
        _providersListView.addHeaderView(_header, null, false);

        addAdHeader();
    }

    /**
     * Does nothing until an ad has been stored. The ad row is inflated once and removed before
     * being filled and re-added, so each call leaves a single ad header.
     */
    private void addAdHeader() {
        if (_ad == null)
            return;
        if (_adView == null && getActivity() != null) {
            _adView = LayoutInflater.from(getActivity()).
                    inflate(R.layout.search_results_ad_list_item, null);
        }
        _providersListView.removeHeaderView(_adView);
        TextView title = (TextView) _adView.findViewById(R.id.title);
        TextView subTitle = (TextView) _adView.findViewById(R.id.subtitle);
        TextView adTitle = (TextView) _adView.findViewById(R.id.ad_title);
        TextView comment = (TextView) _adView.findViewById(R.id.business_comment);
        TextView favBubble = (TextView) _adView.findViewById(R.id.favs_text);
        AsyncImageView image = (AsyncImageView) _adView.findViewById(R.id.business_image);
        ProgressBar progressBar = (ProgressBar) _adView.findViewById(R.id.progressbar);
        RelativeLayout friends = (RelativeLayout) _adView.findViewById(R.id.friends_layout);
        TextView mores = (TextView) _adView.findViewById(R.id.friends_more_count);


        title.setTypeface(AppManager.getInstance().getProximaNovaLight());
        subTitle.setTypeface(AppManager.getInstance().getTypeFaceLight());
        mores.setTypeface(AppManager.getInstance().getTypeFaceLight());
        comment.setTypeface(AppManager.getInstance().getTypeFaceLight());
        adTitle.setTypeface(AppManager.getInstance().getTypeFaceBold());
        favBubble.setTypeface(AppManager.getInstance().getTypeFaceLight());

        title.setText(_ad.getServiceProvider().getServiceProviderName());
        // Distance uses the last known location, not the custom one, and stays empty when that
        // location or either provider coordinate is missing.
        Location loc = AppManager.getInstance().getLocationManager().getLastKnownLocation();
        String distance = "";
        if (loc != null && _ad.getServiceProvider().getServiceProviderLatitude() != null &&
                _ad.getServiceProvider().getServiceProviderLongitude() != null) {
            // The raw distance divided by 1.61 is rounded to two decimals: 3.0 gives 1.8634, times
            // 100 rounds to 186, shown as "1.86 Mi.".
            distance = (double) Math.round(
                    (AppManager.getInstance().getLocationManager().findDistanceBetweenGeoPoints(loc.getLatitude(),
                            loc.getLongitude(), _ad.getServiceProvider().getServiceProviderLatitude(),
                            _ad.getServiceProvider().getServiceProviderLongitude()) / 1.61) * 100) / 100.0d + " Mi.";
        }
        subTitle.setText(UiUtils.getAddressAndDistanceFromSP(_ad.getServiceProvider(), distance));

        adTitle.setText(_ad.getAdvertisementName());
        String commentText = _ad.getAdvertisementMessage();
        if (commentText == null || commentText.isEmpty()) {
            comment.setVisibility(View.GONE);
        } else {
            comment.setVisibility(View.VISIBLE);
            comment.setText(commentText);
        }
        // Friends beyond those listed are the count minus one minus the list size, so a count of 5
        // with 2 listed shows "+2"; a result of 0 or less hides the label, and a missing count or
        // list gives 0.
        int moreFriends = 0;
        if (_ad.getServiceProvider().getServiceProviderUserFriendsCount() == null ||
                _ad.getServiceProvider().getServiceProviderUserFriends() == null) {
            moreFriends = 0;
        } else {
            moreFriends = _ad.getServiceProvider().getServiceProviderUserFriendsCount() - 1 -
                    _ad.getServiceProvider().getServiceProviderUserFriends().size();
        }
        UiUtils.buildFriendsAvatarsLayoutForProvider(friends, _ad.getServiceProvider(), DrawableCache.getInstance());
        if (moreFriends > 0) {
            mores.setText("+" + moreFriends);
            mores.setVisibility(View.VISIBLE);
        } else {
            mores.setVisibility(View.GONE);
        }
        // A photo with one link uses that href; with two links, the first href is taken if its rel
        // is "Original", otherwise the second; with no photo or another link count, the provider
        // picture template is filled with the provider id and its size switched from "Small" to
        // "Original".
        String thumbURL = String.format(Consts.BUSINESS_PICTURE_PREFIX,
                _ad.getServiceProvider().getServiceProviderId(), "Small");
        String url = _ad.getPhoto() != null && _ad.getPhoto().links.size() == 1 ?
                _ad.getPhoto().links.get(0).href : thumbURL.replace("Small", "Original");
        url = _ad.getPhoto() != null && _ad.getPhoto().links.size() == 2 ?
                (_ad.getPhoto().links.get(0).rel.equals("Original") ?
                        _ad.getPhoto().links.get(0).href : _ad.getPhoto().links.get(1).href) : url;
        image.setUseOriginalSize(false);
        image.setRoundedCorner(false);
        // The image is sampled to UiUtils.getPxValue of half the screen width and reports loading
        // through the row's progress bar.
        image.setSampleSize(UiUtils.getPxValue(FenroliaApplication._screenWidth / 2));
        image.setProgressBar(progressBar);
        image.setRemoteURI(url);
        image.setIDrawableCache(DrawableCache.getInstance());
        image.loadImage();
        _adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap first reports the click with the same query parameters, then opens the
                // provider's profile with the ad's provider serialized in the bundle.
                AppManager.getInstance().getBusinessLogic().
                        adClickedForSearchQuery(_handler, _ad, _categoriesIds, _categoryName,
                                _city, 0, 20, _sortByDistance,
                                AppManager.getInstance().getLocationManager().getCustomLocation());
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_BUSINESS", _ad.getServiceProvider());
                getBaseActivity().replaceFragmentContent(
                        ServiceProviderProfileFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha,
                        R.anim.anim_alpha2, R.anim.anim_alpha, bundle);
            }
        });
        _providersListView.addHeaderView(_adView, null, false);
    }

    /**
     * The tooltip is scheduled only when isFirstTime returns false for the first key and true for
     * the final key; it runs one second later, anchored above the search header inside the
     * fragment's root view.
     */
    protected void showCategoriesToolTip() {
        if (!AppManager.getInstance().isFirstTime("showCategoriesToolTip") &&
                AppManager.getInstance().isFirstTime("showCategoriesToolTipFinal")) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ToolTip toolTip = new ToolTip.Builder()
                            .withText("Tap to change subcategory")
                            .withBackgroundColor(Color.BLACK)
                            .withTextColor(Color.WHITE)
                            .withTextSize(UiUtils.getPxValue(12))
                            .withPadding(UiUtils.getPxValue(12), UiUtils.getPxValue(12),
                                    UiUtils.getPxValue(12), UiUtils.getPxValue(12))
                            .withCornerRadius(24)
                            .withTypeface(AppManager.getInstance().getTypeFaceLight())
                            .build();
                    _toolTipView = new ToolTipView.Builder(getActivity())
                            .withAnchor(_header)
                            .withToolTip(toolTip)
                            .withGravity(Gravity.TOP)
                            .withParent((ViewGroup) _fragmentView)
                            .build();
                    _toolTipView.show();
                }
            };
            // The fragment is the token, so onDestroy can cancel the pending tooltip
            Object token = SearchServiceProvidersFragment.this;
            _handler.postAtTime(runnable, token, SystemClock.uptimeMillis() + 1000);
        }
    }

    @Override
    public void onPause() {
        // The tooltip is removed on pause and at the start of a scroll; nulling the field makes a
        // second call do nothing.
        if (_toolTipView != null) {
            _toolTipView.remove();
            _toolTipView = null;
        }
        super.onPause();
    }

    @Override
    protected void scrollStarted() {
        if (_toolTipView != null) {
            _toolTipView.remove();
            _toolTipView = null;
        }
    }
}
