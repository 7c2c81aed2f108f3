/*
 * Map location whose title is built from its own coordinates and which prints as that title.
 */
package app.map2;

import android.graphics.Bitmap;

public final class LocationMarker extends MapLocation {
    // The title is the coordinates joined by ';'.
    public LocationMarker(double latitude, double longitude, String address, String address2, String userName, Bitmap markerIcon) {
        // For example, latitude 48.5 and longitude 2.25 give the title "48.5;2.25".
        super(latitude, longitude, latitude + ";" + longitude, 0.0f, address, address2, userName, markerIcon);
    }

    @Override
    public final String toString() {
        return getTitle();
    }
}
