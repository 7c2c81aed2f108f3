/*
 * Receives platform location updates for DefaultLocatorConfig and forwards real fixes to the
 * config's internal locator callback, dropping fixes from a mock provider. The status and provider
 * callbacks are empty.
 */
package com.dormeren.smartms.lib.core.api.environment.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

public final class DefaultLocationListener implements LocationListener {
    private final DefaultLocatorConfig locatorConfig;

    public DefaultLocationListener(DefaultLocatorConfig defaultLocatorConfig) {
        this.locatorConfig = defaultLocatorConfig;
    }

    @Override // android.location.LocationListener
    public final void onLocationChanged(final Location location) {
        Logger.d(
                Pair.create("DefaultLocatorConfig", "onLocationChanged"),
                "MY_BUSINESSWIDGET",
                "Received location");
        // A null location skips the mock check and is forwarded as is; ScannerLocatorCallback, for
        // one, ignores null.
        if (location != null && location.isFromMockProvider()) {
            Logger.w(
                    Pair.create(
                            "DefaultLocatorConfig", "onLocationChanged"),
                    "MY_BUSINESSWIDGET",
                    "ignore location received : location is fake - Location came from a mock"
                            + " provider ");
        } else if (this.locatorConfig.getInternalLocatorCallback() != null) {
            // Passing both flags as false marks a live fix. In ScannerLocatorCallback that stores
            // it as the current location, submits a GeoCoderManager position task and stops the
            // scan.
            this.locatorConfig
                    .getInternalLocatorCallback()
                    .locationReceived(location, false, false);
        }
    }

    @Override // android.location.LocationListener
    public final void onStatusChanged(String str, int i, Bundle bundle) {}

    @Override // android.location.LocationListener
    public final void onProviderEnabled(String str) {}

    @Override // android.location.LocationListener
    public final void onProviderDisabled(String str) {}
}
