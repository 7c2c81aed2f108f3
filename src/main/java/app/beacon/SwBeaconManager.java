/*
 * Decides whether the beacon service should run and keeps the server informed of beacon and
 * bluetooth state. The gate checks read preferences: "SubscriberDataStatus" (0 means off, 2 means
 * tracking), "AllowBeaconService" (backend allowance, default false) and "BeaconActivated" (user
 * switch, default true). They then look at the tracking-rule interval, bluetooth and system
 * location. Start and stop go through GeolocationManager. requestSipBeaconOptions queues a
 * settings request on SipManager, and BeaconServiceStateListener applies the user's switch on
 * success.
 */
package app.beacon;

import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconServiceCallback;
import app.geolocation.GeolocationManager;

import app.media.CommonLocationUtil;
import bluetooth.BleManager;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.api.environment.location.LocationStringUtils;
import com.dormeren.smartms.lib.logger.Logger;

import app.di.PreferenceStore;
import app.sip.RequestContext;
import app.sip.SipManager;
import app.sip.request.SettingsMessageRequest;
import account.response.ResponseResolver;
import device2.NetworkManager;
import core.SdkEnvironment;
import geolocation2.GeolocManager;

import java.util.HashMap;
import java.util.Map;

public final class SwBeaconManager {

    /**
     * Created on the first getInstance call; the object has no fields and only serves as the
     * receiver of the non-static methods.
     */
    public static SwBeaconManager instance = null;

    /**
     * The null check and the creation both run under the class lock, so two first callers cannot
     * create two instances.
     */
    public static SwBeaconManager getInstance() {
        synchronized (SwBeaconManager.class) {
            if (instance == null) {
                Logger.i(Pair.create("SwBeaconManager", "getInstance"), "BEACON", "initialize SwBeaconManager singleton");
                instance = new SwBeaconManager();
            }
        }
        return instance;
    }

    /**
     * The checks run in order and each returns early. The first two return without touching the
     * service, while every later failure stops it. Example: with status 1, allowance and switch
     * on, the interval allowed, and bluetooth and location on, nothing is started or stopped.
     */
    public static void handleBeaconCouldBeSent(Context context) {
        // Uses the SDK's stored context, not the passed one, as does the next check.
        if (app.geolocation3.GeolocationManager.INSTANCE.isUserAvailable(SdkEnvironment.sdkState.context)) {
            Logger.d(Pair.create("SwBeaconManager", "handleBeaconCouldBeSent"),
                    "GEOLOC", "no need to handleBeacon because OFFDutyNotificationGeolocation Allowed");
            return;
        }
        // The key defaults to true, so only an explicit false skips the rest, and the service is
        // left as it is.
        if (!PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("login_use_company_id", true))
            return;
        // The default comes first and the key second; a missing key reads as 0, which counts as
        // off.
        long geolocSubscriberDataStatus = PreferenceStore.getPreferences(context).getLong(0L, "SubscriberDataStatus");
        if (geolocSubscriberDataStatus == 0L) {
            Logger.i(Pair.create("SwBeaconManager", "handleBeaconCouldBeSent"),
                    "BEACON", "geolocation subscriber data status is OFF : do not check/send beacon data");
            GeolocationManager.getInstance().handleStopGeolocationBeaconEvent(context);
            return;
        }
        // A missing allowance counts as not allowed, so the service is stopped until the backend
        // grants it.
        if (!PreferenceStore.getPreferences(context).getBoolean("AllowBeaconService", false)) {
            Logger.d(Pair.create("SwBeaconManager", "handleBeaconCouldBeSent"), "BEACON",
                    "beacon service is not allowed : do not check/send beacon data");
            GeolocationManager.getInstance().handleStopGeolocationBeaconEvent(context);
            return;
        }
        boolean beaconActivated = PreferenceStore.getPreferences(context).getBoolean("BeaconActivated", true);
        if (!beaconActivated) {
            Logger.d(Pair.create("SwBeaconManager", "handleBeaconCouldBeSent"), "BEACON",
                    "beacon option is not enabled by user : do not check/send beacon data");
            GeolocationManager.getInstance().handleStopGeolocationBeaconEvent(context);
            return;
        }
        // The interval check comes after the preference checks, so it only runs for users who
        // passed all of them.
        boolean isTrackingRuleIntervalAllowed = GeolocManager.getInstance().isOnTrackingRuleIntervalAllowed(context);
        Logger.d(Pair.create("SwBeaconManager", "handleBeaconCouldBeSent"),
                "BEACON", ConfigurationTextHelper.translate("action SUBSCRIBER_DATA_REQUEST_RECEIVED - isTrackingRuleIntervalAllowed = ", isTrackingRuleIntervalAllowed));
        if (!isTrackingRuleIntervalAllowed) {
            Logger.w(Pair.create("SwBeaconManager", "handleBeaconCouldBeSent"),
                    "BEACON", ConfigurationTextHelper.translate("do not respond to ON_REQUEST received because isTrackingRuleIntervalAllowed = ", isTrackingRuleIntervalAllowed));
            GeolocationManager.getInstance().handleStopGeolocationBeaconEvent(context);
            return;
        }
        boolean isLocationEnabled = CommonLocationUtil.isLocationEnabled(context);
        boolean isBluetoothAvailable = BleManager.isBluetoothEnabled(context);
        Logger.d(Pair.create("SwBeaconManager", "handleBeaconCouldBeSent"),
                "BEACON", LocationStringUtils.buildKey("isSystemLocationEnabled =", isLocationEnabled, " - isBluetoothAvailable = ", isBluetoothAvailable));
        // Both must be on. Only status 2 starts the service here; any other non-zero status
        // returns with the service unchanged, neither started nor stopped.
        if (isBluetoothAvailable && isLocationEnabled) {
            // 2: the user is in tracking mode
            if (geolocSubscriberDataStatus == 2L) {
                Logger.d(Pair.create("SwBeaconManager", "handleBeaconCouldBeSent"),
                        "BEACON", "start beacon service if not already started because user is on tracking mode");
                GeolocationManager.getInstance().handleStartGeolocationBeaconEvent(context);
            }
            return;
        }
        Logger.i(Pair.create("SwBeaconManager", "handleBeaconCouldBeSent"), "BEACON",
                "bluetooth or system Location are not available");
        // Reached when bluetooth or location is off, whatever the status.
        GeolocationManager.getInstance().handleStopGeolocationBeaconEvent(context);
    }

