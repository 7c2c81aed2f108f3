package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import account.AccountManager;
import app.beacon.SwBeaconManager;
import app.di.PreferenceStore;
import app.geolocation.GeolocationManager;
import app.location.LocationProviderChangedReceiver;
import app.media.CommonLocationUtil;
import core.SdkEnvironment;
import geolocation2.GeolocManager;
import geolocation2.MyBusinessGeolocationService;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.api.environment.location.LocationStringUtils;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.mybusiness.StartStopDistance;
import com.dormeren.smartms.lib.core.service.AttachmentTransferOperation;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.ui.activity.LoginActivity;

/**
 * One Runnable for the app's small posted jobs, chosen by kind: 11 shows the OTP message on the login screen, 15 hands a reverse-geocoder
 * result to its callback, 20 reports a failed participants invitation, 22 ends a process PDF
 * forward that timed out, 23 runs a SerialExecutor task and schedules the next, 26 reacts to a
 * system location provider change, 27 tells an upload listener the transfer started, 28 tells an
 * attachment transfer it finished. These are the live kinds of the R8-merged
 * app.tasks.TaskRunnable, as a class of their own (its other kinds, GMS / React Native / CameraX /
 * headset internals, are built by no call).
 */
public final class PostedTask implements Runnable {
    public final int kind;
    public Object payload;
    public final Object target;

