/*
 * Supplies location fixes to an IInternalLocatorCallback through the platform LocationManager.
 * startLocationUpdates stores the callback first, because the shared DefaultLocationListener reads
 * it through getInternalLocatorCallback on every fix, and then registers that listener twice.
 * stopLocationUpdates unregisters it. A missing location permission shows up as a false return
 * instead of an exception.
 */
package com.dormeren.smartms.lib.core.api.environment.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.location.BaseLocatorConfig;
import com.dormeren.smartms.lib.template.location.IInternalLocatorCallback;

import core.SdkEnvironment;

import java.util.concurrent.TimeUnit;

public class DefaultLocatorConfig extends BaseLocatorConfig {

    private static final String CLASS_NAME = "DefaultLocatorConfig";
    private LocationManager mLocationManager;

    private static final float TRACKING_FILTER_DISTANCE = 20f;
    /**
     * Each registration asks for updates no more often than every 10000 ms, and only after a move
     * of at least 20 metres.
     */
    private static final int TRACKING_FILTER_FREQUENCY = (int) TimeUnit.SECONDS.toMillis(10); //10s

    private LocationListener mLocationListener = new DefaultLocationListener(this);
    private IInternalLocatorCallback mInternalLocatorCallback;

    private LocationManager getLocationManager() {
        if (this.mLocationManager == null) {
            // Fetched lazily from the SDK context on first use and cached for later calls.
            this.mLocationManager = (LocationManager) SdkEnvironment.sdkState.context.getSystemService(Context.LOCATION_SERVICE);
        }
        return mLocationManager;
    }

    public IInternalLocatorCallback getInternalLocatorCallback() {
        return mInternalLocatorCallback;
    }

    @Override
    public boolean startLocationUpdates(IInternalLocatorCallback internalLocatorCallback) {
        this.mInternalLocatorCallback = internalLocatorCallback;

        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setSpeedRequired(true);
            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);

            // This registration lets the platform pick a provider that matches the fine,
            // high-accuracy criteria, and delivers updates on the main looper.
            getLocationManager()
                    .requestLocationUpdates(TRACKING_FILTER_FREQUENCY,
                            TRACKING_FILTER_DISTANCE, criteria, mLocationListener, Looper.getMainLooper());
            // The second registration targets GPS directly. This overload delivers updates on the
            // calling thread's looper, so the calling thread needs one.
            getLocationManager()
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            TRACKING_FILTER_FREQUENCY, TRACKING_FILTER_DISTANCE, mLocationListener);
            return true;
        } catch (SecurityException e) {
            Logger.e(Pair.create(CLASS_NAME, "startLocationUpdates"), "MY_BUSINESSWIDGET", "Failed to request GPS location updates (permission denied)");

            return false;
        }
    }

    @Override
    public void stopLocationUpdates() {
        Logger.d(Pair.create(CLASS_NAME, "stopLocationUpdates"), "MY_BUSINESSWIDGET", "Remove location updates");
        getLocationManager().removeUpdates(mLocationListener);
    }

}
