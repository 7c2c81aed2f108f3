/*
 * Handles the reply to a request that turns device location tracking off. On success it stores
 * GeolocationActivated as "false" and, unless an emergency feature still needs location, has the
 * manager handle the stop and reports the no-location reason LOCATION_APP_DISABLED; the callback
 * then gets onSuccess. A failed send becomes error 8.
 */
package app.geolocation;

import geolocation2.BooleanCallback;

import app.account.events.EmergencyHelper;
import app.di.PreferenceStore;


import geolocation2.SwLocationMonitor;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.TrackingDeviceLocationCallback;
import com.dormeren.smartms.lib.logger.Logger;

public final class StopTrackingCallback implements BooleanCallback {

    public final GeolocationManager manager;

    public final Context context;

    public final TrackingDeviceLocationCallback callback;

    public StopTrackingCallback(
            GeolocationManager manager,
            Context context,
            TrackingDeviceLocationCallback callback
    ) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResult(boolean result ) {
        if (result) {
            GeolocationManager manager = this.manager;
            manager.getClass();
            
            Context context = this.context;
            
            PreferenceStore prefs = PreferenceStore.getPreferences(context);
            prefs.getClass();

            prefs.put(
                    "GeolocationActivated",
                    Boolean.toString(false)
            );

            // While at least one emergency feature is active, the manager's stop handling and the
            // no-location report are skipped and only the stored flag changes.
            if (!EmergencyHelper.existAtLeastOneEmergencyFeatureActive()) {
                manager.handleStopGeolocationEvent(context);

                Logger.i(
                        Pair.create("GeolocationManager", "stopTrackingLocationRequest"),
                        "GEOLOC_REALTIME",
                        "geolocation disabled : send reason LOCATION_APP_DISABLED"
                );

                SwLocationMonitor monitor = SwLocationMonitor.Companion.getInstance();
                // The reason is set on the shared monitor instance first, then sent together with
                // this context and -1L.
                monitor.setReasonNoLocation("LOCATION_APP_DISABLED");
                monitor.sendNoLocationReason(context, -1L);
            }

            if (this.callback != null) {
                this.callback.onSuccess();
            }
        } else if (this.callback != null) {
            this.callback.onError(
                    new GeolocationError(8, "Request failed to send")
            );
        }
    }
}
