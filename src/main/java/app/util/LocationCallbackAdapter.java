/*
 * Receives fused location updates and forwards the last location of each result to the callback
 * held by the given GoogleLocatorConfig, dropping results whose last location comes from a mock
 * provider. The callback is read from the config on every result, so one set or cleared later
 * takes effect without registering this adapter again.
 */
package app.util;

import android.util.Pair;

import com.google.android.gms.location.LocationResult;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.template.location.IInternalLocatorCallback;

import com.google.android.gms.location.LocationCallback;

public final class LocationCallbackAdapter extends LocationCallback {
    public final GoogleLocatorConfig config;

    public LocationCallbackAdapter(final GoogleLocatorConfig config) {
        this.config = config;
    }

    @Override
    public final void onLocationResult(final LocationResult locationResult) {
        STWLoggerHelper.LOGGER.d(Pair.create("GoogleLocatorConfig", "onLocationResult"), "MY_BUSINESSWIDGET", "Received location from GoogleApi");
        // Mock locations are discarded before anything is forwarded, so the callback never sees a
        // location flagged as mock.
        if (locationResult != null && locationResult.getLastLocation().isFromMockProvider()) {
            STWLoggerHelper.LOGGER.w(Pair.create("GoogleLocatorConfig", "onLocationChanged"), "APPLICATION|NFC_TAG", "ignore location received : location is fake - Location came from a mock provider ");
            return;
        }
        if (locationResult != null) {
            final IInternalLocatorCallback callback = this.config.callback;
            if (callback != null) {
                // Both flags are false for every location forwarded from here.
                callback.locationReceived(locationResult.getLastLocation(), false, false);
            }
        }
    }

}
