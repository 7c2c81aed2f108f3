/*
 * Handles the reply to a request that turns device location tracking on. The reply is logged; on
 * success the GeolocationActivated preference is stored as "true", geolocation is launched with
 * the same context and the callback is told of success, while a failed send is reported as error
 * 8.
 */
package app.geolocation;

import geolocation2.BooleanCallback;
import geolocation2.GeolocManager;

import app.di.PreferenceStore;


import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.TrackingDeviceLocationCallback;
import com.dormeren.smartms.lib.logger.Logger;

public final class StartTrackingCallback implements BooleanCallback {

    public final GeolocationManager manager;

    public final Context context;

    public final TrackingDeviceLocationCallback callback;

    public StartTrackingCallback(
            GeolocationManager manager,
            Context context,
            TrackingDeviceLocationCallback callback
    ) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResult(boolean result) {
        Logger.i(
                Pair.create("GeolocationManager", "startTrackingDeviceLocation"), "VOIP",
                "setting request for synchronization is sent with result : " + result
        );
        
        if (result) {
            this.manager.getClass();

            Context context = this.context;
            // The flag is written before launchGeolocation is called, so the stored value is
            // already in place when geolocation starts.
            PreferenceStore prefs = PreferenceStore.getPreferences(context);
            prefs.getClass();

            prefs.put(
                    "GeolocationActivated",
                    Boolean.toString(true)
            );

            GeolocManager.getInstance().getClass();

            GeolocManager.launchGeolocation(context);

            if (this.callback != null) {
                // Success is reported only after the launch call returns, so a launch that throws
                // means onSuccess is never reached.
                this.callback.onSuccess();
            }
        } else if (this.callback != null) {
            this.callback.onError(
                    new GeolocationError(8, "Request failed to send")
            );
        }
    }
}