    /**
     * The app-start step (StartupTaskThread, beside the other managers' restart handlers): checks
     * again whether the beacon service has to run after the application restarted, with
     * handleBeaconCouldBeSent's checks (subscriber data status, backend allowance, user switch,
     * tracking-rule interval, bluetooth and system location), which start or stop it.
     */
    public void handleApplicationRestarted() {
        Logger.i(Pair.create("SwBeaconManager", "handleApplicationRestarted"), "BEACON",
                "App restarted check if need to restart beacon service");
        handleBeaconCouldBeSent(SdkEnvironment.sdkState.context);
    }

    /**
     * The user's beacon switch; "BeaconActivated" defaults to true, as in handleBeaconCouldBeSent.
     */
    public boolean isBeaconActivated(Context context) {
        return PreferenceStore.getPreferences(context).getBoolean("BeaconActivated", true);
    }

    /**
     * Sends the user's beacon switch to the server; on success BeaconServiceStateListener stores it
     * and starts or stops the beacon service, then tells [callback].
     */
    public void enableBeaconService(Context context, boolean enabled, STWBeaconServiceCallback callback) {
        // Passes null for bluetooth, so the request body carries only the beacon key.
        requestSipBeaconOptions(context, enabled, null, new BeaconServiceStateListener(context, enabled, callback));
    }

    /**
     * This method helps to synchronize the Beacon/Bluetooth status changes with the server
     *
     * @param bluetoothActive the status of the bluetooth
     * @param callback        to handle the different response scenario
     */
    public static void requestSipBeaconOptions(Context context,
                                                Boolean beaconActive,
                                                Boolean bluetoothActive,
                                                BeaconServiceStateListener callback) {

        Logger.i(Pair.create("SwBeaconManager", "requestSipBeaconOptions"), "BEACON",
                "send Settings request to synchronize beacon/bluetooth status changes ");
        // Without backend allowance nothing is queued and a given callback fails. For
        // BeaconServiceStateListener that means a BeaconError with code 4.
        if (!PreferenceStore.getPreferences(context).getBoolean("AllowBeaconService", false)) {
            Logger.w(Pair.create("SwBeaconManager", "requestSipBeaconOptions"),
                    "BEACON", "do not send setting request for beacon parameter synchronization : beacon feature is not allowed from backend side !");
            if (callback != null)
                callback.onFailure("beacon feature is not allowed from backend side !");
            return;
        }

        // When offline, a given callback gets a success without waiting for the server, which
        // stores and applies the state. The request is still queued for the server; its answer
        // does not reach the callback a second time.
        if (!NetworkManager.getInstance().isConnected() && callback != null) {
            callback.onSuccess();
            callback = null;
        }

        // Only non-null flags go into the body. For example, handleBluetoothStateChanged(context,
        // true) sends just {bluetooth_device_status_key=true}.
        HashMap<String, Object> bodyMap = new HashMap<>();
        if (beaconActive != null)
            bodyMap.put("beacon_activated_key", beaconActive);
        if (bluetoothActive != null)
            bodyMap.put("bluetooth_device_status_key", bluetoothActive);

        // The request is queued on SipManager rather than sent here; the answer goes through
        // SipResponseCallback to the callback, which may be null.
        RequestContext requestContext = new RequestContext(new SettingsMessageRequest(context, bodyMap),
                new SipResponseCallback(callback, 0), new ResponseResolver(false));
        SipManager.getInstance().addRequest(requestContext);
    }


