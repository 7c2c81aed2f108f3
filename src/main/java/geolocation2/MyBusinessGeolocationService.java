/*
 * Tracks the distance travelled for each registered start/stop widget by filtering incoming
 * location fixes and summing the distances between accepted ones. addStartWidget stores a zeroed
 * entry under a "processId;widgetUUID" key in the static widgetDistances map and starts location
 * updates. onLocationChanged runs each fix through LocationFilter checks against the static
 * lastLocation and, on acceptance, adds distance and accuracy to every entry.
 * onProcessStateChanged drops a process's entries, and stopService tears everything down once the
 * map is empty. Registration and removal are posted to the main thread as LocationUpdateTask runs,
 * and lock guards the map.
 */
package geolocation2;

import app.location.filter.LocationFilter;
import app.media.CommonLocationUtil;
import app.media.StringUtil;
import app.mybusiness.MyBusinessManager;
import core.SdkEnvironment;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.mybusiness.StartStopDistance;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class MyBusinessGeolocationService implements LocationListener {
    public static MyBusinessGeolocationService instance;
    /**
     * Fetched from the context on the first start and read by LocationUpdateTask; it stays null
     * until startLocationUpdates gets past its checks.
     */
    public LocationManager locationManager;
    /**
     * Set once an update request is queued so startLocationUpdates does not register twice;
     * removeLocationUpdates clears it.
     */
    public boolean listening;
    /**
     * The last accepted fix, shared across instances; every new fix is compared with it, and null
     * means none has been accepted yet.
     */
    public static Location lastLocation;
    /**
     * Maps "processId;widgetUUID" keys to StartStopDistance entries; changes and per-fix updates
     * happen while holding lock.
     */
    public static HashMap widgetDistances = new HashMap();
    public static final Object lock = new Object();
    /**
     * 10 seconds in milliseconds, 10000, used as the minimum time between updates.
     */
    public static final int MIN_UPDATE_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(10L);

    public MyBusinessGeolocationService() {
    }

    /**
     * stopService sets instance back to null, so the next call after a stop builds a fresh service
     * with listening false.
     */
    public static synchronized MyBusinessGeolocationService getInstance() {
        if (instance == null) {
            Logger.i(Pair.create("MyBusinessGeolocationService", "getInstance"), "GEOLOC_REALTIME", "initialize MyBusinessGeolocationService singleton");
            MyBusinessGeolocationService result = new MyBusinessGeolocationService();
            result.listening = false;
            instance = result;
        }
        return instance;
    }

    /**
     * Starts listening for location updates when the location permission is granted
     * and the updates are not already running.
     *
     * @param context the application context
     */
    public final void startLocationUpdates(Context context) {
        // Location must be enabled and no request may already be queued; otherwise the method only
        // logs.
        if (!CommonLocationUtil.isLocationEnabled(context)) {
            Logger.i(Pair.create("MyBusinessGeolocationService", "resumeMyBusinessGeolocation"), "GEOLOC_REALTIME",
                    "location permission disabled : do not start location monitoring service");
        } else if (listening) {
            Logger.i(Pair.create("MyBusinessGeolocationService", "resumeMyBusinessGeolocation"), "GEOLOC_REALTIME",
                    "MyBusinessGeolocation is already started");
        } else {
            Logger.i(Pair.create("MyBusinessGeolocationService", "resumeMyBusinessGeolocation"), "GEOLOC_REALTIME",
                    "start my business geolocation for start/stop widget");
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService("location");
            }

            Logger.i(Pair.create("MyBusinessGeolocationService", "startMyBusinessGeolocation"), "GEOLOC_REALTIME",
                    "MyBusinessGeolocationService is started or restarted");
            // The removal and the new request are posted to the same main-thread Handler, which
            // runs them in order, so the old registration is dropped before the new one is made.
            removeLocationUpdates();
            // These provider flags are only logged; registration goes ahead whatever their values.
            boolean gpsEnabled = locationManager.isProviderEnabled("gps");
            boolean networkEnabled = locationManager.isProviderEnabled("network");

            Logger.i(Pair.create("MyBusinessGeolocationService", "listenForLocationUpdates"), "GEOLOC_REALTIME",
                    " GPS Provider Enabled " + gpsEnabled + " - Network Provider Enabled " + networkEnabled);
            try {
                (new Handler(Looper.getMainLooper()))
                        .post(new LocationUpdateTask(this, 0));
                // The request itself runs later on the main thread; listening becomes true as soon
                // as the task is queued.
                listening = true;
            } catch (SecurityException e) {
                Logger.e(Pair.create("MyBusinessGeolocationService", "listenForLocationUpdates"), "GEOLOC_REALTIME",
                        "Failed to request GPS location updates (permission denied)");
                stopService();
            }

        }
    }


    /**
     * Registers a start/stop widget of a process to track its distance.
     *
     * @param context    The application context
     * @param processID  The unique ID of the process
     * @param widgetUUID The uuid of the widget
     */
    public final synchronized void addStartWidget(Context context, String processID, String widgetUUID) {
        boolean locationEnabled;
        // Blank process or widget IDs are rejected with a warning and leave the map unchanged.
        if (StringUtil.isBlank(processID)) {
            Logger.w(Pair.create("MyBusinessGeolocationService", "addStartWidgetToMap"), "GEOLOC_REALTIME", "processId is empty");
        } else if (StringUtil.isBlank(widgetUUID)) {
            Logger.w(Pair.create("MyBusinessGeolocationService", "addStartWidgetToMap"), "GEOLOC_REALTIME", "widgetUUID is empty");
        } else {
            synchronized (lock) {
                if (widgetDistances == null) {
                    widgetDistances = new HashMap();
                }

                // For example process "p1" and widget "w9" give the key "p1;w9", which
                // onProcessStateChanged later splits on ";".
                String key = processID + (";") + widgetUUID;

                // Adding the same pair again replaces its entry, resetting its distance to 0 and
                // clearing its last location.
                if (widgetDistances.containsKey(key)) {
                    widgetDistances.remove(key);
                }
                locationEnabled = CommonLocationUtil.isLocationEnabled(context);

                StartStopDistance value = new StartStopDistance();
                value.setDistance(0);
                value.setLastLocation(null);
                // Each entry records whether location was enabled at the moment it was added.
                value.setLocationEnabled(locationEnabled);
                widgetDistances.put(key, value);
                if (widgetDistances.size() > 0) {
                    // Repeated calls are harmless because startLocationUpdates returns early while
                    // listening is true.
                    this.startLocationUpdates(context);
                }
            }
        }
    }

    /**
     * Receive event when Running Process state changed.
     * This method removes every widget entry related to the received processId.
     *
     * @param processID the process id, compared with the part before ";" of each "processId;widgetUUID" key
     */
    public final void onProcessStateChanged(String processID) {

        if (StringUtil.isBlank(processID)) {
            Logger.w(Pair.create("MyBusinessGeolocationService", "handleProcessStateChanged"), "GEOLOC_REALTIME", "processId is empty");
            return;
        }
        Logger.d(Pair.create("MyBusinessGeolocationService", "handleProcessStateChanged"), "GEOLOC_REALTIME", "handleProcessStateChanged ");
        // The emptiness check runs before taking lock, so an empty map returns without locking or
        // stopping the service.
        if (widgetDistances != null && widgetDistances.size() > 0) {
            synchronized (lock) {
                // Matching keys are collected first and removed in a second pass, since removing
                // entries while iterating the HashMap's entry set this way throws
                // ConcurrentModificationException.
                List widgetKeyToRemove = new ArrayList();
                Iterator iterator = widgetDistances.entrySet().iterator();
                while (iterator.hasNext()) {
                    Logger.d(Pair.create("MyBusinessGeolocationService", "handleProcessStateChanged"), "GEOLOC_REALTIME", "-- parse processId");
                    Map.Entry mapElement = (Map.Entry) iterator.next();
                    String[] keyToCompared = ((String) mapElement.getKey()).split(";"); // split(processId, widgetUUID)
                    // Only the part before the first ";" is compared, so "p1" matches "p1;w9" but
                    // not "p10;w9".
                    if (processID.equals(keyToCompared[0]))
                        widgetKeyToRemove.add(mapElement.getKey());
                }
                iterator = ((List) widgetKeyToRemove).iterator();
                while (iterator.hasNext()) {
                    widgetDistances.remove(iterator.next());
                }
                // Removing the last entry stops the whole service, which also clears the singleton
                // and the shared last location.
                if (widgetDistances.size() == 0) {
                    stopService();
                }
            }
        }
    }

    /**
     * trigger that a new location was received
     *
     * @param location the received location
     */
    @Override
    public final void onLocationChanged(Location location) {
        if (location == null) {
            Logger.d(Pair.create("MyBusinessGeolocationService", "onLocationChanged"), "GEOLOC_REALTIME", "New location is null");

        } else {
            Logger.i(Pair.create("MyBusinessGeolocationService", "onLocationChanged"), "GEOLOC_REALTIME", "New location accuracy: " + location.getAccuracy() + "m)");
            // Fixes from mock providers are rejected before any other check.
            if (location.isFromMockProvider()) {
                Logger.w(Pair.create("MyBusinessGeolocationService", "onLocationChanged"), "GEOLOC_REALTIME",
                        "ignore location received : location is fake - Location came from a mock provider ");
                return;
            }
            // A non-GPS fix whose LocationFilter time is later than the elapsed-realtime clock
            // (nanoseconds divided by 1000000 to get milliseconds) is treated as malformed and
            // dropped.
            if (!("gps").equals(location.getProvider())) {
                long locationTimeMs = LocationFilter.getLocationTimeMillis(location);
                long systemTimeMs = SystemClock.elapsedRealtimeNanos() / 1000000L;
                if (locationTimeMs > systemTimeMs) {
                    Logger.w(Pair.create("MyBusinessGeolocationService", "onLocationChanged"), "GEOLOC_REALTIME",
                            "ignore location received : location is malformed ! ");
                    return;
                }
            }
            // The filters below compare against the static lastLocation, which is null until a
            // first fix is accepted; how each filter treats null is left to LocationFilter.
            boolean isChronologicalConsistent = LocationFilter.isChronologicalConsistent(location, lastLocation);
            Logger.i(Pair.create("MyBusinessGeolocationService", "onLocationChanged"), "GEOLOC_REALTIME",
                    "isChronologicalConsistent : " + isChronologicalConsistent);
            // Filter old locations
            if (isChronologicalConsistent) {
                // Apply default location accuracy if current location accuracy is very low (~<1)
                if (location.getAccuracy() < 1.0F) {
                    // The 500 m value is written into the Location object itself, so the later
                    // filters and each widget's accuracy sum see 500, not the original value.
                    Logger.d(Pair.create("MyBusinessGeolocationService", "onLocationChanged"), "GEOLOC_REALTIME",
                            "New location (default accuracy applied : 500m)");
                    location.setAccuracy(500.0F);
                }

                boolean isAccuratePosition = LocationFilter.isAccuratePosition(SdkEnvironment.sdkState.context, location);
                boolean isAcceptablePosition = LocationFilter.isAcceptableLocation(location, lastLocation);
                Logger.i(Pair.create("MyBusinessGeolocationService", "onLocationChanged"), "GEOLOC_REALTIME",
                        "isAccuratePosition : " + isAccuratePosition);
                Logger.i(Pair.create("MyBusinessGeolocationService", "onLocationChanged"), "GEOLOC_REALTIME",
                        "isAcceptablePosition : " + isAcceptablePosition);
                // To be stored, a fix must pass both checks here and then at least one of the
                // three criteria below.
                if (isAccuratePosition && isAcceptablePosition) {
                    boolean isNonOverlappedPosition = LocationFilter.isNonOverlappedPosition(location, lastLocation);
                    Logger.d(Pair.create("MyBusinessGeolocationService", "processLocation"), "GEOLOC_REALTIME",
                            "isNonOverlappedPosition : " + isNonOverlappedPosition);
                    boolean isSignificantlyMoreAccuratePosition = LocationFilter.isSignificantlyMoreAccuratePosition(location, lastLocation);
                    Logger.d(Pair.create("MyBusinessGeolocationService", "processLocation"), "GEOLOC_REALTIME",
                            "isSignificantlyMoreAccuratePosition : " + isSignificantlyMoreAccuratePosition);
                    boolean isMoreRecentAndNotWorseCriteria = LocationFilter.isMoreRecentPosition(location, lastLocation, true)
                            && LocationFilter.isNotSignificantlyWorsePosition(location, lastLocation);
                    Logger.d(Pair.create("MyBusinessGeolocationService", "processLocation"), "GEOLOC_REALTIME",
                            "isMoreRecentAndNotWorseCriteria : " + isMoreRecentAndNotWorseCriteria);
                    // Check if criteria is OK : significantly more accurate, non overlapped or more recent
                    if (isNonOverlappedPosition || isSignificantlyMoreAccuratePosition || isMoreRecentAndNotWorseCriteria) {
                        Logger.i(Pair.create("MyBusinessGeolocationService", "processLocation"), "GEOLOC_REALTIME",
                                "accept position and update lastUpdate timestamp ");
                        // The shared location is replaced under this instance's monitor and the
                        // map is walked under lock, so addStartWidget and onProcessStateChanged
                        // cannot change entries mid-loop.
                        synchronized (this) {
                            Logger.i(Pair.create("MyBusinessGeolocationService", "updateCurrentLocation"), "GEOLOC_REALTIME", "save location received");
                            lastLocation = location;

                            synchronized (lock) {
                                for (Object o1 : widgetDistances.entrySet()) {
                                    Map.Entry widget = (Map.Entry) o1;
                                    Logger.d(Pair.create("MyBusinessGeolocationService", "updateCurrentLocation"), "GEOLOC_REALTIME", "-- add location");
                                    StartStopDistance dataValue = (StartStopDistance) widget.getValue();
                                    int distance = dataValue.getDistance();
                                    float sumAccuracy = dataValue.getSumAccuracy();
                                    // This local shadows the static lastLocation and holds the
                                    // widget's own previous fix.
                                    Location lastLocation = dataValue.getLastLocation();
                                    // A widget's first accepted fix leaves its distance at 0;
                                    // later fixes add the metres from its previous fix, truncated
                                    // to int. For example, 120 plus a fix 35.7 m away gives 155.
                                    int distanceFromLastLocation = lastLocation == null ? 0 : (int) (distance + lastLocation.distanceTo(location));
                                    // The sum grows by each accepted fix's accuracy; fixes of 10 m
                                    // and 500 m give 510.
                                    sumAccuracy += location.getAccuracy();
                                    dataValue.setDistance(distanceFromLastLocation);
                                    dataValue.setLastLocation(location);
                                    dataValue.setSumAccuracy(sumAccuracy);
                                    widget.setValue(dataValue);
                                    Logger.d(Pair.create("MyBusinessGeolocationService", "updateCurrentLocation"), "GEOLOC_REALTIME",
                                            "location accuracy = " + location.getAccuracy());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * remove updates
     */
    public final void removeLocationUpdates() {
        try {
            Logger.i(Pair.create("MyBusinessGeolocationService", "removeLocationProvider"), "GEOLOC_REALTIME",
                    "Remove location updates");
            // listening is cleared even when no location manager exists, so a later start is not
            // blocked.
            listening = false;
            // Without a location manager nothing was ever registered, so no removal task is
            // posted.
            if (this.locationManager != null) {
                (new Handler(Looper.getMainLooper()))
                        .post(new LocationUpdateTask(this, 1));
            }


        } catch (SecurityException e) {
            Logger.e(Pair.create("MyBusinessGeolocationService", "removeLocationProvider"), "GEOLOC_REALTIME",
                    "Failed to remove location updates");
        }

    }

    /**
     * Stops location tracking and clears the singleton, the last location and the widget entries.
     */
    public final void stopService() {
        Logger.d(Pair.create("MyBusinessGeolocationService", "stopMyBusinessGeolocation"), "GEOLOC_REALTIME",
                "stop MyBusinessGeolocationService");
        // The manager is told to stop first; clearing instance then makes the next getInstance
        // create a new service.
        MyBusinessManager.getInstance()
                .stopGeolocation();
        instance = null;
        // The removal task captures this instance and its location manager, so the old listener is
        // still unregistered after instance is null.
        removeLocationUpdates();
        lastLocation = null;
        // The map is cleared in place, so the static map object itself stays the same.
        widgetDistances.clear();
    }

    /**
     * called when the listener is notified that the provider is enabled
     * Does nothing by default.
     */
    @Override
    public final void onProviderEnabled(String provider) {
        /* noop */
    }

    /**
     * called when the listener is notified that the provider is disable
     * Does nothing by default.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        /* noop */
    }

    /**
     * called when the status of the specified LocationListener provider has changed,
     * Does nothing by default.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        /* noop */
    }
}
