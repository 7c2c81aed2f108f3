/*
 * Scan callback for the wireless accessories screen. Scan start is only logged, while scan stop is
 * logged and then hands follow-up work to an AppTaskDispatcher run on the activity's UI thread.
 */
package app.callbacks;

import android.util.Pair;

import app.task.AppTaskDispatcher;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IScanCallback;
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;

public final class BleScanCallback2 implements IScanCallback {
    public final BLEWirelessAccessoriesActivity activity;

    public BleScanCallback2(BLEWirelessAccessoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScanStart() {
        STWLoggerHelper.LOGGER.w(Pair.create("BLEWirelessAccessoriesActivity", "onScanStart"), "SETTINGS|SETTINGS_USER",
                "scan start, scanning .....");
    }

    @Override
    public final void onScanStopped() {
        STWLoggerHelper.LOGGER.w(Pair.create("BLEWirelessAccessoriesActivity", "onScanStart"), "SETTINGS|SETTINGS_USER",
                "scan stopped, ");
        // runOnUiThread runs the task at once when already on the main thread and posts it there
        // otherwise, so the dispatcher always runs on the UI thread.
        AppTaskDispatcher task = new AppTaskDispatcher(this, 9);
        activity.runOnUiThread(task);
    }
}
