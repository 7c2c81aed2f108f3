package com.dormeren.smartms.lib.template.location;

import android.location.Location;

/**
 * Receives the locations found by a locator.
 */
public interface IInternalLocatorCallback {

    /**
     * @param location                 the location found
     * @param fromCache                true when it is a last known location, not a live fix
     * @param filterByTimeAndPrecision true when a cached location must be better than the
     *                                 current one to be kept
     */
    void locationReceived(Location location, boolean fromCache, boolean filterByTimeAndPrecision);
}