    /**
     * Only the backend allowance gates this. Subscriber status, the user switch and the interval
     * are not checked here before the start handler is called. The server is told the new
     * bluetooth state after the local start or stop, with no callback.
     */
    public static void handleBluetoothStateChanged(Context context, boolean activate) {

        if (!PreferenceStore.getPreferences(context).getBoolean("AllowBeaconService", false)) {
            Logger.i(Pair.create("SwBeaconManager", "handleBluetoothStateChanged"), "BEACON",
                    "abort action : beacon feature is not allowed from backend side !");
            return;
        }
        if (activate) { // bluetooth just activated
            Logger.d(Pair.create("SwBeaconManager", "handleBluetoothStateChanged"), "BEACON",
                    "check if need to start beacon service when bluetooth become available");
            // Check and start beacon service if need
            GeolocationManager.getInstance().handleStartGeolocationBeaconEvent(context);
        } else { // bluetooth just deactivated
            Logger.d(Pair.create("SwBeaconManager", "onBluetoothConnectionChanged"), "BEACON",
                    "stop beacon service if already running when bluetooth become not available");
            GeolocationManager.getInstance().handleStopGeolocationBeaconEvent(context);
        }

        // Beacon state is null, so only the bluetooth key is sent.
        requestSipBeaconOptions(context, null, activate, null);

    }

    /**
     * Called when a subscriber data request is received
     */
    public static void handleSubscriberDataRequestReceived(Context context) {

        // The same checks as handleBeaconCouldBeSent, but a failed check returns without stopping
        // the service. Bluetooth, location and status 2 are not checked, so any non-zero status
        // can lead to a start.
        long geolocSubscriberDataStatus = PreferenceStore.getPreferences(context).getLong(0L, "SubscriberDataStatus");
        if (geolocSubscriberDataStatus == 0L) {
            Logger.i(Pair.create("SwBeaconManager", "handleSubscriberDataRequestReceived"), "BEACON",
                    "geolocation subscriber data status is OFF : do not check/send beacon data");
            return;
        }
        if (!PreferenceStore.getPreferences(context).getBoolean("AllowBeaconService", false)) {
            Logger.d(Pair.create("SwBeaconManager", "handleSubscriberDataRequestReceived"), "BEACON",
                    "beacon service is not allowed : do not check/send beacon data");
            return;
        }

        boolean beaconActivated = PreferenceStore.getPreferences(context).getBoolean("BeaconActivated", true);
        if (!beaconActivated) {
            Logger.d(Pair.create("SwBeaconManager", "handleSubscriberDataRequestReceived"), "BEACON",
                    "beacon option is not enabled by user : do not check/send beacon data");
            return;
        }

        boolean isTrackingRuleIntervalAllowed = GeolocManager.getInstance().isOnTrackingRuleIntervalAllowed(context);
        Logger.d(Pair.create("SwBeaconManager", "handleSubscriberDataRequestReceived"),
                "BEACON", ConfigurationTextHelper.translate("action SUBSCRIBER_DATA_REQUEST_RECEIVED - isTrackingRuleIntervalAllowed = ", isTrackingRuleIntervalAllowed));
        if (!isTrackingRuleIntervalAllowed) {
            Logger.w(Pair.create("SwBeaconManager", "handleSubscriberDataRequestReceived"),
                    "BEACON", ConfigurationTextHelper.translate("do not respond to ON_REQUEST received because isTrackingRuleIntervalAllowed = ", isTrackingRuleIntervalAllowed));
            return;
        }
        Logger.d(Pair.create("SwBeaconManager", "handleSubscriberDataRequestReceived"), "BEACON",
                "start beacon service if not already started");
        // A start here only asks GeolocationManager; its handler decides whether an already
        // running service is kept.
        GeolocationManager.getInstance().handleStartGeolocationBeaconEvent(context);
    }


    /**
     * Starts or restarts the beacon service if needed once new beacon namespaces are received
     */
    public static void handleNewBeaconNamespacesReceived() {
        Logger.d(Pair.create("SwBeaconManager", "handleNewBeaconNamespacesReceived"), "BEACON",
                "check if need to start/restart beacon service when new beacon namespaces received");
        // No preference or interval checks run here; the SDK's stored context is used because none
        // is passed in.
        GeolocationManager.getInstance().handleStartGeolocationBeaconEvent(SdkEnvironment.sdkState.context);
    }
}
