/*
 * Tracks the device position and turns it into a readable address and city, and also offers
 * geocoding, autocomplete requests, distance and centre-point helpers. connect stores the activity
 * to notify and starts a Google API client. onConnected reads one fused fix, disconnects, and
 * hands that fix (or a fixed fallback) to updateAddressString, which geocodes on a worker thread
 * and reports through AppManager's addressArrived and locationArrived. A saved PREF_MOCK
 * preference makes getLastKnownLocation return fixed coordinates instead of the fix. Autocomplete
 * requests go out through sendRequest with two private request codes, and onNetDataDone routes
 * each reply back to its caller by that code.
 */
package com.fenrolia.me.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.NetworkRequestFactory;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.items.googlelocation.GoogleLocationAutocomplete;
import com.fenrolia.me.logic.items.googlelocation.GoogleLocationCoordinate;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocationManager extends BaseLogic  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startActivityForResult when opening the location settings, so the
     * activity's result handler can recognise the return from that screen.
     */
    public static final int GPS_CODE = 3233;
    /**
     * Cache of computed distances keyed by the four coordinates; filled by
     * findDistanceBetweenGeoPoints and not cleared anywhere in this class.
     */
    HashMap<String, Double> _distancesMap = new HashMap<>();

    private android.location.LocationManager _locationManager;
    private GoogleApiClient _googleApiClient;
    /**
     * Latest fused fix, or the fixed fallback set in onConnected when the client had none; null
     * until the first onConnected.
     */
    private Location _lastLocation;
    /**
     * Location chosen through setCustomLocation; getCustomLocation falls back to
     * getLastKnownLocation while this is null.
     */
    private Location _customLocation;
    private Geocoder _geocoder;
    private String _city, _country;
    /**
     * Written by updateAddressString only when it runs with isLastKnown false.
     */
    private Address _customAddress;
    private Address _lastKnownAddress;
    /**
     * Activity passed to AppManager's arrival callbacks; set in connect and cleared by
     * clearMainActivity once a lookup has reported to it.
     */
    private MainActivity _mainActivity;

    /**
     * Display text built from the geocoded address, falling back to the city name; null until the
     * first lookup that gets an address list.
     */
    private String _stringAddress;

    /**
     * The system location service is kept only so openDeviceGPS can check the GPS provider; the
     * client is built at once so connect can start it.
     */
    public LocationManager(){
        _locationManager = (android.location.LocationManager) FenroliaApplication._context.getSystemService(Context.LOCATION_SERVICE);
        buildClient();
    }

    private void buildClient(){
        // Registers this object for both connection callbacks and adds only the location services
        // API.
        _googleApiClient = new GoogleApiClient.Builder(FenroliaApplication._context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // With no connection no new fix is read, so the address is rebuilt from
        // getLastKnownLocation, which gives the fixed coordinates if no fix was ever stored.
        Log.i(this.getClass().getName(),"onConnectionFailed");
        updateAddressString(getLastKnownLocation(),true);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(this.getClass().getSimpleName(),"in onConnected");
        // The client is disconnected right after one read, so each connect call yields a single
        // fix rather than ongoing updates.
        _lastLocation = LocationServices.FusedLocationApi.getLastLocation(_googleApiClient);
        _googleApiClient.disconnect();
        // A missing fix is replaced by fixed coordinates so later code has a location to work
        // with.
        if (_lastLocation == null) {
            _lastLocation = new Location("");
            _lastLocation.setLatitude(40.7363161);
            _lastLocation.setLongitude(-73.9917936);
        }
        // Passes getLastKnownLocation rather than _lastLocation so that the mock preference still
        // overrides the fresh fix.
        updateAddressString(getLastKnownLocation(),true);
    }

    /**
     * Geocoder lookups block, so this runs on a new thread. The address, offline, IOException and
     * null-location paths call locationArrived with the _mainActivity stored when the run started,
     * and then clear _mainActivity if it is still that activity. An empty or
     * null geocoder result calls neither callback and keeps _mainActivity.
     */
    private void updateAddressString(final Location location,final boolean isLastKnown){
        // Captures the activity now, so a later connect call that replaces _mainActivity does not
        // change which activity this lookup reports to.
        final MainActivity activity = _mainActivity;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if(location != null){
                    // Created lazily on the worker thread; the same instance is shared with
                    // getAdressFromString.
                    if(_geocoder == null)
                        _geocoder = new Geocoder(FenroliaApplication._context, Locale.US);

                    try {
                        // Offline, no lookup is tried and only locationArrived is called, leaving
                        // the address text unchanged.
                        if (AppManager.getInstance().hasInternetConnection()) {

                            List<Address> addressList = _geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 3);
                            if (addressList != null && !addressList.isEmpty()) {
                                Address address = null;
                                // With two or more results the second one is used, otherwise the
                                // only one.
                                if (addressList.size() > 1)
                                    address = addressList.get(1);
                                else
                                    address = addressList.get(0);
                                if (address != null) {
                                    _city = address.getLocality();
                                    _country = address.getCountryCode();
                                    // A missing locality becomes an empty string, so the fallback
                                    // below yields "" rather than null.
                                    _city = _city == null ? "" : _city;

                                    // Reset before building, so a previous address text never
                                    // survives a new result.
                                    _stringAddress = "";
                                    if (address.getSubLocality() != null) {
                                        String lastAddress = "";
                                        if (address.getAddressLine(0) != null) {
                                            lastAddress = address.getSubLocality();
                                        }
                                        if (address.getAddressLine(1) != null) {
                                            lastAddress += ", " + address.getAddressLine(1).replaceAll("\\d", "");
                                        }

                                        // Only a non-empty text causes the address object to be
                                        // stored, in the field chosen by isLastKnown.
                                        if (!"".equals(lastAddress)) {
                                            if (isLastKnown)
                                                _lastKnownAddress = address;
                                            else
                                                _customAddress = address;
                                            _stringAddress = lastAddress;
                                        }
                                    }
                                }

                                // When no sub-locality text was built, the city name becomes the
                                // display text.
                                if (_stringAddress == null || "".equals(_stringAddress))
                                    _stringAddress = _city;
                                if (address != null) {
                                    // addressArrived is sent before locationArrived, and only when
                                    // an address object was picked.
                                    AppManager.getInstance().addressArrived(activity);
                                    AppManager.getInstance().locationArrived(activity);
                                    clearMainActivity(activity);
                                }
                            }
                        } else {
                            AppManager.getInstance().locationArrived(activity);
                            clearMainActivity(activity);
                        }
                    } catch (IOException e) {
                        // A geocoder I/O failure is reported like the offline case, as a location
                        // without a new address.
                        AppManager.getInstance().locationArrived(activity);
                        clearMainActivity(activity);
                        e.printStackTrace();
                    }
                }else {
                    AppManager.getInstance().locationArrived(activity);
                    clearMainActivity(activity);
                }
            }
        }).start();

    }

    /**
     * Synchronized with connect; the identity check keeps an activity stored by a newer connect
     * call from being cleared by an older lookup.
     */
    private synchronized void clearMainActivity(MainActivity activity){
        if (_mainActivity == activity)
            _mainActivity = null;
    }

    /**
     * Null until a lookup has built a text; may hold the city name or an empty string.
     */
    public String getStringAddress(){
        return _stringAddress;
    }

    public void useActualLocation(){
        // The preference is saved first because getLastKnownLocation reads it, so the new lookup
        // already runs on the new setting.
        AppManager.getInstance().savePrefrences("PREF_MOCK","false");
        updateAddressString(getLastKnownLocation(),true);
    }

    public void useMockLocation(){
        // Same order as useActualLocation: saving first makes getLastKnownLocation return the
        // fixed coordinates for this lookup.
        AppManager.getInstance().savePrefrences("PREF_MOCK","true");
        updateAddressString(getLastKnownLocation(),true);
    }

    public boolean isUsingMockLocation(){
        String prefs = AppManager.getInstance().getPrefrences("PREF_MOCK");
        // Only the exact string "true" turns mock mode on.
        if(prefs.equals("true"))
            return true;
        return false;
    }

    /**
     * Never returns null: the stored fix is used only when one exists and mock mode is off;
     * otherwise a new Location with fixed coordinates is built on each call.
     */
    public Location getLastKnownLocation(){
        Location location = null;
        if(_lastLocation != null && !isUsingMockLocation())
            location = _lastLocation;
        else {
            location = new Location("");
            location.setLatitude(40.75847);
            location.setLongitude(-73.968884);
        }
        return location;
    }

    /**
     * Unlike getLastKnownLocation, returns null when mock mode is off and no fix has been stored
     * yet.
     */
    public Location getRealLastKnownLocation(){
        if(isUsingMockLocation()) {
            Location location = new Location("");
            location.setLatitude(40.75847);
            location.setLongitude(-73.968884);
            return location;
        }
        else{
            return _lastLocation;
        }
    }

    public Location getCustomLocation(){
        return _customLocation == null ? getLastKnownLocation() : _customLocation;
    }

    public String getCity(){
        // A null or empty city gives the literal default "New York"; getCountry applies the same
        // rule with "US".
        if(_city != null && !_city.isEmpty())
            return _city;
        else
            return "New York";
    }

    public String getCountry(){
        if(_country != null && !_country.isEmpty())
            return _country;
        else
            return "US";
    }

    /**
     * Stores the location only; no geocoding is started for it.
     */
    public void setCustomLocation(Location location){
        _customLocation = location;
    }

    public void disconnect(){
        if(_googleApiClient != null)
            _googleApiClient.disconnect();
    }

    /**
     * The activity is stored under the same lock that clearMainActivity uses, before connecting,
     * so the callbacks that connect triggers can see it.
     */
    public void connect(MainActivity act) {
        synchronized (this) {
            _mainActivity = act;
        }
        // Rebuilds the client if it is missing; connecting then leads to onConnected or
        // onConnectionFailed.
        if(_googleApiClient == null)
            buildClient();
        _googleApiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(this.getClass().getName(), "onConnectionSuspended: "+i);
    }

    /**
     * Returns true at once when the GPS provider is on; otherwise shows a non-cancelable dialog
     * and returns false before the user has chosen.
     */
    public boolean openDeviceGPS(final Activity act){
        boolean success = true;

        if (!_locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setMessage("GPS is disabled").setCancelable(false)
                    .setPositiveButton("Enable GPS",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    Intent intent =
                                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Without an activity the settings screen is started from the
                                    // application context, so no GPS_CODE result comes back.
                                    if (act != null) {
                                        act.startActivityForResult(intent,GPS_CODE);
                                    }
                                    else {
                                        FenroliaApplication._context.startActivity(intent);
                                    }
                                }
                            });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            // Cancel only shows a toast and closes the dialog; the caller has
                            // already received false.
                            Toast.makeText(act, "GPS must be turned on", Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            success = false;
        }

        return success;
    }

    /**
     * Request codes that onNetDataDone uses to tell the two autocomplete replies apart.
     */
    private final static int AUTOCOMPLETE_LOCATION_REQUEST = 121212;
    private final static int AUTOCOMPLETE_LOCATION_COORDINATE_REQUEST = 242424;

    public void getAutocompleteLocations(UiHandler handler,String term){
        // Results are biased by getLastKnownLocation, so mock mode changes them; the reply comes
        // back through onNetDataDone.
        sendRequest(NetworkRequestFactory.getAutocompleteLocationRequest(handler, term, getLastKnownLocation(),AUTOCOMPLETE_LOCATION_REQUEST), 100);
    }

    /**
     * Resolves a place id from the autocomplete results; the reply is routed by
     * AUTOCOMPLETE_LOCATION_COORDINATE_REQUEST.
     */
    public void getAutocompleteLocationCoordinate(UiHandler handler,String placeId){
        sendRequest(NetworkRequestFactory.getAutocompleteLocationCoordinatesRequest(handler, placeId, AUTOCOMPLETE_LOCATION_COORDINATE_REQUEST), 100);
    }

    /**
     * Delegates to getAutocompleteLocations with the arguments swapped, so this overload uses the
     * network service, not the device geocoder.
     */
    public void getAdressFromString(String partial,final UiHandler handler) {
        getAutocompleteLocations(handler,partial);
    }
    /**
     * With a null callback the geocoder runs on the calling thread and the list is returned; with
     * a callback it runs on a new thread and this method returns null.
     */
    public ArrayList<Address> getAdressFromString(final String partial,final ILocationArrivedCallback callback){
        if(_geocoder == null)
            _geocoder = new Geocoder(FenroliaApplication._context, Locale.US);

        if(callback == null) {
            try {
                // Asks for at most four matches within a fixed latitude/longitude box given as
                // four bounds.
                List<Address> addresses = _geocoder.getFromLocationName(partial, 4, 41.175909, -73.179390, 40.564307, -74.342879);
                List<Address> sorted = sortAddresses(addresses, partial);
                return (ArrayList<Address>) sorted;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{
            new Thread(new Runnable() {
                List<Address> addresses = null;
                @Override
                public void run() {
                    try {
                        addresses =  _geocoder.getFromLocationName(partial, 4, 41.175909, -73.179390, 40.564307, -74.342879);
                        addresses = sortAddresses(addresses,partial);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The callback runs on the worker thread, and receives null if the lookup
                    // threw before the list was set.
                    callback.onLocationArrived(addresses);
                }
            }).start();
        }
        return null;
    }

    /**
     * Returns the same list it was given, or a new empty list for null input, so a null geocoder
     * result reaches callers as an empty list.
     */
    private ArrayList<Address> sortAddresses(List<Address> original,String partial){
        if(original == null)
            original = new ArrayList<Address>();
        else {
            HashMap<String, Address> list = new HashMap<String, Address>();
            for (Address address : original) {
                if (address.getLocality() == null || !address.getLocality().toLowerCase().contains(partial.toLowerCase())
                        && address.getSubLocality() != null && !address.getSubLocality().toLowerCase().contains(partial.toLowerCase()))
                    continue;
                list.containsKey(address.getLocality().toLowerCase());
            }
        }
        return (ArrayList<Address>) original;
    }

    /**
     * This class calls only the list overload, from the asynchronous getAdressFromString path.
     */
    public interface ILocationArrivedCallback{
        public void onLocationArrived(List<Address> addresses);
        public void onLocationArrived(GoogleLocationCoordinate address);
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371 km; results are
     * cached per coordinate key.
     */
    public double findDistanceBetweenGeoPoints(double lat1, double lon1,double lat2, double lon2){
        // The key joins the four values' string forms without a separator, e.g. 1.0, 2.0, 3.0, 4.0
        // give "1.02.03.04.0".
        String key = ""+lat1+lon1+lat2+lon2;
        if(getDistancesMap().containsKey(key))
            return getDistancesMap().get(key);

        int Radius = 6371;// radius of earth in Km
        double dLat = Math.toRadians(lat2-lat1);
        double dLon = Math.toRadians(lon2-lon1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon/2) * Math.sin(dLon/2);
        // c is the central angle in radians; e.g. from (0,0) to (0,1): dLon ≈ 0.017453, a ≈
        // 7.615e-5, c ≈ 0.017453, and the result is ≈ 111.19 km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double valueResult = Radius * c;
        getDistancesMap().put(key,valueResult);
        return valueResult;
    }

    /**
     * Averages unit vectors built from each provider's latitude and longitude, converted from
     * degrees to radians. Returns (lat, lon) in radians. Dividing all three sums by the same total leaves
     * the atan2 angles unchanged. An empty list gives 0/0, so both results are NaN.
     */
    public Pair<Double,Double> getCentralGeoCoordinate(ArrayList<SearchResult<?>> geoCoordinates){
        double totalGeoLatitude = 0;
        double totalGeoLongitude = 0;
        double totalGeoCartesianZ = 0;
        ServiceProvider serviceProvider = null;
        for (SearchResult<?> list:geoCoordinates) {
            // An entry counts only when its searchResultType equals the simple class name of
            // ServiceProvider and both of its coordinates are set.
            serviceProvider = ServiceProvider.class.getSimpleName().equals(list.searchResultType) ? (ServiceProvider) list.searchResultResult : null;
            if (serviceProvider != null && serviceProvider.getServiceProviderLatitude() != null && serviceProvider.getServiceProviderLongitude() != null) {
                double latRadians = Math.toRadians(serviceProvider.getServiceProviderLatitude());
                double lonRadians = Math.toRadians(serviceProvider.getServiceProviderLongitude());
                totalGeoLatitude += (Math.cos(latRadians) * Math.cos(lonRadians));
                totalGeoLongitude += (Math.cos(latRadians) * Math.sin(lonRadians));
                totalGeoCartesianZ += Math.sin(latRadians);
            }
        }
        // Skipped entries still count in total; a non-empty list with no usable entry gives
        // atan2(0,0) = 0 for both values.
        int total = geoCoordinates.size();
        double centralGeoLatitude = totalGeoLatitude/total;
        double centralGeoLongitude = totalGeoLongitude/total;
        double centralGeoLatitudeZ = totalGeoCartesianZ/total;

        // E.g. providers at (0°,0°) and (0°,90°) give sums x=1, y=1, z=0, so lon = atan2(0.5,0.5)
        // = π/4 and lat = atan2(0,0.707) = 0, i.e. (0, 0.785) radians.
        double lon = Math.atan2( centralGeoLongitude, centralGeoLatitude );
        double hyp = Math.sqrt( centralGeoLatitude * centralGeoLatitude + centralGeoLongitude * centralGeoLongitude );
        double lat = Math.atan2( centralGeoLatitudeZ, hyp );

        return new Pair<Double, Double>(lat,lon);
    }

    /**
     * Recreates the cache if the field was set to null, so lookups never hit a null map.
     */
    private HashMap<String, Double> getDistancesMap(){
        if(_distancesMap == null)
        _distancesMap = new HashMap<>();
        return _distancesMap;
    }

    public boolean isNewYork (Address address){
        return (address != null && address.getLocality() != null && (address.getLocality().equalsIgnoreCase("NY") || address.getLocality().equalsIgnoreCase("new york")))  ||
                (address != null && address.getAddressLine(0) != null && address.getAddressLine(0).trim().toLowerCase().endsWith(", ny"));
    }

    @Override
    public void onNetDataDone(BaseResponse response,int requestCode) {
        // Each reply is cast to the type its request code implies and passed to the request's
        // target; other codes are ignored.
        if(requestCode == AUTOCOMPLETE_LOCATION_REQUEST){
            GoogleLocationAutocomplete  data = (GoogleLocationAutocomplete) response.getTargetObj();
            notifyCaller((UiCallback) response.getRequest().getTarget(),data,requestCode);
        }
        else if(requestCode == AUTOCOMPLETE_LOCATION_COORDINATE_REQUEST){
            GoogleLocationCoordinate data = (GoogleLocationCoordinate) response.getTargetObj();
            notifyCaller((UiCallback) response.getRequest().getTarget(),data,requestCode);
        }

    }

    /**
     * Set by updateAddressString or set_lastKnownAddress; null until one of them runs.
     */
    public Address getLastKnownAddress(){
        return _lastKnownAddress;
    }

    public void set_lastKnownAddress(Address address){
        _lastKnownAddress = address;
    }
}
