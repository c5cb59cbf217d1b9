/*
 * Top-level category screen: a list of first-level categories over a small static map centred on
 * the user's last known location. The map fragment is taken from the app manager and put into the
 * container, and doMap sets up the map once it is ready, adding a user pin and decorative business
 * pins at random nearby spots. The base class supplies the list and request flow. getServerData
 * asks for categories and trending asks, and createAdapter builds the grid adapter off the main
 * thread before attaching it and revealing the search button. Category taps and the search button
 * move to other fragments through the base activity.
 */
package com.fenrolia.me.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.network.items.server.CategoryFirstLevel;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.items.SerializableLocation;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.CategoriesGridAdapter;
import com.fenrolia.me.ui.adapters.TrendingCategoriesAdapter;
import com.fenrolia.me.views.ParallaxListView;
import com.melnykov.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Random;

public class CategoriesGridFragment extends BaseCategoriesFragment<CategoryFirstLevel> implements View.OnClickListener,
		TrendingCategoriesAdapter.IOnCategoryClicked {

	private FrameLayout _mapContainer;

	private MapFragment _mapFragment;
	/**
	 * Set in onMapReady and cleared in onDestroy, so it is null until the map has loaded.
	 */
	protected GoogleMap _googleMap;
	protected FloatingActionButton _floatingActionButton;

	@Override
	public void onResume() {
		super.onResume();
		// The search radius is reset to the default each time this screen returns.
		AppManager.getInstance().getBusinessLogic().setSearchRadius(Consts.DEFAULT_SEARCH_RADIUS);
		((MainActivity) getActivity()).setNotificationBarColor(Color.BLACK);
		if (_mapFragment != null && _googleMap != null) {
			// If the map fragment was detached while away, the map is cleared and the fragment
			// re-inserted into its container, then set up again.
			if (!_mapFragment.isAdded()) {
				if (_googleMap != null) {
					_googleMap.clear();
				}
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// State-loss commits let this run even after the activity state has been saved.
				ft.remove(_mapFragment).commitAllowingStateLoss();

				ft = fm.beginTransaction();
				ft.replace(R.id.map_contianer, _mapFragment).commitAllowingStateLoss();
				doMap();
			}
		}
	}

	@Override
	protected void setActionBar() {
		getActionBar().hide();
	}

	@Override
	public void initViews(View view) {
		_listView = (ListView) view.findViewById(R.id.items_list);
		_mapContainer = (FrameLayout) view.findViewById(R.id.map_contianer);
		_listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// A shared map fragment is reused unless another screen already holds it, in which case a
		// new one is created.
		_mapFragment = AppManager.getInstance().getMapFragment();
		if (_mapFragment.isAdded()) {
			_mapFragment = MapFragment.newInstance();
		}
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(_mapFragment).commitAllowingStateLoss();

		ft = fm.beginTransaction();
		ft.replace(R.id.map_contianer, _mapFragment).commitAllowingStateLoss();

		initActionButton(view);

		//add empty header to listview
		View emptySpace = new View(getActivity());
		// A blank header 280 units tall, converted through UiUtils.getPxValue, is added through
		// the parallax list so the first rows start below it.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils
				.getPxValue(280));
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = UiUtils.getPxValue(280);
		emptySpace.setLayoutParams(layoutParams);
		((ParallaxListView) _listView).addParallaxedHeaderView(emptySpace, null, false);

		doMap();
	}

	@Override
	public void onDestroy() {
		_handler.removeCallbacksAndMessages(this);
		if (_googleMap != null) {
			_googleMap.clear();
			_googleMap = null;
		}
		// The transaction may throw once the fragment manager is being torn down; such a failure
		// is only logged so destruction carries on.
		try {
			getFragmentManager().beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.runFinalization();
		Runtime.getRuntime().gc();

		super.onDestroy();
	}

	public void doMap() {
		// Posted with this fragment as token and the current uptime, so it runs as soon as the
		// handler gets to it and is dropped by removeCallbacksAndMessages in onDestroy.
		_handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				_mapFragment.getMapAsync(new OnMapReadyCallback() {

					@Override
					public void onMapReady(GoogleMap googleMap) {
						// The map is made static: all gestures, buildings, indoor, traffic and
						// my-location layers are off.
						_googleMap = googleMap;
						_googleMap.clear();
						_googleMap.setBuildingsEnabled(false);
						_googleMap.setIndoorEnabled(false);
						_googleMap.setTrafficEnabled(false);
						_googleMap.getUiSettings().setRotateGesturesEnabled(false);
						_googleMap.getUiSettings().setScrollGesturesEnabled(false);
						_googleMap.getUiSettings().setZoomGesturesEnabled(false);
						_googleMap.setMyLocationEnabled(false);

						Location currentLocation = AppManager.getInstance().getLocationManager()
								.getLastKnownLocation();
						if (currentLocation != null) {
							LatLng currentLocationLatLng = new LatLng(currentLocation.getLatitude(),
									currentLocation.getLongitude());
							// Zoom 15.9 is used only when a last known location exists; otherwise
							// the camera stays where it was.
							_googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocationLatLng, 15.9f));
							MarkerOptions opt = new MarkerOptions().position(currentLocationLatLng);
							opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_map_pin));
							_googleMap.addMarker(opt);
						}
						addRandomBusinessesToMap();
					}
				});
			}
		}, this, SystemClock.uptimeMillis());

	}

	/**
	 * Builds 36 candidate pins, each offset by one delta between 0.0003 and 0.0025 degrees on both
	 * axes. Latitude goes up when i%4 is 0 and longitude when i%3 is 0: i=0 is north-east, i=3
	 * south-east, i=4 north-west, i=1 south-west.
	 */
	private void addRandomBusinessesToMap() {
		Location currentLocation = AppManager.getInstance().getLocationManager().getLastKnownLocation();
		if (currentLocation != null) {
			Random rand = new Random();
			final float min = 0.0003f;
			final float spread = 0.0022f;
			ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
			for (int i = 0; i < 36; i++) {
				// one random offset shared by latitude and longitude
		        float delta = min + rand.nextFloat() * spread;
		        SerializableLocation businessLocation = new SerializableLocation(currentLocation.getLatitude() + (i%4 == 0 ? 1 : -1) * delta, 
		        		currentLocation.getLongitude() + (i%3 == 0 ? 1 : -1) * delta, 0);
		        LatLng businessLatLng = new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude());
		        MarkerOptions businessLatLngOpt = new MarkerOptions().position(businessLatLng);
				businessLatLngOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.business_map_pin));
				markers.add(businessLatLngOpt);
			}
			
			// Ten picks with replacement, so the same pin can be added more than once and fewer
			// than ten spots may show.
			for(int i = 0; i<10; i++){
				int randomIndex = rand.nextInt(markers.size());
				_googleMap.addMarker(markers.get(randomIndex));
			}
		}
	}

	private void animateActionButton() {
		if (_floatingActionButton != null) {
			// On API 19 and up a detached button is skipped, because animating a view not attached
			// to a window cannot start.
			if (Build.VERSION.SDK_INT >= 19) {
				if (!_floatingActionButton.isAttachedToWindow()) {
					return;
				}
			}
		} else {
			return;
		}
		if (Build.VERSION.SDK_INT >= 21) {
			// On API 21 and up the button reveals as a circle from its centre with a radius
			// growing from 0 to its width; older versions fade alpha from 0 to 1. Both run 400 ms
			// after a 100 ms delay and make the button visible when they start.
			Animator anim = ViewAnimationUtils.createCircularReveal(_floatingActionButton,
					(_floatingActionButton.getWidth() / 2),
					(_floatingActionButton.getWidth() / 2),
					0,
					_floatingActionButton.getWidth());
			anim.setDuration(400);
			anim.setStartDelay(100);
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					_floatingActionButton.setVisibility(View.VISIBLE);
				}
			});
			anim.start();
		} else {
			ObjectAnimator anim = ObjectAnimator.ofFloat(_floatingActionButton,
					View.ALPHA,
					new float[] { 0f, 1f });
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					_floatingActionButton.setVisibility(View.VISIBLE);
				}
			});
			anim.setDuration(400);
			anim.setStartDelay(100);
			anim.start();
		}
	}

	@Override
	public void initListeners() {
		super.initListeners();
		_floatingActionButton.setOnClickListener(this);
	}

	@Override
	protected void getServerData() {
		AppManager.getInstance().getBusinessLogic().getFirstLevelCategoriesRequest(_handler);

		AppManager.getInstance().getLiveLogic().getTrendingAsks(_handler);
	}

	@Override
	protected void createAdapter() {
		// An existing adapter with categories is only refreshed; otherwise a new one is built on a
		// background thread.
		if (_adapter != null && _categories != null && !_categories.isEmpty()) {
			_adapter.notifyDataSetChanged();
		} else {

			new Thread(new Runnable() {
				@Override
				public void run() {
					_adapter = new CategoriesGridAdapter(getActivity(), _categories);
					// The adapter is attached only while the fragment is added and still has an
					// activity.
					if (isAdded()) {
						// Setting the adapter and starting the animation are posted back through
						// _handler, and run only if an activity is still attached.
						_handler.postAtTime(new Runnable() {
							@Override
							public void run() {
								if (getActivity() != null) {
									_listView.setAdapter(_adapter);
									animateActionButton();
								}
							}
						}, CategoriesGridFragment.this, SystemClock.uptimeMillis());
					}
				}
			}).start();
		}
	}

	@Override
	protected void handleNextCategoryClick(final CategoryFirstLevel cat, final int redDotVisibility, final View v) {
		handleServiceProviderClick(cat);
	}

	@Override
	protected void handleServiceProviderClick(final CategoryFirstLevel cat) {
		Bundle bundle = new Bundle();
		bundle.putInt("EXTRA_CATEGORY_ID", cat.getCategoryFirstLevelId());
		bundle.putString("EXTRA_CATEGORY_NAME", cat.getCategoryFirstLevelName());
		bundle.putString("EXTRA_CATEGORY_NAME_FIRST", cat.getCategoryFirstLevelName());
		// A category with no verbal description is passed on as private.
		bundle.putBoolean("EXTRA_CATEGORY_PRIVATE", cat.getCategoryFirstLevelVerbalDescription() == null);
		getBaseActivity().replaceFragmentContent(SearchServiceProvidersFragment.class, bundle);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_search: {
				openSearchFragment();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(final View v) {
		if (v.equals(_floatingActionButton)) {
			openSearchFragment();
		}
	}

	private void openSearchFragment() {
		if (getBaseActivity() != null) {
			// Class names are compared so tapping again while search is showing does not stack a
			// second search screen.
			if(!getBaseActivity().getCurrentFragment().getClass().getSimpleName().equals(SearchFragment.class.getSimpleName())){
				getBaseActivity().replaceFragmentContent(SearchFragment.class, true,
						R.anim.slide_in_top, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.slide_out_bottom, null);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected int getLayoutResourceID() {
		return R.layout.categories_grid_layout;
	}

	@Override
	protected int getNetRequestCode() {
		return 1005;
	}

	private void initActionButton(final View view) {
		_floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
	}

	@Override
	public void handleContainerMargins() {
		removeContainerMargins();
	}

	@Override
	public void onNetDataDone(final Object data, final int request) {
		super.onNetDataDone(data, request);

	}

	@Override
	public void onCategoryClicked(CategoryHeading params) {
		Bundle bundle = new Bundle();
		// Second- and third-level ids are added only when the heading has those levels.
		bundle.putBoolean("EXTRA_CATEGORY_PRIVATE", params.getCategoryHeadingVerbalDescription() == null);
		bundle.putInt("EXTRA_CATEGORY_ID", params.getCategoryFirstLevel().getCategoryFirstLevelId());
		if (params.getCategorySecondLevel() != null) {
			bundle.putInt("EXTRA_CAT_ID_2", params.getCategorySecondLevel().getCategorySecondLevelId());
		}

		if (params.getCategoryThirdLevel() != null) {
			bundle.putInt("EXTRA_CAT_ID_3", params.getCategoryThirdLevel().getCategoryThirdLevelId());
		}
		bundle.putString("EXTRA_CATEGORY_NAME", UiUtils.getCategoryNameFromHeading(params));
		bundle.putString("EXTRA_CATEGORY_NAME_FIRST", "resource");
		bundle.putString("EXTRA_CATEGORY_CITY", "");
		getBaseActivity().replaceFragmentContent(SearchServiceProvidersFragment.class, true,
				R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, bundle);
	}
}
