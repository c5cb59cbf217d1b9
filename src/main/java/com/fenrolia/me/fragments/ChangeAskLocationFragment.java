/*
 * Lets the user pick a search location in one of three ways: by typing, by choosing from a starter
 * list for the current city, or by taking the current position. The choice is reported to a
 * registered IOnLocationChanged listener. An empty query shows suggestions read from a bundled
 * JSON asset picked by city. Typing sends autocomplete requests through _handler, and
 * onNetDataDone swaps in a new adapter for each reply. Tapping a suggestion stores a shortened
 * label and requests that place's coordinate; when the reply comes, onLocationArrived gives
 * coordinate and label to the listener and leaves the screen. Without a listener the choice is
 * dropped.
 */
package com.fenrolia.me.fragments;

import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.items.googlelocation.GoogleLocationAutocomplete;
import com.fenrolia.me.logic.items.googlelocation.GoogleLocationCoordinate;
import com.fenrolia.me.logic.items.googlelocation.Prediction;
import com.fenrolia.me.ui.adapters.AskLocationAdapter;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ChangeAskLocationFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Has two callbacks. The first serves an autocomplete pick and carries the coordinate plus the
	 * shortened label; the second serves the current-location menu action and carries the last
	 * known Address.
	 */
	public static interface IOnLocationChanged {
		public void locationChanged(final GoogleLocationCoordinate coor, final String address);

		public void locationChanged(final Address coor);
	}
	
	private View _fragmentView;
	private EditText _locationsText;
	private ListView _locationsList;
	private AskLocationAdapter _citiesAdapter;
	private IOnLocationChanged _locationChangedListener;
	/**
	 * The label is built when a suggestion is tapped and kept until the coordinate reply arrives,
	 * then passed to the listener.
	 */
	private String _selectedLocationString;
	private List<Prediction> _initialList;

	/**
	 * OnCreate.
	 * 
	 * @param savedInstanceState
	 */
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * OnCreateView.
	 */
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated and wired only once and then reused on later calls, so typed text
		// and list contents survive a return to this screen.
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(R.layout.change_ask_location_fragment_layout, container, false);
			
			initViews(_fragmentView);
			initListeners();
		} else {
			// A reused view may still be attached to its previous container, and Android refuses
			// to add a view that already has a parent, so it is detached first.
			if (_fragmentView.getParent() != null) {
				((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
			}
		}
		return _fragmentView;
	}

	public void onResume() {
		super.onResume();
		this.setActionBar(getString(R.string.ask_change_location), 1, Color.BLACK);
		((MainActivity) this.getActivity()).setNotificationBarColor(Color.DKGRAY);
	}

	/**
	 * OnDestroy.
	 */
	public void onDestroy() {
		_handler.removeCallbacksAndMessages(this);
		super.onDestroy();
	}

	public void initViews(final View rootView) {
		_locationsList = (ListView) rootView.findViewById(R.id.locations_list);
		
		_locationsText = (EditText) rootView.findViewById(R.id.search_edit_text);
		_locationsText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		
		resetLocation();
		showKeyboard(_locationsText);
	}
	
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.ask_location_menu, menu);
	}
	
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_current:
			if (getActivity() != null) {
				if (_locationChangedListener != null) {
					// Uses the Address overload with the last known address. The screen is left
					// through back even when no listener is set.
					_locationChangedListener.locationChanged(AppManager.getInstance().getLocationManager().getLastKnownAddress());
					Toast.makeText(getActivity(), "Current location selected", Toast.LENGTH_SHORT).show();
				}
				getActivity().onBackPressed();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void initListeners() {
		_locationsText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field brings back the city starter list. Any other change sends a
				// request with the full current text, one per edit.
				if (s != null && s.length() == 0) {
					resetLocation();
				} else {
					AppManager.getInstance().getLocationManager().getAutocompleteLocations(_handler, s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		_locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					String selectedLocation = ((Prediction) parent.getItemAtPosition(position)).getDescription();
					// Keeps at most the first three comma-separated pieces joined by ", ", so
					// "A,B,C,D" becomes "A, B, C". The pieces are not trimmed.
					String[] splits = selectedLocation != null ? selectedLocation.split(",") : null;
					
					if (splits != null && splits.length > 0)
						_selectedLocationString = splits[0];
					if (splits != null && splits.length > 1)
						_selectedLocationString += ", " + splits[1];
					if (splits != null && splits.length > 2)
						_selectedLocationString += ", " + splits[2];
					// The coordinate is fetched by the suggestion's place id. The selection only
					// completes when that reply reaches onNetDataDone.
					AppManager.getInstance().getLocationManager().getAutocompleteLocationCoordinate(_handler, ((Prediction)parent.getItemAtPosition(position)).getPlace_id());
				}
			}
		});
	}
	
	private void resetLocation() {
		try {
			// New York must match the whole city name, ignoring case, while the other cities match
			// by substring of the lowercased name. So "Tel Aviv-Yafo" loads the Tel Aviv asset,
			// but "New York City" matches no branch and gets an empty list.
			if (AppManager.getInstance().getLocationManager().getCity().equalsIgnoreCase("New York"))
				_initialList = ((GoogleLocationAutocomplete) new Gson().fromJson(new JsonReader(new InputStreamReader(FenroliaApplication._context.getAssets().open("popular_places.json"), "UTF-8")), GoogleLocationAutocomplete.class)).getPredictions();
			else if (AppManager.getInstance().getLocationManager().getCity().toLowerCase().contains("tel aviv"))
				_initialList = ((GoogleLocationAutocomplete) new Gson().fromJson(new JsonReader(new InputStreamReader(FenroliaApplication._context.getAssets().open("popular_places_tlv.json"), "UTF-8")), GoogleLocationAutocomplete.class)).getPredictions();
			else if (AppManager.getInstance().getLocationManager().getCity().toLowerCase().contains("chicago"))
				_initialList = ((GoogleLocationAutocomplete) new Gson().fromJson(new JsonReader(new InputStreamReader(FenroliaApplication._context.getAssets().open("popular_places_chicago.json"), "UTF-8")), GoogleLocationAutocomplete.class)).getPredictions();
			else if (AppManager.getInstance().getLocationManager().getCity().toLowerCase().contains("los angeles"))
				_initialList = ((GoogleLocationAutocomplete) new Gson().fromJson(new JsonReader(new InputStreamReader(FenroliaApplication._context.getAssets().open("popular_places_la.json"), "UTF-8")), GoogleLocationAutocomplete.class)).getPredictions();
			else if (AppManager.getInstance().getLocationManager().getCity().toLowerCase().contains("miami"))
				_initialList = ((GoogleLocationAutocomplete) new Gson().fromJson(new JsonReader(new InputStreamReader(FenroliaApplication._context.getAssets().open("popular_places_miami.json"), "UTF-8")), GoogleLocationAutocomplete.class)).getPredictions();
			else if (AppManager.getInstance().getLocationManager().getCity().toLowerCase().contains("philadelphia"))
				_initialList = ((GoogleLocationAutocomplete) new Gson().fromJson(new JsonReader(new InputStreamReader(FenroliaApplication._context.getAssets().open("popular_places_philly.json"), "UTF-8")), GoogleLocationAutocomplete.class)).getPredictions();
			else if (AppManager.getInstance().getLocationManager().getCity().toLowerCase().contains("san francisco"))
				_initialList = ((GoogleLocationAutocomplete) new Gson().fromJson(new JsonReader(new InputStreamReader(FenroliaApplication._context.getAssets().open("popular_places_sf.json"), "UTF-8")), GoogleLocationAutocomplete.class)).getPredictions();
			else if (AppManager.getInstance().getLocationManager().getCity().toLowerCase().contains("houston"))
				_initialList = ((GoogleLocationAutocomplete) new Gson().fromJson(new JsonReader(new InputStreamReader(FenroliaApplication._context.getAssets().open("popular_places_houston.json"), "UTF-8")), GoogleLocationAutocomplete.class)).getPredictions();
			else
				_initialList = new ArrayList<Prediction>();
		} catch (Exception e) {
			// Any failure, such as a missing asset, bad JSON or a null city name, leaves an empty
			// starter list in place of a crash.
			_initialList = new ArrayList<Prediction>();
			e.printStackTrace();
		}
		// A fresh adapter is built on each reset and replaces whatever autocomplete results were
		// showing.
		_citiesAdapter = new AskLocationAdapter(getActivity(), _initialList);
		_locationsList.setAdapter(_citiesAdapter);
	}

	public void onClick(final View v) {
	}
	
	@Override
	public void onNetDataDone(Object data, int requestType) {
		// 121212: autocomplete predictions, 242424: coordinate of the chosen place
		if (requestType == 121212) {
			// Replies that arrive while the fragment is not visible, or that carry no data, are
			// ignored.
			if (isVisible() && data != null) { 
				GoogleLocationAutocomplete autoComplete = (GoogleLocationAutocomplete) data;
				_citiesAdapter = new AskLocationAdapter(getActivity(), autoComplete.getPredictions());
				_locationsList.setAdapter(_citiesAdapter);
			}
		}
		else if (requestType == 242424) {
			if (isVisible() && data != null) {
				onLocationArrived((GoogleLocationCoordinate) data);
			}
		}
	}
	
	@Override
	public void onNetError(int errorCode, Object data, int requestType) {
	}
	
	public void onPause() {
		// Clears pending handler callbacks and messages tokened with this fragment, and hides the
		// keyboard, before pausing.
		_handler.removeCallbacksAndMessages(this);
		this.dismissKeyboard();
		super.onPause();
	}
	
	/**
	 * Builds a one-line label from the first two address lines. Digits and "USA" are removed from
	 * the second line only, then the result is trimmed and one trailing comma is cut. For example,
	 * "12 Main St" and "Springfield, IL 62704, USA" give "12 Main St, Springfield, IL " with a
	 * space left after the cut.
	 */
	public String convertResultToString(Object result) {
	    String addressString = "";
	    Address address = (Address) result;
	    String firstLine = address.getAddressLine(0);
	    
	    if (address.getAddressLine(1) != null) {
	    	addressString = ", " + address.getAddressLine(1).replaceAll("\\d", "");
	    }
	    
	    addressString = firstLine + (addressString.isEmpty() ? addressString : addressString.replace("USA", ""));
	    addressString = addressString.trim();
	    return (addressString.endsWith(",") ? addressString.substring(0, addressString.length() - 1) : addressString);
	}
	
	public void setOnLocationChangedListener(final IOnLocationChanged listener) {
		this._locationChangedListener = listener;
	}

	/**
	 * Called from onNetDataDone only while the fragment is visible, so the activity is attached
	 * when it ends by pressing back.
	 */
	public void onLocationArrived(GoogleLocationCoordinate coordinate) {
		if (_locationChangedListener != null) {
			_locationChangedListener.locationChanged(coordinate, _selectedLocationString);
		}
		getActivity().onBackPressed();
	}
	
	public void handleContainerMargins() {
		addContainerMargins();
	}
}
