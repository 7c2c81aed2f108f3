/*
 * Passes lat, base and upd in that order to ValueMappers.hashInts and returns its result
 * unchanged.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation.model;

import app.util.debug.ValueMappers;

public abstract class GeolocationHelper {

    public static int calculateGeoValue(int lat, int base, int upd) {
        return ValueMappers.hashInts(lat, base, upd);
    }
}
