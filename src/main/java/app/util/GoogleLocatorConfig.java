/*
 * Provides location updates for BaseLocatorConfig through the fused location provider.
 * startLocationUpdates keeps the given callback, checks permissions, builds a high-accuracy
 * request and registers locationCallback. stopLocationUpdates unregisters that same callback and
 * clears the request, so start and stop must share the one locationCallback instance for removal
 * to match.
 */
package app.util;

import android.content.Context;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.template.location.BaseLocatorConfig;
import com.dormeren.smartms.lib.template.location.IInternalLocatorCallback;

public final class GoogleLocatorConfig extends BaseLocatorConfig {

    public final Context context;
    public LocationRequest locationRequest;
    /**
     * One adapter is created per config, so every start and stop refers to the same callback
     * object.
     */
    public final LocationCallbackAdapter locationCallback = new LocationCallbackAdapter(this);
    public IInternalLocatorCallback callback;

    public GoogleLocatorConfig(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean startLocationUpdates(IInternalLocatorCallback callback) {
        // Stored before the permission check, so it is replaced even when the method returns
        // false.
        this.callback = callback;
        // Returns false only if both fine and coarse location are denied; either one granted is
        // enough.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0
                && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return false;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("GoogleLocatorConfig", "createLocationRequest"), "MY_BUSINESSWIDGET", "Create location request");
        locationRequest = new LocationRequest();
        // Updates are delivered no more often than every 500 ms.
        locationRequest.setFastestInterval(500L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        Context context = this.context;
        // A new client is built for each call; the updates are tied to locationCallback, not to
        // the client instance.
        // Updates are delivered on the main looper of the stored context.
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, locationCallback, context.getMainLooper());
        return true;
    }

    @Override
    public void stopLocationUpdates() {
        STWLoggerHelper.LOGGER.d(Pair.create("GoogleLocatorConfig", "stopLocationUpdates"), "MY_BUSINESSWIDGET", "Stop location update");
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(locationCallback);
        locationRequest = null;
    }
}
