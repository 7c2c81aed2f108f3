/*
 * Supplies locations to the NFC tag flow of BaseNfcTagManager through the fused location provider.
 * startLocationUpdates requires the base class to agree, builds a high-accuracy request and
 * registers locationCallback, whose filtered results come back through saveBetterLocation. Both
 * outcomes, acquired and failed, unregister that callback and clear the request; only the acquired
 * path also cancels the timer.
 */
package app.util;

import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.Timer;

import nfc.BaseNfcTagManager;

public final class GoogleNfcTagLocator extends BaseNfcTagManager {
    public LocationRequest locationRequest;
    public final GoogleLocationCallback locationCallback = new GoogleLocationCallback(this);

    @Override
    public void onLocationFailed() {
        LocationServices.getFusedLocationProviderClient(this.activity).removeLocationUpdates(this.locationCallback);
        this.locationRequest = null;
    }

    @Override
    public void onLocationAcquired() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            // Nulling the field makes a second call skip the cancel.
            this.timer = null;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("GoogleNfcTagManager", "stopLocationUpdates"), "APPLICATION|NFC_TAG", "Stop location update");
        LocationServices.getFusedLocationProviderClient(this.activity).removeLocationUpdates(this.locationCallback);
        this.locationRequest = null;
    }

    @Override
    public boolean startLocationUpdates() {
        // When the base start refuses, no request is built and nothing is registered.
        if (!super.startLocationUpdates()) {
            return false;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("GoogleNfcTagManager", "createLocationRequest"), "APPLICATION|NFC_TAG", "Create location request");
        LocationRequest locationRequest = new LocationRequest();
        // The request is kept even when the permission check below fails and false is returned.
        this.locationRequest = locationRequest;
        locationRequest.setFastestInterval(500L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Either fine or coarse location permission is enough to register.
        if (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION") == 0
                || ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            LocationServices.getFusedLocationProviderClient(this.activity).requestLocationUpdates(this.locationRequest, this.locationCallback, this.activity.getMainLooper());
            STWLoggerHelper.LOGGER.d(Pair.create("GoogleNfcTagManager", "startLocationUpdates"), "APPLICATION|NFC_TAG", "Start timer for 10 seconds, to waiting for best location from GoogleApi");
            return true;
        }
        return false;
    }
}
