package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.location.Location;

/**
 * The distance a start/stop widget measures between its start and stop: the distance summed so
 * far, the summed accuracy of the locations used, the last location taken into account, and
 * whether location was enabled when the measure started.
 */
public class StartStopDistance {
    private int distance;
    private float sumAccuracy;
    private Location lastLocation;
    private boolean locationEnabled;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public float getSumAccuracy() {
        return sumAccuracy;
    }

    public void setSumAccuracy(float sumAccuracy) {
        this.sumAccuracy = sumAccuracy;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }
}
