/*
 * On a click, asks HardwareMainManager to reconnect the last known accessory and then refreshes
 * the activity's BLE view, unless the shared STWBLEManager is scanning at that moment.
 */
package app.callbacks;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager;
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;

import app.hardware.HardwareMainManager;

/**
 * on click listener for the ble settings
 */
public final class BleSettingsClickListener implements View.OnClickListener {
    public final BLEWirelessAccessoriesActivity activity;

    public BleSettingsClickListener(BLEWirelessAccessoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LOGGER.i(Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "initEvent"), "SETTINGS|SETTINGS_USER", "click on mBluetoothLETextView...");

        boolean scanning = STWBLEManager.getInstance().isScanning();
        // A click during a scan is refused outright. Only a warning is logged, and neither the
        // connect request nor the view refresh happens.
        if (scanning) {
            LOGGER.w(Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "initEvent"), "SETTINGS|SETTINGS_USER", "abort connect on last device because isScanning = true");
            return;
        }

        HardwareMainManager.connectLastAccessoryIfExist(activity);
        // The refresh runs after the connect request, so the view shows the state that the request
        // left behind.
        activity.updateBleView();
    }
}
