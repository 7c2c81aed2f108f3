/*
 * Receives the position id produced for a fix and hands it, with the stored location and the
 * locator's data string, to the locator's ILocationScan listener if one is set.
 */
package com.dormeren.smartms.lib.core.api.environment.location;

import android.location.Location;

import geolocation2.Callback2;

public final class LocationDeliveryCallback implements Callback2<String> {
    private final LocatorScanner scanner;
    private final Location location;

    public LocationDeliveryCallback(LocatorScanner locatorScanner, Location location) {
        this.scanner = locatorScanner;
        this.location = location;
    }

    @Override // geolocation2.Callback2
    public final void accept(String obj) {
        String str = obj;

        // The scanner must hold a locator when accept runs.
        if (this.scanner.getLocator().getLocationListener() != null) {
            this.scanner.getLocator().getLocationListener().onLocationChanged(this.location, str, this.scanner.getLocator().getData());
        }
    }
}
