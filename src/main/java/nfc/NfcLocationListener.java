/*
 * Forwards location fixes from the platform LocationManager to DefaultNfcTagManager and drops
 * fixes that come from a mock provider. Provider status, enable and disable events are ignored.
 */
package nfc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class NfcLocationListener implements LocationListener {
    public final DefaultNfcTagManager manager;

    public NfcLocationListener(DefaultNfcTagManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLocationChanged(Location location) {
        STWLoggerHelper.LOGGER.d(Pair.create("DefaultNfcTagManager", "onLocationChanged"), "APPLICATION|NFC_TAG", "Received location from GoogleApi");
        // A null location is not filtered out: it goes on to saveBetterLocation, so that method
        // must accept null. isFromMockProvider is only checked on a non-null location.
        if (location != null && location.isFromMockProvider()) {
            STWLoggerHelper.LOGGER.w(Pair.create("DefaultNfcTagManager", "onLocationChanged"), "APPLICATION|NFC_TAG", "ignore location received : location is fake - Location came from a mock provider ");
        } else {
            manager.saveBetterLocation(location);
        }
    }
}