    public PostedTask(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Same fields as the first constructor in a different argument order; the boolean is ignored.
     */
    public PostedTask(Object target, Object payload, boolean unusedFlag, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind 26. Reacts to a system location provider change, compares it with the stored device
     * status and sends a settings request only when the two differ.
     */
    private final void handleLocationProviderChanged() {
        Context context = (Context) this.payload;
        boolean locationEnabled = CommonLocationUtil.isLocationEnabled(context);
        // When location goes off, every widget distance entry is flagged disabled under the
        // service lock so it cannot race with other users of that map.
        if (!locationEnabled) {
            HashMap distances = MyBusinessGeolocationService.widgetDistances;
            if (distances != null && distances.size() > 0) {
                Object lockObject;
                lockObject = MyBusinessGeolocationService.lock;
                synchronized (lockObject) {
                    for (Map.Entry entry : (Set<Map.Entry>) MyBusinessGeolocationService.widgetDistances.entrySet()) {
                        Logger.d(Pair.create("MyBusinessGeolocationService", "handleSystemSettingLocationTurnedOFF"),
                                "GEOLOC_REALTIME", "-- change boolean to false");
                        StartStopDistance value = (StartStopDistance) entry.getValue();
                        value.setLocationEnabled(false);
                        entry.setValue(value);
                    }
                }
            }
        }
        boolean oldGeolocationDeviceStatus = PreferenceStore.getPreferences((Context) this.payload)
                .getBoolean("GeolocationDeviceStatus", false);
        Logger.d(Pair.create("SystemSettingLocationProviderChangeReceiver",
                "executeLocationProviderChangedReceiverTask"), "GEOLOC_REALTIME",
                LocationStringUtils.buildKey("on timerLocationProviderChangedReceiver : isLocationEnabled = ",
                        locationEnabled, " - oldGeolocationDeviceStatus = ", oldGeolocationDeviceStatus));
        // No change since the last stored status: clear the pending task and stop, so repeated
        // broadcasts send no duplicate requests.
        if (oldGeolocationDeviceStatus == locationEnabled) {
            ((LocationProviderChangedReceiver) this.target).pendingTask = null;
            return;
        }
        Logger.i(Pair.create("SystemSettingLocationProviderChangeReceiver",
                "executeLocationProviderChangedReceiverTask"), "GEOLOC_REALTIME",
                ConfigurationTextHelper.translate("send Settings request with new location system value : ",
                locationEnabled));
        // The settings request is only sent for an authenticated user; the geolocation and beacon
        // handling below still runs either way.
        if (AccountManager.INSTANCE.isUserAuthenticated((Context) this.payload)) {
            GeolocManager.getInstance().requestSipToChangeGeolocationDeviceStatus((Context) this.payload, locationEnabled);
        }
        if (!locationEnabled) {
            boolean geolocationEnabled = STWGeolocationManager.getInstance().isGeolocationEnabled((Context) this.payload);
            long geolocationStatus = STWGeolocationManager.getInstance().getGeolocationStatus((Context) this.payload);
            Logger.d(Pair.create("SystemSettingLocationProviderChangeReceiver",
                    "executeLocationProviderChangedReceiverTask"), "GEOLOC_REALTIME",
                    "geolocationActivated = " + geolocationEnabled + " - subscriberDataStatus = " + geolocationStatus);
            GeolocManager geolocManager = GeolocManager.getInstance();
            Context trackingContext = (Context) this.payload;
            geolocManager.getClass();
            boolean trackingRuleIntervalAllowed = GeolocManager.isOnTrackingRuleIntervalAllowed(trackingContext);
            Logger.d(Pair.create("SystemSettingLocationProviderChangeReceiver",
                    "executeLocationProviderChangedReceiverTask"), "GEOLOC_REALTIME",
                    ConfigurationTextHelper.translate("isTrackingRuleIntervalAllowed = ",
                    trackingRuleIntervalAllowed));
            // A reason is sent only when geolocation is enabled, the subscriber status equals 2
            // and the tracking rule interval allows it.
            if (geolocationEnabled && geolocationStatus == 2L && trackingRuleIntervalAllowed) {
                Logger.i(Pair.create("SystemSettingLocationProviderChangeReceiver",
                        "executeLocationProviderChangedReceiverTask"), "GEOLOC_REALTIME",
                        "system location settings disabled : send reason " + "LOCATION_SERVICE_DISABLED");
                GeolocManager.getInstance().sendNoLocationReason((Context) payload, -1L,
                        "LOCATION_SERVICE_DISABLED");
            }
            GeolocationManager.getInstance().handleStopGeolocationEvent((Context) this.payload);
        }
        // Beacon service is started or stopped to follow the new location state, always using the
        // application context rather than payload.
        SwBeaconManager.getInstance().getClass();
        if (locationEnabled) {
            Logger.d(Pair.create("SwBeaconManager", "handleSystemLocationStateChanged"), "BEACON",
                    "check if need to start beacon service when system location become available");
            GeolocationManager.getInstance()
                    .handleStartGeolocationBeaconEvent(SdkEnvironment.sdkState.context);
        } else {
            Logger.d(Pair.create("SwBeaconManager", "handleSystemLocationStateChanged"), "BEACON",
                    "stop beacon service if needed when system location become not available");
            GeolocationManager.getInstance()
                    .handleStopGeolocationBeaconEvent(SdkEnvironment.sdkState.context);
        }
        ((LocationProviderChangedReceiver) this.target).pendingTask = null;
    }


    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 11:
                ((LoginActivity) this.target).startLoginWithSmsActivationCode((String) this.payload);
                return;
            case 15: {
                geolocation2.Callback2 callback = (geolocation2.Callback2) this.payload;
                if (callback != null) {
                    callback.accept(this.target);
                }
                return;
            }
            case 20:
                ((app.messaging.read.InviteParticipantsCompletion) this.target).source.callback.onError((MessagingError) this.payload);
                return;
            case 22: {
                Logger.i(Pair.create("ProcessForwardManager", "startProcessPdfReadyTimeout"), "MY_BUSINESS",
                        "Process pdf ready timeout");
                app.mybusiness.ProcessForwardManager manager = (app.mybusiness.ProcessForwardManager) this.target;
                // Cleared before the request is removed and the callback told, so the manager
                // holds no stale process id.
                manager.currentProcessUUID = null;
                app.sip.SipManager.getInstance()
                        .removeRequest((String) ((app.sip.RequestContext) this.payload).request.uuid);
                app.mybusiness.ForwardCallback callback = manager.callback;
                if (callback != null) {
                    callback.onFailed();
                }
                return;
            }
            case 23: {
                app.executor.SerialExecutor factory = (app.executor.SerialExecutor) this.target;
                // onTaskDone runs even if the task throws, so the serial runner can move on.
                try {
                    ((Runnable) this.payload).run();
                    return;
                } finally {
                    factory.scheduleNext();
                }
            }
            case 26:
                handleLocationProviderChanged();
                return;
            case 27: {
                String requestUuid = ((app.upload.OperationParams) this.target).requestUUID;
                ((app.upload.CloudTransferCallback) this.payload).onTransferStarted(-1L, requestUuid);
                return;
            }
            case 28: {
                String requestId = ((BaseAttachment) this.target).getRequestId();
                ((AttachmentTransferOperation) this.payload).onTransferFinished(0, requestId, false, null);
                return;
            }
        }
    }

}
