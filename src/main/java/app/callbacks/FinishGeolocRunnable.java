/*
 * Runnable that closes the geolocation wake-up activity it was built with. When run, it logs a
 * debug entry, finishes that activity, then clears the activity's handler field.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.GeolocWakeupAfterTimeoutActivity;

public final class FinishGeolocRunnable implements Runnable {
    public final GeolocWakeupAfterTimeoutActivity activity;

    public FinishGeolocRunnable(GeolocWakeupAfterTimeoutActivity geolocWakeupAfterTimeoutActivity) {
        this.activity = geolocWakeupAfterTimeoutActivity;
    }

    @Override
    public final void run() {
        STWLoggerHelper.LOGGER.d(Pair.create("GeolocWakeupAfterTimeoutActivity", "onCreate"), "VOIP|VOIP_Call", " finish GeolocWakeupAfterTimeoutActivity ");
        this.activity.finish();
        GeolocWakeupAfterTimeoutActivity geolocWakeupAfterTimeoutActivity = this.activity;
        // After this line, any code that reads the activity's handler field finds null.
        geolocWakeupAfterTimeoutActivity.handler = null;
    }
}
