package bluetooth;

import android.content.Context;

import com.dormeren.smartms.lib.hardware.logger.Logger;

/**
 * Ends an LE scan after the scan period: BleManager posts it on its own handler when a scan starts
 * (the stop-scan role that the merged app.dispatch7.DispatchRunnable ran as its kind 15).
 */
public final class BleScanStopTask implements Runnable {

    public final BleManager bleManager;
    public final Context context;

    public BleScanStopTask(BleManager bleManager, Context context) {
        this.bleManager = bleManager;
        this.context = context;
    }

    @Override
    public void run() {
        Logger.debug("BLEManager", "Bluetooth Stop Le Scan");
        bleManager.stopLeScan(context);
        // Pending scan callbacks are removed and the handler dropped, so a later scan creates a
        // fresh one.
        if (bleManager.handler != null) {
            bleManager.handler.removeCallbacksAndMessages(null);
            bleManager.handler = null;
        }
    }
}
