/*
 * Shows search results as markers on a Google map inside a container and, on back, either drops
 * the map at once or animates the container to the size and margins given in the arguments before
 * removing itself. onCreate reads that target geometry and the result list from the arguments.
 * onCreateView inflates the view once and calls initViews, which detaches the map fragment,
 * re-attaches it into map_container in a posted runnable, and then runs doMap. doMap waits for the
 * map and installs the click listener, the info window adapter and the markers. Each marker's
 * snippet holds the address and the result's list index joined by a separator, and both handlers
 * split it to find the SearchResult again.
 */
package com.fenrolia.me.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.LocationManager;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.TreeMap;

public class MapResultsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onMapReady and cleared and nulled when going back, which is why the map helpers check
     * it for null.
     */
    protected GoogleMap _googleMap;
    /**
     * Target geometry read from the arguments; a missing width reads as 0, and a width of 0
     * selects the non-animated paths in onBackPressed and in the info window click.
     */
    private int _animationTargetHeight;
    private int _animationTargetWidth;
    private int _animationTargetleftMargin;
    private int _animationTargettopMargin;
    private int _animationTargetbottomMargin;
    private int _animationTargetrightMargin;

    /**
     * Kept across onCreateView calls, so views and the map are set up only once per instance.
     */
    private View _fragmentView;
    /**
     * Container passed to the first onCreateView; its layout params are animated on back and its
     * height is stretched to the screen height when a profile opens.
     */
    private ViewGroup _container;
    /**
     * Marker snippets store indexes into this list, so its order must stay fixed while markers are
     * shown.
     */
    private ArrayList<SearchResult<?>> _serviceProviders;
    /**
     * Either the app-wide shared map fragment or a fresh one when the shared one is already added.
     */
    private MapFragment _mapFragment;

    @Override
    public void initViews(View fragmentView) {

        // Starts fully transparent; the animated back path raises this alpha from 24 to 255.
        _fragmentView.findViewById(R.id.map_container).getBackground().setAlpha(0);
        _mapFragment = AppManager.getInstance().getMapFragment();

        //fall back to a new instance when the shared map fragment is already added
        if (_mapFragment.isAdded()) {
            _mapFragment = MapFragment.newInstance();
        }

        final FragmentManager man = getFragmentManager();
        // Detached first so it can be placed into map_container by a separate commit in the posted
        // runnable below.
        man.beginTransaction().remove(_mapFragment).commitAllowingStateLoss();

        // Posted with this fragment as the token, so removeCallbacksAndMessages(this) in onDestroy
        // drops it if the fragment goes first; it runs about 12 ms after the current uptime.
        _handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                man.beginTransaction().replace(R.id.map_container, _mapFragment).commitAllowingStateLoss();
                _fragmentView.findViewById(R.id.map_container).setVisibility(View.VISIBLE);
                doMap();
            }
        }, MapResultsFragment.this, SystemClock.uptimeMillis() + 12);

    }

    private void doMap() {

        // The map arrives asynchronously; the listener, the adapter and the markers are installed
        // in that order once it does.
        _mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                _googleMap = googleMap;
                setCustomClickListener();
                setCustorAdapter();
                initMarkers();
            }

            private void setCustomClickListener() {
                if (_googleMap == null) return;

                _googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Snippets have the form "address@!#!@#index", e.g. "12 Main St,
                        // Springfield, IL, US@!#!@#3" splits into the address and "3", giving pos
                        // 3; any other number of parts leaves pos at -1.
                        String str = "" + marker.getSnippet();
                        String[] res = str.split("@!#!@#");

                        int pos = -1;
                        if (res != null && res.length == 2) {
                            pos = Integer.parseInt(res[1]);
                        }
                        ServiceProvider provider = null;
                        if (_serviceProviders != null) {
                            // Only results whose type string equals ServiceProvider's simple name
                            // are cast; other result types give null and nothing opens.
                            provider = ServiceProvider.class.getSimpleName().equals(_serviceProviders.get(pos).searchResultType) ?
                                    (ServiceProvider) _serviceProviders.get(pos).searchResultResult : null;
                        }

                        if (provider != null && provider.getServiceProviderName() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("EXTRA_BUSINESS", provider);
                            bundle.putBoolean("EXTRA_DONT_ANIMATE", true);

                            // With no target width, the profile replaces the content through the
                            // activity with alpha animations. Otherwise it is flipped into
                            // map_button, registered as the current fragment, put on the back
                            // stack, and the container is stretched to full screen height.
                            if (_animationTargetWidth == 0) {
                                getBaseActivity().replaceFragmentContent(ServiceProviderProfileFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha,bundle);
                            } else {

                                FragmentManager fm = getFragmentManager();
                                BaseFragment newFragment = null;
                                try {
                                    // Created by reflection; any failure is printed and the click
                                    // is abandoned before a transaction starts.
                                    newFragment = ServiceProviderProfileFragment.class.newInstance();
                                    newFragment.setArguments(bundle);
                                    getBaseActivity().setCurrentFragment(newFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                FragmentTransaction transaction = fm.beginTransaction();

                                transaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                                        R.animator.card_flip_left_in, R.animator.card_flip_left_out);

                                // Tagged with the profile class's simple name, which is also the
                                // back stack entry name.
                                transaction.replace(R.id.map_button, newFragment, ServiceProviderProfileFragment.class.getSimpleName());
                                transaction.addToBackStack(ServiceProviderProfileFragment.class.getSimpleName()).commitAllowingStateLoss();

                                _container.getLayoutParams().height= FenroliaApplication._screenHeight;

                            }
                        }

                    }
                });

            }


            private void setCustorAdapter() {
                if (_googleMap == null) return;

                // getInfoWindow returns null, so the map draws its default window frame and uses
                // getInfoContents for the inside.
                _googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    // These initializers run when the adapter is created in setCustorAdapter, so
                    // getActivity must be non-null then; one inflated view is reused for every
                    // marker.
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View markerView = inflater.inflate(R.layout.map_list_item, null);

                    @Override
                    public View getInfoContents(Marker marker) {
                        String title = "" + marker.getTitle();
                        String addr = "";
                        String str = marker.getSnippet();

                        // Parsed the same way as in the click listener; addr stays empty when the
                        // snippet does not split into exactly two parts.
                        String[] res = str.split("@!#!@#");
                        int pos = -1;
                        if (res != null && res.length == 2) {
                            addr = res[0] + "";
                            pos = Integer.parseInt(res[1]);
                        }

                        TextView spName = (TextView) markerView.findViewById(R.id.sp_name);
                        TextView spAddress = (TextView) markerView.findViewById(R.id.sp_address);

                        spName.setTypeface(AppManager.getInstance().getTypeFaceRegular());
                        spAddress.setTypeface(AppManager.getInstance().getTypeFaceLight());

                        spName.setText(title);
                        spAddress.setText(addr);

                        ServiceProvider provider = ServiceProvider.class.getSimpleName().equals(_serviceProviders.get(pos).searchResultType) ?
                                (ServiceProvider) _serviceProviders.get(pos).searchResultResult : null;

                        RelativeLayout faces = (RelativeLayout) markerView.findViewById(R.id.faces);
                        // All four avatar slots are hidden first because the reused view may still
                        // show avatars from the previous marker.
                        faces.findViewById(R.id.friend_image_1).setVisibility(View.GONE);
                        faces.findViewById(R.id.friend_image_2).setVisibility(View.GONE);
                        faces.findViewById(R.id.friend_image_3).setVisibility(View.GONE);
                        faces.findViewById(R.id.friend_image_4).setVisibility(View.GONE);

                        if (provider != null) {
                            UiUtils.buildFriendsAvatarsLayoutForProvider(faces, provider, DrawableCache.getInstance());
                        }
                        return markerView;
                    }

                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }
                });

            }

            // Walks the results in list order and adds at most 25 markers, one per provider id,
            // for providers with coordinates within the distance limit, then focuses one and
            // enables the my-location layer.
            private void initMarkers() {
                if (_googleMap == null) return;

                Marker bestMarker = null;
                ServiceProvider provider = null;

                // Keyed by provider id, so a provider listed twice gets one marker. The value
                // keeps the anonymous count next to the marker, for picking the marker to focus.
                TreeMap<Integer, Pair<Integer, Marker>> markers = new TreeMap<Integer, Pair<Integer, Marker>>();
                if (_serviceProviders != null) {
                    // The custom location from the location manager is the origin for every
                    // distance check.
                    Location myLocation = AppManager.getInstance().getLocationManager().getCustomLocation();
                    LocationManager locationManager = AppManager.getInstance().getLocationManager();
                    // Decoded once; each marker gets its own mutable ARGB_8888 copy, so drawing a
                    // count never alters the shared bitmap.
                    Bitmap myMarkerImage = BitmapFactory.decodeResource(getResources(), R.drawable.map_heart);
                    for (int i = 0; i < _serviceProviders.size(); i++) {

                        // Checked before each result, so the loop stops as soon as 25 markers are
                        // stored.
                        if (markers.size() == 25)
                            break;

                        provider = ServiceProvider.class.getSimpleName().equals(_serviceProviders.get(i).searchResultType) ?
                                (ServiceProvider) _serviceProviders.get(i).searchResultResult : null;

                        if (provider == null)
                            continue;

                        if (provider.getServiceProviderLatitude() != null && provider.getServiceProviderLongitude() != null) {

                            if (_googleMap != null && !markers.containsKey(provider.getServiceProviderId())) {
                                // The value returned by findDistanceBetweenGeoPoints is divided by
                                // 1.6, e.g. 20 gives 12.5 and passes the limit, while 25 gives
                                // 15.625 and is skipped.
                                double distanceMiles = locationManager.findDistanceBetweenGeoPoints(myLocation.getLatitude(), myLocation.getLongitude(), provider.getServiceProviderLatitude(), provider.getServiceProviderLongitude()) / 1.6;

                                // Written as a negation, so exactly 15 passes, and so does NaN,
                                // because every comparison with NaN is false.
                                if (!(distanceMiles > 15)) {
                                    BitmapDescriptor icon;
                                    // A positive anonymous count is drawn onto the icon; zero or
                                    // less gives the plain heart.
                                    if (provider.getServiceProviderAnonymousCount() > 0) {
                                        icon = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(myMarkerImage.copy(Bitmap.Config.ARGB_8888, true), provider.getServiceProviderAnonymousCount() + ""));
                                    } else {
                                        icon = BitmapDescriptorFactory.fromBitmap(myMarkerImage.copy(Bitmap.Config.ARGB_8888, true));
                                    }

                                    // Null address parts are concatenated as the text "null".
                                    String address = provider.getServiceProviderHouseNumber() + " " + provider.getServiceProviderStreetName() + ", "
                                            + provider.getServiceProviderCity() + ", " + provider.getServiceProviderState() + ", "
                                            + provider.getServiceProviderCountry();

                                    // The index stored is i, the position in _serviceProviders,
                                    // not the marker count, so skipped results leave gaps.
                                    String snippet = address + "@!#!@#" + i;

                                    LatLng latlng = new LatLng(provider.getServiceProviderLatitude(), provider.getServiceProviderLongitude());
                                    MarkerOptions marker = new MarkerOptions().position(latlng);

                                    marker.title(provider.getServiceProviderName());
                                    marker.snippet(snippet);
                                    marker.icon(icon);
                                    // The value pairs the anonymous count with the Marker returned
                                    // by addMarker.
                                    markers.put(provider.getServiceProviderId(), new Pair<Integer, Marker>(provider.getServiceProviderAnonymousCount(), _googleMap.addMarker(marker)));
                                }
                            }
                        }

                    }

                    // Picks the highest anonymous count; the strict comparison keeps the lowest
                    // provider id on ties. For example, counts {5:2, 9:4, 12:4} select id 9, and
                    // if every count is 0 the lowest id wins, since 0 beats -1.
                    int maxCount = -1;
                    for (Pair<Integer, Marker> p : markers.values()) {

                        if (p.first > maxCount) {
                            maxCount = p.first;
                            bestMarker = p.second;
                        }
                    }

                    if (bestMarker != null) {
                        // The chosen provider's own marker shows its info window.
                        bestMarker.showInfoWindow();
                        // Centres the camera on the chosen marker at zoom 13.2.
                        _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bestMarker.getPosition(), 13.2f));
                    }
                    // Enabled whenever the result list is non-null, even when no marker was added.
                    _googleMap.setMyLocationEnabled(true);

                    // Empty when no result had coordinates within the limit.
                    if (markers.isEmpty()) {
                        Toast.makeText(getActivity(), "No businesses are near you.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    /**
     * Draws the text centred on the given bitmap in place and returns that same bitmap, which must
     * therefore be mutable. The size starts at 11 units through getPxValue and drops to 6 when the
     * measured width reaches the canvas width minus 4.
     */
    private Bitmap writeTextOnDrawable(Bitmap bitmap, String text) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(AppManager.getInstance().getTypeFaceRegular());
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setTextSize(UiUtils.getPxValue(11));
        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(bitmap);
        //If the text is bigger than the canvas , reduce the font size
        if (textRect.width() >= (canvas.getWidth() - 4))     //the padding on either sides is considered as 4, so as to appropriately fit in the text
            paint.setTextSize(UiUtils.getPxValue(6));

        // Horizontal centre; with CENTER alignment drawText centres the text on this x.
        int xPos = (canvas.getWidth() / 2);

        //"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) - UiUtils.getPxValue(3);
        canvas.drawText(text, xPos, yPos, paint);

        return bitmap;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Drops the runnable posted in initViews, which uses this fragment as its token.
        _handler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null; absent ints read as 0, which makes back handling and
        // profile opening non-animated.
        _animationTargetWidth = getArguments().getInt("EXTRA_WIDTH");
        _animationTargetHeight = getArguments().getInt("EXTRA_HEIGHT");

        _animationTargetleftMargin = getArguments().getInt("EXTRA_LEFTMARGIN");
        _animationTargettopMargin = getArguments().getInt("EXTRA_TOPMARGIN");
        _animationTargetbottomMargin = getArguments().getInt("EXTRA_BOTTOMMARGIN");
        _animationTargetrightMargin = getArguments().getInt("EXTRA_RIGHTMARGIN");

        // Null when the argument is absent, in which case initMarkers adds no markers.
        _serviceProviders = (ArrayList<SearchResult<?>>) getArguments().getSerializable("EXTRA_PROVIDER");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated and initialised only on the first call; later calls detach the kept view from
        // its old parent and reuse it.
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.map_results_fragment_layout, container, false);
            _container = container;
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
    public void onNetDataDone(Object data, int requestCode) {

    }

    @Override
    public void onNetError(int errorCode, Object data, int requestCode) {

    }

    @Override
    public void handleContainerMargins() {

        // Delegates margin handling to the base class.
        addContainerMargins();

    }

    @Override
    public boolean onBackPressed() {

        // Without a target width, the map is cleared and its fragment removed right away, and
        // false is returned, whereas the animated path returns true.
        if (_animationTargetWidth == 0) {

            _fragmentView.findViewById(R.id.map_container).getBackground().setAlpha(1);

            if (_googleMap != null) {
                _googleMap.clear();
                _googleMap = null;
            }

            getFragmentManager().beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
            _fragmentView.findViewById(R.id.map_container).setVisibility(View.VISIBLE);
            return false;
        }

        // Each holder runs from the container's current value to its target; the property names
        // serve only as keys for getAnimatedValue.
        PropertyValuesHolder width = PropertyValuesHolder.ofInt("EXTRA_WIDTH", _container.getWidth(), _animationTargetWidth);
        PropertyValuesHolder height = PropertyValuesHolder.ofInt("EXTRA_HEIGHT", _container.getHeight(), _animationTargetHeight);
        PropertyValuesHolder leftmargin = PropertyValuesHolder.ofInt("EXTRA_LEFTMARGIN", ((RelativeLayout.LayoutParams) _container.getLayoutParams()).leftMargin, _animationTargetleftMargin);
        PropertyValuesHolder topmargin = PropertyValuesHolder.ofInt("EXTRA_TOPMARGIN", ((RelativeLayout.LayoutParams) _container.getLayoutParams()).topMargin, _animationTargettopMargin);
        PropertyValuesHolder bottommargin = PropertyValuesHolder.ofInt("EXTRA_BOTTOMMARGIN", ((RelativeLayout.LayoutParams) _container.getLayoutParams()).bottomMargin, _animationTargetbottomMargin);
        PropertyValuesHolder rightmargin = PropertyValuesHolder.ofInt("EXTRA_RIGHTMARGIN", ((RelativeLayout.LayoutParams) _container.getLayoutParams()).rightMargin, _animationTargetrightMargin);

        // Both map backgrounds fade from alpha 24 up to fully opaque 255 while the container
        // moves.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofInt("alpha", 24, 255);

        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(width, height, leftmargin, topmargin, bottommargin, rightmargin, alpha);
        // All seven values change together over 200 ms.
        animator.setDuration(200);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                Integer val_w = (Integer) animation.getAnimatedValue("EXTRA_WIDTH");
                Integer val_h = (Integer) animation.getAnimatedValue("EXTRA_HEIGHT");
                Integer val_leftmargin = (Integer) animation.getAnimatedValue("EXTRA_LEFTMARGIN");
                Integer val_topmargin = (Integer) animation.getAnimatedValue("EXTRA_TOPMARGIN");
                Integer val_bottommargin = (Integer) animation.getAnimatedValue("EXTRA_BOTTOMMARGIN");
                Integer val_rightmargin = (Integer) animation.getAnimatedValue("EXTRA_RIGHTMARGIN");
                Integer val_a = (Integer) animation.getAnimatedValue("alpha");

                // Every frame writes the width, height and four margins into the same layout
                // params, then requests a single layout at the end.
                _container.getLayoutParams().width = val_w;
                _container.getLayoutParams().height = val_h;
                _fragmentView.findViewById(R.id.map_container).getBackground().setAlpha(val_a);
                _container.findViewById(R.id.map_image).getBackground().setAlpha(val_a);
                ((RelativeLayout.LayoutParams) _container.getLayoutParams()).leftMargin = val_leftmargin;
                ((RelativeLayout.LayoutParams) _container.getLayoutParams()).topMargin = val_topmargin;
                ((RelativeLayout.LayoutParams) _container.getLayoutParams()).bottomMargin = val_bottommargin;
                ((RelativeLayout.LayoutParams) _container.getLayoutParams()).rightMargin = val_rightmargin;

                _fragmentView.requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
                                 @Override
                                 public void onAnimationEnd(Animator animation) {

                                     // Once the container has reached its target, this fragment is
                                     // popped, removed by its class-name tag, and the search
                                     // fragment underneath is resumed by hand.
                                     _container.setBackgroundColor(Color.TRANSPARENT);
                                     if (getActivity() != null) {

                                         FragmentManager fragmentManager = getFragmentManager();

                                         FragmentTransaction transaction = fragmentManager.beginTransaction();
                                         // Looked up before the back stack is popped, using this
                                         // class's simple name as the tag.
                                         Fragment top = fragmentManager.findFragmentByTag(MapResultsFragment.this.getClass().getSimpleName());

                                         try {
                                             fragmentManager.popBackStackImmediate();
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }
                                         if (top != null) {
                                             transaction.remove(top);
                                         }
                                         transaction.commitAllowingStateLoss();

                                         // Looks up the provider search fragment by tag first,
                                         // then the term search fragment.
                                         Fragment fragment = fragmentManager.findFragmentByTag(SearchServiceProvidersFragment.class.getSimpleName());
                                         if (fragment == null) {
                                             fragment = fragmentManager.findFragmentByTag(SearchTermServiceProvidersFragment.class.getSimpleName());
                                         }

                                         fragment.onResume();
                                     }
                                 }

                                 @Override
                                 public void onAnimationStart(Animator animation) {
                                     // The map is cleared and its fragment removed as soon as the
                                     // animation starts, so the container shrinks without the live
                                     // map.
                                     if (_googleMap != null) {
                                         _googleMap.clear();
                                         _googleMap = null;
                                     }
                                     getFragmentManager().beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
                                     _fragmentView.findViewById(R.id.map_container).setVisibility(View.VISIBLE);

                                 }
                             }
        );

        animator.start();

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every menu item while this fragment is shown.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // "" + turns a missing category name into the text "null"; 0xff000000 is opaque black as
        // ARGB.
        setActionBar(getArguments().getString("EXTRA_CATEGORY_NAME") + "", 1, 0xff000000);
    }
}
