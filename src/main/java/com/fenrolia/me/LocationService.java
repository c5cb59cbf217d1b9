package com.fenrolia.me;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.logic.FilesManager;
import com.fenrolia.me.logic.items.SerializableLocation;
import com.fenrolia.me.logic.items.SerializablePair;
import com.fenrolia.me.ui.DateUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class LocationService extends Service implements
        com.google.android.gms.location.LocationListener,
        LocationListener,
        UiCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Stored file names are the decimal hashCode of these literals and may be negative; changing a
     * literal orphans history already saved under the old name.
     */
    private static final String TAG = "LocationService";
    private static final String LOCATION_MAP_FILENAME = "" + "LOCATION_MAP_FILENAME".hashCode();
    private static final String LAST_LOCATION_FILENAME = "" + "LAST_LOCATION_FILENAME".hashCode();
    private static final String PREF_FOUND_STATIC_LOCATION = "PREF_FOUND_STATIC_LOCATION";
    private static final int FIVE_MINUTES = 300000;
    private static final int MINUTE = 60000;
    private static final int SAMPLE_INTERVAL = FIVE_MINUTES;
    /**
     * 300000 * 3 / 5 = 180000 ms, so fused updates arrive no more often than every three minutes.
     */
    private static final int FASTEST_INTERVAL = FIVE_MINUTES * 3 / 5;
    private static final float NO_DISTANCE = -10.0f;
    private static final float DISTANCE_VALUE =0.0f;
    /**
     * 15 * 60000 = 900000 ms, fifteen minutes.
     */
    private static final int DURATION_THRESHOLD = 15 * MINUTE;
    private static final double DISTANCE_THRESHOLD = 60.0;
    private static final String LOCATION_TEXT_FILENAME = "LOCATION_TEXT_FILENAME";
    /**
     * Evaluated when the class loads, so FenroliaApplication._context must already be set by then.
     */
    public static final boolean DEBUG = (FenroliaApplication._context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    /**
     * Static and only incremented, so each notification gets a new id and never replaces an
     * earlier one.
     */
    private static int NOTIFICATION_ID = 0;
    private FilesManager _filesManager;
    private NotificationManager _notificationManager;
    private LocationManager _locationManager = null;
    private GoogleApiClient _googleApiClient;
    private TreeMap<Long, SerializablePair<SerializableLocation, Double>> _locationHistoryMap;
    protected UiHandler _handler;
    private String _bestProvider;

    public LocationService() {
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // Asks the system to recreate the service after it is killed; the restart may pass a null
        // intent.
        return START_STICKY;
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void onCreate() {
        Log.i(TAG, "onCreate");
        _locationHistoryMap = new TreeMap<Long, SerializablePair<SerializableLocation, Double>>();
        _filesManager = new FilesManager();
        _handler = new UiHandler(this);
        AppManager.getInstance().registerHandler(_handler);
        initializeLocationManager();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        if (_locationManager != null) {
            // Any exception from removing either listener is swallowed so destruction always
            // completes.
            try {
                _locationManager.removeUpdates(this);
                LocationServices.FusedLocationApi.removeLocationUpdates(_googleApiClient, this);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.i(TAG, "fail to remove location listners, ignore", ex);
            }
        }
        if (_googleApiClient != null) _googleApiClient.disconnect();
    }

    private void initializeLocationManager() {

        Log.i(TAG, "initializeLocationManager");
        if (_locationManager == null) {
            _locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }

        if (_googleApiClient == null) {
            _googleApiClient = new GoogleApiClient.Builder(FenroliaApplication._context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            _googleApiClient.connect();
        }
    }

    /**
     * Called by both the fused and the platform listener. A null location is ignored.
     */
    private void handleLocationChange(Location location) {

        if (DEBUG)
            Log.i(TAG, "handleLocationChange " + location);

        if (location != null) {
            double distanceBetweenCurrentAndLast = NO_DISTANCE;

            if (DEBUG)
                Log.i(TAG, "handleLocationChange accuracy smaller than 50M");

            // The saved file, not the in-memory map, is the source of history; it is reloaded on
            // every sample and an empty map is used when nothing is saved.
            loadLocationMap();
            Map.Entry<Long, SerializablePair<SerializableLocation, Double>> lastSampledEntry = _locationHistoryMap.lastEntry();
            SerializableLocation lastSampledLocation = lastSampledEntry == null?null:lastSampledEntry.getValue().first;
            if (lastSampledLocation != null && lastSampledLocation != null) {
               // The helper returns kilometers; times 1000 gives meters. The first sample in a
               // history keeps NO_DISTANCE (-10).
               distanceBetweenCurrentAndLast = 1000 * findDistanceBetweenGeoPoints(location.getLatitude(), location.getLongitude(),
                        lastSampledLocation.getLatitude(), lastSampledLocation.getLongitude());
               if (DEBUG)
                   Log.i(TAG, "handleLocationChange distance from last point: " + Math.round(distanceBetweenCurrentAndLast)
                               + " meters");
            }

            // Keyed by wall-clock milliseconds, so a second sample in the same millisecond
            // overwrites the first.
            _locationHistoryMap.put(System.currentTimeMillis(), new SerializablePair<SerializableLocation, Double>(new SerializableLocation(location), distanceBetweenCurrentAndLast));
            _filesManager.save(LOCATION_MAP_FILENAME, _locationHistoryMap);

            if (_locationHistoryMap != null) {
                if (DEBUG)
                    logLocationHistory();
            }

            // Runs after the new sample is added, so it is part of the window being checked.
            boolean isStaticLocation = isStaticLocation();
            SerializableLocation lastStaticLocation = (SerializableLocation) _filesManager.load(LAST_LOCATION_FILENAME);
            boolean nearLastStaticLoation = false;
            if (lastStaticLocation != null) {
                double distanceBetweenCurrentAndLast2 = 1000 * findDistanceBetweenGeoPoints(location.getLatitude(), location.getLongitude(),
                        lastStaticLocation.getLatitude(), lastStaticLocation.getLongitude());

                // Within 240 m of the last reported static spot counts as the same place, which
                // keeps it from being reported again.
                if (distanceBetweenCurrentAndLast2 < 240.0) {
                    nearLastStaticLoation = true;
                }

                if (DEBUG)
                    Log.i(TAG, "handleLocationChange LastLocation NOT NULL && distanceBetweenCurrentAndLast = " + distanceBetweenCurrentAndLast2 + "  nearLastStaticLoation: " + nearLastStaticLoation);
            }

            if (isStaticLocation && !nearLastStaticLoation) {
                // Saves LAST_LOCATION_FILENAME before anything is sent, so nearby samples
                // afterwards are suppressed.
                queryBusinessByLocation(location);
                if (this._locationHistoryMap != null) {
                    this._locationHistoryMap.clear();
                }
                // History is reset both in memory and on disk, so the next detection needs a full
                // new window of samples.
                this._locationHistoryMap = new TreeMap<Long, SerializablePair<SerializableLocation, Double>>();
                _filesManager.save(LOCATION_MAP_FILENAME, this._locationHistoryMap);
            }
        }
    }

    /**
     * Rewrites the whole text file on each call with one line per sample and the gap in meters to
     * the previous sample.
     */
    private void logLocationHistory() {
        SerializableLocation lastLocation = null;
        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<Long, SerializablePair<SerializableLocation, Double>> sampledLocation : this._locationHistoryMap.entrySet()) {
            SerializableLocation currentLoc = sampledLocation.getValue().first;
            double distanceBetweenCurrentAndLast2 = NO_DISTANCE;

            if (currentLoc != null) {

                stringBuilder.append("time: " + DateUtils.getLocalizedTime(sampledLocation.getKey()) + ", location: accuracy:" + currentLoc.getAccuracy() + " lat: " + currentLoc.getLatitude() + "  long: " + currentLoc.getLongitude());

                if (lastLocation != null) {
                    distanceBetweenCurrentAndLast2 = 1000 * findDistanceBetweenGeoPoints(currentLoc.getLatitude(), currentLoc.getLongitude(),
                            lastLocation.getLatitude(), lastLocation.getLongitude());
                    stringBuilder.append("  distance from last sample: " + distanceBetweenCurrentAndLast2);
                }

                stringBuilder.append("\n");
            }
            // Updated even when currentLoc is null, so the entry after a null one shows no
            // distance.
            lastLocation = currentLoc;
        }

        _filesManager.saveTextFile(stringBuilder.toString(), LOCATION_TEXT_FILENAME);
    }

    // The user is static when the recent samples span more than ten minutes
    // and the first and last of them lie within DISTANCE_THRESHOLD meters.
    private boolean isStaticLocation() {
        if (this._locationHistoryMap != null) {
            Log.i(TAG, "Doing Magic");

            // Window starts 900000 + 60000 ms ago, covering the last sixteen minutes of samples.
            SortedMap<Long, SerializablePair<SerializableLocation, Double>> rangeMap = this._locationHistoryMap.tailMap(System.currentTimeMillis() - DURATION_THRESHOLD - MINUTE);
            if (rangeMap != null && !rangeMap.isEmpty()) {

                if (DEBUG)
                    Log.i(TAG, "Doing Magic, rangeMap Size: " + rangeMap.size());

                long firstLocationTime = rangeMap.firstKey();
                long lastLocationTime = rangeMap.lastKey();
                if (DEBUG)
                    Log.i(TAG, "Doing Magic, rangeMap time span: " + ((lastLocationTime - firstLocationTime) / 1000 / 60) + " minutes");

                // 900000 - 5 * 60000 = 600000 ms; a single sample spans zero and never qualifies.
                // Samples between first and last are not compared.
                if ((lastLocationTime - firstLocationTime) > (DURATION_THRESHOLD - 5 * Math.round(MINUTE))) {
                    double distanceBetweenFirstAndLast = 1000 * findDistanceBetweenGeoPoints(rangeMap.get(firstLocationTime).first.getLatitude(), rangeMap.get(firstLocationTime).first.getLongitude(),
                            rangeMap.get(lastLocationTime).first.getLatitude(), rangeMap.get(lastLocationTime).first.getLongitude());

                    if (DEBUG)
                        Log.i(TAG, "Doing Magic,  DistanceBetweenFirstAndLast: " + distanceBetweenFirstAndLast);

                    if (distanceBetweenFirstAndLast < DISTANCE_THRESHOLD) {
                        return true;
                    }
                }

            }

        }

        return false;
    }

	private void queryBusinessByLocation(Location location) {
        SerializableLocation serializableLocation = new SerializableLocation(location);

        _filesManager.save(LAST_LOCATION_FILENAME, serializableLocation);

        if (DEBUG) {
            Log.i(TAG, "queryBusinessByLocation " + DateUtils.getLocalizedTime(System.currentTimeMillis()) + "   I was at:  " + location);
            // Only debug builds also ask for nearby restaurants.
            AppManager.getInstance().getBusinessLogic().getNearByRestaurants(this._handler, 0, 10, location, 0.05);
        }

        AppManager.getInstance().getBusinessLogic().sendStaticLocationToServer(this._handler, location, 120.0f);
    }

    private void loadLocationMap() {
        // The cast is unchecked; a file holding another type fails here with ClassCastException.
        this._locationHistoryMap = (TreeMap<Long, SerializablePair<SerializableLocation, Double>>) _filesManager.load(LOCATION_MAP_FILENAME);
        if (this._locationHistoryMap == null) {
            this._locationHistoryMap = new TreeMap<Long, SerializablePair<SerializableLocation, Double>>();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(Location location) {
        handleLocationChange(location);
    }

    // Haversine distance in kilometers
    private double findDistanceBetweenGeoPoints(double centerLat, double centerlong, double locLat, double locLong) {

        double phi;
        double may;
        phi = Math.toRadians(locLat - centerLat);
        may = Math.toRadians(locLong - centerlong);

        double r = (Math.sin(phi / 2.0) * Math.sin(phi / 2.0))
                + Math.cos(Math.toRadians(centerLat))
                * Math.cos(Math.toRadians(locLat)) * Math.sin(may / 2.0) * Math.sin(may / 2.0);

        return 2.0 * 6371 * Math.atan2(Math.sqrt(r), Math.sqrt(1.0 - r));
    }

    @Override
    public void onNetDataDone(Object data, int requestId) {

        Log.i(TAG, "onNetDataDone");

        // Only request id 1049 is handled; other responses are only logged.
        switch (requestId) {
            case 1049:
                if (data != null) {
                    ArrayList<SearchResult> searchResultList = (ArrayList<SearchResult>) data;
                    StringBuilder stringBuilder = new StringBuilder();
                    Log.i(TAG, "Got back from Fenrolia, found: ");
                    stringBuilder.append("Fenrolia found:\n");
                    for (SearchResult searchResult : searchResultList) {
                        // Results are cast only when their type name equals ServiceProvider's
                        // simple name; other types are skipped.
                        if (searchResult.searchResultType.equals(ServiceProvider.class.getSimpleName())) {

                            ServiceProvider sp = (ServiceProvider) searchResult.searchResultResult;
                            stringBuilder.append(sp.getServiceProviderName()+ ", ");
                            Log.i(TAG, "Got server response: " + sp.getServiceProviderName());
                        }
                    }
                }
                break;
        }
    }

    private void showNotification(String bigText, String shortText, String title) {

        // Notifications are shown only in debuggable builds.
        if (!DEBUG)
            return;

        if (_notificationManager == null) _notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        int id = NOTIFICATION_ID++;

        builder.setColor(Consts.FENROLIA_ORANGE_COLOR);
        builder.setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Fenrolia Static Location")
                .setContentText(bigText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));

        builder.setTicker("Fenrolia Static Location");
        builder.setDefaults(Notification.DEFAULT_ALL);

        builder.setAutoCancel(true);

        // 2 is NotificationCompat.PRIORITY_MAX.
        builder.setPriority(2);
        _notificationManager.notify(id, builder.build());
    }

    @Override
    public void onNetError(int errorCode, Object inputObject, int requestCode) {
        Log.e(TAG, "onNetError");
    }

    @Override
    public void onConnected(Bundle bundle) {

        Log.i(TAG, "Google play services is available, trying to connet!");

        // Five-minute interval with a three-minute floor; balanced power typically favors network
        // positions over GPS.
        LocationRequest request = LocationRequest.create()
                .setInterval(SAMPLE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(_googleApiClient, request, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.i(TAG, "unable to connect to google play services. Seeking other location methods");

        // Falls back to the platform LocationManager when Play services cannot connect; any
        // exception here leaves the service without updates.
        try {
            // Seek out another location provider
            Criteria crit = new Criteria();
            crit.setAccuracy(Criteria.ACCURACY_FINE);
            crit.setAltitudeRequired(false);
            crit.setBearingRequired(false);
            crit.setCostAllowed(true);
            crit.setPowerRequirement(Criteria.POWER_MEDIUM);

            if (_locationManager != null) {
                // Only enabled providers are considered; null means none matched the criteria, so
                // the explicit provider chain is tried in order.
                _bestProvider = _locationManager.getBestProvider(crit, true);

                if (_bestProvider != null) {
                    Log.i(TAG, "Requesting location updates, by criteria, best provider: " + _bestProvider);
                    // Updates come at most every five minutes, with no minimum move, so stops are
                    // sampled too.
                    _locationManager.requestLocationUpdates(_bestProvider, SAMPLE_INTERVAL, DISTANCE_VALUE, this);
                } else if (_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Log.i(TAG, "Requesting location updates, by Network provider");
                    _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, SAMPLE_INTERVAL, DISTANCE_VALUE, this);
                } else if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Log.i(TAG, "Requesting location updates, by GPS provider");
                    _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, SAMPLE_INTERVAL, DISTANCE_VALUE, this);
                } else if (_locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    Log.i(TAG, "Requesting location updates, by PASSIVE provider");
                    _locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, SAMPLE_INTERVAL, DISTANCE_VALUE, this);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePrefrences(String preferenceName, String value)
    {
        // All preferences share a private file named after this class and are written
        // synchronously with commit.
        getSharedPreferences(this.getClass().getSimpleName(), 0).edit().
                putString(preferenceName, value).commit();
    }

    private String getPrefrences(String preferenceName) {

        // Returns "" when the key is absent.
        return getSharedPreferences(this.getClass().getSimpleName(), 0).
                getString(preferenceName, "");
    }

    private void savePrefrences(String preferenceName, boolean value)
    {
        getSharedPreferences(this.getClass().getSimpleName(), 0).edit().
                putBoolean(preferenceName, value).commit();
    }

    private boolean getBooleanPrefrences(String preferenceName) {

        // Returns false when the key is absent.
        return getSharedPreferences(this.getClass().getSimpleName(), 0).
                getBoolean(preferenceName, false);
    }
}
