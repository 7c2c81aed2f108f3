/*
 * Feeds fixes into a LocatorScanner's current location. Cached fixes only update it, optionally
 * after an isBetterLocation check. A live fix also starts a GeoCoderManager position task, whose
 * result reaches the listener through ScannerDeliveryCallback, and then stops the scan.
 */
package com.dormeren.smartms.lib.core.api.environment.location;

import android.location.Location;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.location.IInternalLocatorCallback;
import com.dormeren.smartms.lib.template.map.Position;

import geolocation2.GeoCoderManager;

public final class ScannerLocatorCallback implements IInternalLocatorCallback {
    /**
     * Package-private so ScannerDeliveryCallback can reach the scanner's locator through it.
     */
    final LocatorScanner scanner;

    public ScannerLocatorCallback(LocatorScanner locatorScanner) {
        this.scanner = locatorScanner;
    }

    @Override // com.dormeren.smartms.lib.template.location.IInternalLocatorCallback
    public final void locationReceived(Location location, boolean fromCache, boolean filterByTimeAndPrecision) {

        // Null fixes, and scanners without a locator, are ignored entirely.
        if (this.scanner.getLocator() != null && location != null) {
            if (fromCache) {
                if (filterByTimeAndPrecision) {
                    if (this.scanner.isBetterLocation(location)) {
                        Logger.d(Pair.create("LocatorScanner", "handleLocationChanged"), "NFC_TAG|", "save better location");
                        this.scanner.setCurrentLocation(location);
                    } else {
                        Logger.d(Pair.create("LocatorScanner", "handleLocationChanged"), "NFC_TAG|", "ignore location received (isBetterLocation == false)");
                    }
                } else {
                    this.scanner.setCurrentLocation(location);
                }
            } else {
                this.scanner.setCurrentLocation(location);
                GeoCoderManager.getInstance().submitPositionTask(new Position(location), new ScannerDeliveryCallback(this, location));
                // The scan stops after the geocoding task is submitted, so the first live fix ends
                // it.
                this.scanner.stopScan();
            }
        }
    }
}
