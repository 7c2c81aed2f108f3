/*
 * Registers or removes MyBusinessGeolocationService as a location listener on whatever thread runs
 * it; the service posts it to the main thread. Mode 0 registers the service twice, and any other
 * mode removes all of its registrations.
 */
package geolocation2;

import android.location.Criteria;
import android.location.LocationManager;
import android.os.Looper;

public final class LocationUpdateTask implements Runnable {
    public final int mode;
    public final MyBusinessGeolocationService service;
    public LocationUpdateTask(MyBusinessGeolocationService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        MyBusinessGeolocationService geolocationService;
        long MIN_UPDATE_INTERVAL_MS;
        LocationManager locationManager;
        switch (mode) {
            case 0:
                MIN_UPDATE_INTERVAL_MS = MyBusinessGeolocationService.MIN_UPDATE_INTERVAL_MS;
                Criteria criteriaGpsAndNetwork = new Criteria();
                // Accuracy 1 is Criteria.ACCURACY_FINE and 3 is ACCURACY_HIGH, asking for a
                // precise provider with speed data.
                criteriaGpsAndNetwork.setAccuracy(1);
                criteriaGpsAndNetwork.setSpeedRequired(true);
                criteriaGpsAndNetwork.setSpeedAccuracy(3);
                criteriaGpsAndNetwork.setHorizontalAccuracy(3);

                // Both registrations use a 10000 ms interval and 20 m distance; the GPS one
                // delivers on the calling thread's looper.
                geolocationService = this.service;
                locationManager = geolocationService.locationManager;
                // request for updates from the provider matching the criteria
                locationManager.requestLocationUpdates(MIN_UPDATE_INTERVAL_MS, 20.0F, criteriaGpsAndNetwork, geolocationService, Looper.getMainLooper());

                // request for updates from only GPS
                geolocationService.locationManager.requestLocationUpdates("gps", MIN_UPDATE_INTERVAL_MS, 20.0F, geolocationService);
                break;
            default:
                geolocationService = this.service;
                locationManager = geolocationService.locationManager;
                // A single removeUpdates call drops both mode 0 registrations because they share
                // one listener.
                locationManager.removeUpdates(geolocationService);
                break;
        }
    }
}
