/*
 * Requests location updates on the UI thread once the base manager agrees to start, and stops them
 * when the location step is settled. onLocationAcquired cancels any pending timer and unregisters
 * the listener that NfcLocationRequestTask registered. A failed location needs no cleanup here.
 */
package nfc;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.concurrent.TimeUnit;

public final class DefaultNfcTagManager extends BaseNfcTagManager {

    /**
     * 10 seconds as milliseconds, 10000, used as the minimum time between location updates.
     */
    public static final int locationIntervalMs = (int) TimeUnit.SECONDS.toMillis(10);
    public final NfcLocationListener locationListener = new NfcLocationListener(this);

    @Override
    public boolean startLocationUpdates() {
        // Returns false without requesting anything when the base class refuses to start.
        if (!super.startLocationUpdates()) {
            return false;
        }

        activity.runOnUiThread(new NfcLocationRequestTask(this));

        return true;
    }

    @Override
    public void onLocationAcquired() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        STWLoggerHelper.LOGGER.d(Pair.create("DefaultNfcTagManager", "stopLocationUpdates"), "APPLICATION|NFC_TAG", "Remove location updates");
        getLocationManager().removeUpdates(locationListener);
    }

    @Override
    public void onLocationFailed() {
    }
}
