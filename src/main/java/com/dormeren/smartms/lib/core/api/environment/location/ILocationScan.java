package com.dormeren.smartms.lib.core.api.environment.location;

import android.location.Location;

/**
 * Callbacks notified during a location scan
 *
 */
public interface ILocationScan {
    /**
     * Called to specify if location waiting is finished
     *
     * @param data Data information for GeoLocation request
     * @return if you want to continue to request the location
     */
    boolean needContinued(String data);

    /**
     * Called location has changed
     *
     * @param location       Location found
     * @param positionId     Retrieved positionId
     * @param locationSource Location Key to use to retrieve location from cache
     * @return nothing
     */
    void onLocationChanged(Location location, String positionId, String locationSource);

    /**
     * Called location not found
     *
     * @param data               Data information for GeoLocation request
     * @param cleanCurrentTiming if you want to clean data in Timing screen
     */
    void onLocationNotFound(String data, boolean cleanCurrentTiming);

    /**
     * Method to handle all requests for location permissions.
     *
     * @param permissions The requested permissions.
     * @param requestCode The request code passed in
     *                    {@link Activity#requestPermissions(String[], int)}.
     * @return nothing
     */
    void requestLocationPermission(String[] permissions, int requestCode);

}
