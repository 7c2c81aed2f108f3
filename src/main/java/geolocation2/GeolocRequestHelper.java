/*
 * Tracks pending location requests in a static map keyed by their swTo target and answers them
 * when a location arrives. handleSubscriberDataRequestReceived checks user availability, the send
 * permission and the tracking-rule interval, then starts geolocation and stores a request, using a
 * shared default key when swTo is blank. onLocationReceived walks the map: it drops requests older
 * than two minutes, answers a default-key request at once with its own send, and joins the other
 * targets into one comma-separated send. It stops geolocation when the map ends up empty, the
 * tracking status is not 2 and emergency mode is off.
 */
package geolocation2;

import app.media.GeolocationUtil;

import app.media.StringUtil;

import app.location.filter.LocationFilter;

import app.geolocation.GeolocationManager;

import core.SdkEnvironment;

import beacon.BeaconEventDispatcher;

import text.StringFormatter;

import logging.LogHelper;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.data.item.GeolocRequestItem;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class GeolocRequestHelper {
    /**
     * Created lazily by getInstance; the static methods below do not use it.
     */
    public static GeolocRequestHelper instance;
    /**
     * 120000 ms; a request older than this when a location arrives is removed unanswered.
     */
    public static final long REQUEST_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * Keyed by swTo, or by defaultEmptySwToKey for requests without one; putting the same key
     * again replaces the earlier item.
     */
    public static final ConcurrentHashMap<String, GeolocRequestItem> requests = new ConcurrentHashMap<>();
    /** The name the geolocation manager clears the pending requests by. */
    public static final ConcurrentHashMap<String, GeolocRequestItem> locationRequests = requests;

    public static GeolocRequestHelper getInstance() {
        // The check and the creation happen under the class lock, so two threads cannot both
        // create an instance.
        synchronized (GeolocRequestHelper.class) {
            if (instance == null) {
                Logger.i(Pair.create("GeolocRequestHelper", "getInstance"), "GEOLOC", "initialize GeolocRequestHelper singleton");
                instance = new GeolocRequestHelper();
            }
        }
        return instance;
    }

    public static void onLocationReceived(android.content.Context context, Location location, String swTo, float batteryLevel) {
        Logger.d(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", "Location received ");
        // Age of the fix in ms: with deltaTime 90000 and an accepted delta of 60000, the location
        // counts as too old.
        long deltaTime = LocationFilter.getElapsedRealtimeMillis() - LocationFilter.getLocationTimeMillis(location);
        long minDbLocationAccepted = GeolocationUtil.getAcceptedLocationDeltaTime();
        Logger.d(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", LogHelper.withPrefix(deltaTime, "deltaTime = "));
        Logger.d(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", LogHelper.withPrefix(minDbLocationAccepted, "minDBLocationAccepted = "));
        // A fix that is too old is still reported, but as a null location, so pending requests are
        // answered without coordinates.
        Location sentLocation = deltaTime > minDbLocationAccepted ? null : location;
        if (deltaTime > minDbLocationAccepted) {
            Logger.w(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", "location received is too old : send SubscriberDataBatch without location");
        }
        String finalSwToStr = "";
        // ConcurrentHashMap iterators allow remove and do not throw if the map changes during the
        // walk.
        Iterator iterator = requests.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            GeolocRequestItem item = (GeolocRequestItem) entry.getValue();
            // A beacon seen after the request was made leaves the entry untouched: it is neither
            // sent nor removed, and a later location may answer it or time it out.
            if (BeaconEventDispatcher.lastBeaconTime > item.getCreationTime()) {
                Logger.d(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", "beacon detected : ignore geolocation");
            } else {

                // Uses wall-clock time against the creation time, unlike the fix age above, which
                // uses elapsed realtime.
                if (System.currentTimeMillis() - item.getCreationTime() > REQUEST_TIMEOUT_MS) {
                    iterator.remove();
                    Logger.d(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", "Request delayed : remove request");
                } else {
                    Logger.d(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", "Request not delayed : add to swTo");
                    // The default-key request is removed and sent at once on its own, with null as
                    // the joined target list.
                    if ("defaultEmptySwToKey".equals(item.getSwTo())) {
                        Logger.i(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", "send new location received without swTo");
                        iterator.remove();
                        GeolocManager.getInstance().sendSubscriberDataRequest(context, sentLocation, true, 1L, swTo, -1L, null, batteryLevel, true);
                    } else {
                        // A separator is added only when something is already joined, so targets A
                        // then B give 'A,B'.
                        if (!StringUtil.isBlank(finalSwToStr)) {
                            finalSwToStr = StringFormatter.concat(finalSwToStr, ",");
                        }
                        // Joined entries stay in the map, so a later location within two minutes
                        // of their creation includes them again.
                        finalSwToStr = StringFormatter.newBuilder(finalSwToStr).append(item.getSwTo()).toString();
                    }
                }
            }
        }
        // One send covers every joined target.
        if (!StringUtil.isBlank(finalSwToStr)) {
            Logger.i(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", "send new location received to swTo");
            GeolocManager.getInstance().sendSubscriberDataRequest(context, sentLocation, true, 1L, swTo, -1L, finalSwToStr, batteryLevel, true);
        }
        long subscriberDataStatus = app.di.PreferenceStore.getPreferences(context).getLong(0L, "SubscriberDataStatus");
        GeolocationManager.getInstance().getClass();
        boolean emergencyMode = app.di.PreferenceStore.getPreferences(context).getBoolean("geolocation_emergency_mode", false);

        // If entries remain, such as joined targets still within two minutes, geolocation keeps
        // running.
        if (requests.size() == 0 && subscriberDataStatus != 2 && !emergencyMode) {
            Logger.d(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", "no request , not tracking status, no geoloc emergency : stop geoloc !");
            GeolocationManager.getInstance().handleStopGeolocationEvent(context);
        }
    }

    public static void handleSubscriberDataRequestReceived(android.content.Context context, String swTo) {
        boolean trackingRuleIntervalAllowed;
        // The manager in app.geolocation3 gates the request; when isUserAvailable returns true,
        // the request is dropped with only a log line.
        app.geolocation3.GeolocationManager dutyManager = app.geolocation3.GeolocationManager.INSTANCE;
        android.content.Context appContext = SdkEnvironment.sdkState.context;
        dutyManager.getClass();
        if (app.geolocation3.GeolocationManager.isUserAvailable(appContext)) {
            Logger.d(Pair.create("GeolocRequestHelper", "handleSubscriberDataRequestReceived"), "GEOLOC", "OFFDutyNotification Geolocation not Allowed");
        } else {
            GeolocationManager.getInstance().getClass();
            boolean isLocationCouldBeSent = GeolocationManager.isLocationCouldBeSent(context);
            Logger.d(Pair.create("GeolocRequestHelper", "handleSubscriberDataRequestReceived"), "GEOLOC", ConfigurationTextHelper.translate("action SUBSCRIBER_DATA_REQUEST_RECEIVED - locationCouldBeSent = ", isLocationCouldBeSent));
            // Both refusals below only log: nothing is stored and geolocation is not started.
            if (!isLocationCouldBeSent) {
                Logger.w(Pair.create("GeolocRequestHelper", "handleSubscriberDataRequestReceived"), "GEOLOC", ConfigurationTextHelper.translate("do not respond to ON_REQUEST received because locationCouldBeSent = ", isLocationCouldBeSent));
            } else {
                GeolocManager.getInstance().getClass();
                trackingRuleIntervalAllowed = GeolocManager.isOnTrackingRuleIntervalAllowed(context);
                Logger.d(Pair.create("GeolocRequestHelper", "handleSubscriberDataRequestReceived"), "GEOLOC", ConfigurationTextHelper.translate("action SUBSCRIBER_DATA_REQUEST_RECEIVED - isTrackingRuleIntervalAllowed = ", trackingRuleIntervalAllowed));
                if (!trackingRuleIntervalAllowed) {
                    Logger.w(Pair.create("GeolocRequestHelper", "handleSubscriberDataRequestReceived"), "GEOLOC", "do not respond to ON_REQUEST received because isTrackingRuleIntervalAllowed = false");
                } else {
                    // A blank swTo is stored under the default key, so repeated blank requests
                    // collapse into one entry.
                    if (StringUtil.isBlank(swTo)) {
                        Logger.d(Pair.create("GeolocRequestHelper", "addGeolocRequest"), "GEOLOC_REALTIME", "add geoloc request");
                        Logger.d(Pair.create("GeolocRequestHelper", "addGeolocRequest"), "GEOLOC_REALTIME", "start location monitor if needed for the first request received");
                        // Geolocation is started before the request is stored; the two branches
                        // differ only in the key.
                        GeolocationManager.getInstance().handleStartGeolocationEvent(context);

                        requests.put("defaultEmptySwToKey", new GeolocRequestItem("defaultEmptySwToKey"));

                    } else {
                        Logger.d(Pair.create("GeolocRequestHelper", "addGeolocRequest"), "GEOLOC_REALTIME", "add geoloc request");
                        Logger.d(Pair.create("GeolocRequestHelper", "addGeolocRequest"), "GEOLOC_REALTIME", "start location monitor if needed for the first request received");
                        GeolocationManager.getInstance().handleStartGeolocationEvent(context);
                        // An existing entry for the same swTo is replaced by the new item.
                        requests.put(swTo, new GeolocRequestItem(swTo));
                    }
                }
            }
        }
    }
}
