/*
 * Filters fused-location results for GoogleNfcTagLocator. A null result is ignored, the last
 * location of the batch is taken, locations from a mock provider are logged and dropped, and only
 * the rest reach the owner's saveBetterLocation.
 */
package app.util;

import android.location.Location;
import android.util.Pair;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class GoogleLocationCallback extends LocationCallback {
    public final GoogleNfcTagLocator owner;

    public GoogleLocationCallback(GoogleNfcTagLocator googleNfcTagLocator) {
        super();
        this.owner = googleNfcTagLocator;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        STWLoggerHelper.LOGGER.d(Pair.create("GoogleNfcTagManager", "onLocationChanged"), "APPLICATION|NFC_TAG", "Received location from GoogleApi");
        if (locationResult == null) {
            return;
        }
        // Only the newest location in the result is checked; earlier ones in the same batch are
        // not passed on.
        Location location = locationResult.getLastLocation();
        if (location.isFromMockProvider()) {
            STWLoggerHelper.LOGGER.w(Pair.create("GoogleNfcTagManager", "onLocationChanged"), "APPLICATION|NFC_TAG", "ignore location received : location is fake - Location came from a mock provider ");
            return;
        }
        this.owner.saveBetterLocation(location);
    }
}
