package com.dormeren.smartms.lib.template.map;

import android.location.Location;

/**
 * Geolocation helpers shared by the map libraries.
 */
public final class GeolocUtil {

    private GeolocUtil() {
    }

    /**
     * True when the diagonal of the bounds, from the south-west to the north-east corner, is
     * shorter than minDistance meters.
     */
    public static boolean areBoundsTooSmall(ILocationBounds bounds, int minDistance) {
        float[] result = new float[1];
        Location.distanceBetween(bounds.getSouthwestLatitude(), bounds.getSouthwestLongitude(),
                bounds.getNortheastLatitude(), bounds.getNortheastLongitude(), result);
        return result[0] < minDistance;
    }
}
