/*
 * Starts and stops location updates, storing the callback given at start and clearing it at stop.
 * The LocationManager is fetched lazily from the SDK context's "location" system service and then
 * kept. Start registers one shared listener twice: once through a Criteria and once for the "gps"
 * provider, both every two seconds with no minimum distance, with delivery on the main looper. It
 * returns false only when a SecurityException is thrown; any other exception propagates.
 */
package app.location;

import android.location.Criteria;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Pair;

import core.SdkEnvironment;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.location.BaseLocatorConfig;
import com.dormeren.smartms.lib.template.location.IInternalLocatorCallback;

import java.util.concurrent.TimeUnit;

public final class EmergencyLocatorConfig extends BaseLocatorConfig {
    /**
     * Two seconds in milliseconds, 2000, which fits in an int.
     */
    public static final int UPDATE_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(2);
    public IInternalLocatorCallback callback;
    public LocationManager locationManager;
    /**
     * One listener instance serves both requests and removeUpdates, so stopping removes every
     * registration made at start.
     */
    public final LocationListenerAdapter locationListener = new LocationListenerAdapter(this, 0);

    @Override
    public final boolean startLocationUpdates(IInternalLocatorCallback callback) {
        // The callback is stored even when a request fails, and it stays until stopLocationUpdates
        // clears it.
        this.callback = callback;
        boolean success = false;
        try {
            Criteria criteria = new Criteria();
            // Criteria constants: accuracy 1 is ACCURACY_FINE; speed accuracy and horizontal
            // accuracy 3 are ACCURACY_HIGH.
            criteria.setAccuracy(1);
            criteria.setSpeedRequired(true);
            criteria.setSpeedAccuracy(3);
            criteria.setHorizontalAccuracy(3);
            if (this.locationManager == null) {
                this.locationManager = (LocationManager) SdkEnvironment.sdkState.context.getSystemService("location");
            }
            // The criteria-based request lets the system pick a matching provider.
            this.locationManager.requestLocationUpdates(UPDATE_INTERVAL_MS, 0.0f, criteria, this.locationListener, Looper.getMainLooper());
            if (this.locationManager == null) {
                this.locationManager = (LocationManager) SdkEnvironment.sdkState.context.getSystemService("location");
            }
            // If this GPS request throws, the criteria registration above stays active while
            // success remains false.
            this.locationManager.requestLocationUpdates("gps", UPDATE_INTERVAL_MS, 0.0f, this.locationListener, Looper.getMainLooper());
            success = true;
        } catch (SecurityException ex) {
            Logger.e(Pair.create("EmergencyLocatorConfig", "startLocationUpdates"), "MY_BUSINESSWIDGET", "Failed to request GPS location updates (permission denied)");
        }
        return success;
    }

    @Override
    public final void stopLocationUpdates() {
        Logger.d(Pair.create("EmergencyLocatorConfig", "stopLocationUpdates"), "MY_BUSINESSWIDGET", "Remove location updates");
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) SdkEnvironment.sdkState.context.getSystemService("location");
        }
        // Removing the shared listener undoes both registrations from startLocationUpdates.
        this.locationManager.removeUpdates(this.locationListener);
        this.callback = null;
    }
}
