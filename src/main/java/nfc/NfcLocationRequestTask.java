/*
 * Registers the manager's location listener with two sources: the best provider matching fine,
 * high-accuracy criteria with speed, and the GPS provider directly. Both use the 10000 ms interval
 * and a 20 metre minimum distance. DefaultNfcTagManager runs it on the UI thread.
 */
package nfc;

import android.location.Criteria;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class NfcLocationRequestTask implements Runnable {
    public final DefaultNfcTagManager manager;

    public NfcLocationRequestTask(DefaultNfcTagManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setSpeedRequired(true);
            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            // Criteria-based updates are delivered on the main looper. The GPS call below has no
            // looper argument and so uses the calling thread's looper, which the UI thread
            // provides.
            manager.getLocationManager().requestLocationUpdates(DefaultNfcTagManager.locationIntervalMs, 20, criteria, manager.locationListener, Looper.getMainLooper());
            manager.getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, DefaultNfcTagManager.locationIntervalMs, 20, manager.locationListener);
        } catch (SecurityException e) {
            // A missing permission is only logged and nothing is retried; if the first request
            // throws, the GPS request is skipped too.
            STWLoggerHelper.LOGGER.e(Pair.create("DefaultNfcTagManager", "startLocationUpdates"), "GEOLOC_REALTIME", "Failed to request GPS location updates (permission denied)");
        }
    }
}
