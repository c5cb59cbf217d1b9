/*
 * Shows a map centred on the app's custom location with a shaded circle whose radius follows a
 * seek bar, and saves that radius as the search distance when the done action is chosen. initViews
 * wires the seek bar, removes the shared map fragment from any earlier container, and posts a
 * runnable about 12 ms later that puts it into map_container and calls doMap. doMap waits for the
 * GoogleMap, locks its gestures and creates _radiusCircle and a pin; until then, seek bar moves
 * are ignored. The circle's radius in metres is the state shared by the seek bar handler and the
 * done action, which converts it back to miles.
 */
package com.fenrolia.me.fragments;

import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.UiUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapSortFragment extends BaseFragment implements View.OnClickListener
{
	// member variables
	private View _fragmentView;
	private SeekBar _radiusSeekBar;
	/**
	 * Notified through radiusChanged after the done action runs; stays null unless
	 * setOnradiusChangedListener is called.
	 */
	private ServiceProvidersFragment _onRadiusChangedListener;
	private MapFragment _mapFragment;
	protected GoogleMap _googleMap;

	/**
	 * Null until the map callback in doMap runs; the seek bar handler and the done action both
	 * check it before use.
	 */
	protected Circle _radiusCircle;
	// member variables

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// The inflated view is kept across view re-creation, so initViews and initListeners run
		// once per fragment instance; later calls only detach the cached view from its old parent
		// so it can be returned again.
		if (_fragmentView == null)
		{
			_fragmentView = inflater.inflate(R.layout.sort_map_results_fragment_layout, container, false);

			initViews(_fragmentView);
			initListeners();
		}
		else
		{
			if (_fragmentView.getParent() != null)
			{
				((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
			}
		}
		return _fragmentView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setActionBar("Filter Distance", 1, Color.BLACK);
	}

	@Override
	public void initViews(final View fragmentView)
	{
		// The app-wide map fragment is reused, but if it is already attached somewhere a fresh
		// instance is made instead.
		_mapFragment = AppManager.getInstance().getMapFragment();

		if (_mapFragment.isAdded())
		{
			_mapFragment = MapFragment.newInstance();
		}

		_radiusSeekBar = (SeekBar) fragmentView.findViewById(R.id.radius_seekbar);
		_radiusSeekBar.getProgressDrawable().setColorFilter(Consts.FENROLIA_ORANGE_COLOR, PorterDuff.Mode.SRC_ATOP);
		// The thumb is tinted only on API 16 and up, the level where SeekBar.getThumb became
		// available.
		if (Build.VERSION.SDK_INT >= 16)
		{
			_radiusSeekBar.getThumb().setColorFilter(Consts.FENROLIA_ORANGE_COLOR, PorterDuff.Mode.SRC_ATOP);
		}
		_radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Moves made before the map is ready change nothing here; the current progress is
				// applied later in initMarkers.
				if (_radiusCircle == null)
				{
					return;
				}

				Location loc = AppManager.getInstance().getLocationManager().getCustomLocation();
				// Radius is max(0.5, progress/2000*15) times 1600 metres; for progress 1000 that
				// is 7.5 * 1600 = 12000 m, and the zoom below is 14 - 0.5*5.6 = 11.2, so a wider
				// circle zooms the camera out.
				_radiusCircle.setRadius(Math.max(0.5, (progress / 2000.0) * 15) * 1000 * 1.6);
				_googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()),
						(float) (14 - ((progress / 2000.0) * 5.6))));
			}
		});

		final FragmentManager man = getFragmentManager();

		// Detaches the map fragment first, so the posted step can place it into this layout's
		// container.
		man.beginTransaction().remove(_mapFragment).commitAllowingStateLoss();

		// Posting with this fragment as the token lets onDestroy cancel the pending map attach if
		// the fragment is destroyed within the 12 ms delay.
		_handler.postAtTime(new Runnable()
		{

			@Override
			public void run()
			{
				man.beginTransaction().replace(R.id.map_container, _mapFragment).commitAllowingStateLoss();
				fragmentView.findViewById(R.id.map_container).setVisibility(View.VISIBLE);
				doMap();
			}
		}, this, SystemClock.uptimeMillis() + 12);

	}

	private void doMap()
	{
		_mapFragment.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(final GoogleMap map)
			{
				_googleMap = map;
				initMarkers();
			}

			private void initMarkers()
			{
				if (_googleMap == null)
					return;
				// Zoom, scroll and tilt gestures are off, so only the seek bar changes what the
				// map shows.
				_googleMap.getUiSettings().setZoomGesturesEnabled(false);
				_googleMap.getUiSettings().setScrollGesturesEnabled(false);
				_googleMap.getUiSettings().setTiltGesturesEnabled(false);
				Location loc = AppManager.getInstance().getLocationManager().getCustomLocation();
				_googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()),
						10));

				_googleMap.setMyLocationEnabled(true);

				// The 1000 m value only seeds the circle; it is replaced just below by the radius
				// for the current seek bar progress.
				double radiusInMeters = 1000;

				_radiusCircle = _googleMap.addCircle(new CircleOptions().center(new LatLng(loc.getLatitude(), loc.getLongitude()))
						.radius(radiusInMeters).strokeColor(Consts.FENROLIA_ORANGE_COLOR).fillColor(Color.parseColor("#90dddddd"))
						.strokeWidth(UiUtils.getPxValue(2)));

				// Here the same 0.5 floor as in onProgressChanged applies, so at progress 0 the
				// circle starts at 800 m.
				_radiusCircle.setRadius(Math.max(0.5, (_radiusSeekBar.getProgress() / 2000.0) * 15) * 1000 * 1.6);
				LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());

				MarkerOptions options = new MarkerOptions().position(latlng);

				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_map_pin));

				_googleMap.addMarker(options);
				// This zoom uses 14 - max(1, progress/2000*5), a different curve from
				// onProgressChanged: progress 0 gives zoom 13 here versus 14 there, and progress
				// 1000 gives 11.5 versus 11.2, until the seek bar is next moved.
				_googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()),
						(float) (14 - Math.max(1, (_radiusSeekBar.getProgress() / 2000.0) * 5))));

			}
		});

	}

	@Override
	public void onDestroy()
	{
		// Cancels the posted map attach by its token and clears the map before the map fragment is
		// removed.
		_handler.removeCallbacksAndMessages(this);
		if (_googleMap != null)
		{
			_googleMap.clear();
			_googleMap = null;
		}
		getFragmentManager().beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
		super.onDestroy();
	}

	@Override
	public void initListeners()
	{

	}

	@Override
	public void onClick(View view)
	{

	}

	@Override
	public void onNetDataDone(Object payload, int id)
	{
	}

	@Override
	public void onNetError(int errorCode, Object payload, int id)
	{
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();
		inflater.inflate(R.menu.map_sort_menu, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_done_filter)
		{
			if (_radiusCircle != null)
			{
				// The radius was stored as miles times 1600, so dividing by 1600 gives the miles
				// value back; progress 1000 saves 7.5 and progress 0 saves 0.5.
				double radiusInMiles = _radiusCircle.getRadius() / 1600.0;
				AppManager.getInstance().getBusinessLogic().setSearchRadius(radiusInMiles);
			}
			// The listener is notified even when no circle exists and nothing was saved; the
			// fragment then closes through the activity's back handling.
			if (_onRadiusChangedListener != null)
				_onRadiusChangedListener.radiusChanged();
			getActivity().onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void handleContainerMargins()
	{
		addContainerMargins();
	}

	public void setOnradiusChangedListener(ServiceProvidersFragment parent)
	{
		_onRadiusChangedListener = parent;
	}
}
