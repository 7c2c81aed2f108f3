/*
 * Applies one Bluetooth LE scan result to the accessories screen. It first resyncs the on/off
 * switch and the refresh button with the stored enabled preference, then reacts to the scan error
 * code, and finally to the connection state. Error and state are handled independently, so one run
 * can both show an error toast and refresh the view.
 */
package app.callbacks;

import android.util.Pair;
import android.widget.Toast;

import app.config7.AppConfig;
import logging.LogHelper;
import preferences.PreferenceHelper;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;

public final class BleStatusRunnable implements Runnable {

    public final BLEWirelessAccessoriesActivity activity;
    /**
     * Scan error code: 10 to 13 get dedicated handling, -1 means no error, and any other value
     * shows a generic error toast.
     */
    public final int errorCode;
    /**
     * Connection state: 0 and 1 refresh the view, 2 refreshes it and shows a toast, and anything
     * else is only logged.
     */
    public final int state;

    public BleStatusRunnable(BLEWirelessAccessoriesActivity activity, int errorCode, int state) {
        this.activity = activity;
        this.errorCode = errorCode;
        this.state = state;
    }

    @Override
    public final void run() {
        BLEWirelessAccessoriesActivity activity = this.activity;
        activity.setRefreshButtonStatus(4);
        // If the preference was never written, AppConfig.enableVibrate supplies the default. The
        // switch and the refresh button (1 when enabled, 2 when not) both follow this one value,
        // replacing the 4 set just before.
        boolean enabled = PreferenceHelper.get(activity).getBoolean("bluetooth_low_energy_enabled", AppConfig.enableVibrate);
        activity.bluetoothSwitch.setChecked(enabled);
        activity.setRefreshButtonStatus(enabled ? 1 : 2);
        int errorCode = this.errorCode;
        switch (errorCode) {
            case 10:
                Toast.makeText(activity, activity.getString(2132017299), 0).show();
                activity.updateBleView();
                break;
            case 11:
                activity.requestLocationPermission();
                break;
            case 12:
                activity.showLocationEnableDialog(true);
                STWLoggerHelper.LOGGER.d(Pair.create("BLEWirelessAccessoriesActivity",
                        "refreshBLEDeviceConnectionStatus"), "BLUETOOTH_LE", "SCAN_FAILED_LOCATION_DISABLED");
                break;
            case 13:
                activity.requestEnableBluetooth(1831);
                STWLoggerHelper.LOGGER.d(Pair.create("BLEWirelessAccessoriesActivity",
                        "refreshBLEDeviceConnectionStatus"), "BLUETOOTH_LE", "SCAN_FAILED_BLUETOOTH_IS_NOT_ENABLED");
                break;
            default:
                // -1 means no scan error
                if (errorCode != -1) {
                    LogHelper.logValue("error ", errorCode, STWLoggerHelper.LOGGER,
                            Pair.create("BLEWirelessAccessoriesActivity", "refreshBLEDeviceConnectionStatus"),
                            "BLUETOOTH_LE");
                    Toast.makeText(activity, activity.getString(2132017298), 0).show();
                }
                break;
        }
        int state = this.state;
        if (state != 0 && state != 1) {
            if (state != 2) {
                LogHelper.logValue("no change in the state ", state, STWLoggerHelper.LOGGER,
                        Pair.create("BLEWirelessAccessoriesActivity", "refreshBLEDeviceConnectionStatus"),
                        "BLUETOOTH_LE");
            } else {
                // Example: errorCode -1 with state 2 skips every error branch and ends here,
                // refreshing the view and showing a short toast; state 5 would only log.
                activity.updateBleView();
                Toast.makeText(activity, activity.getString(2132017296), 0).show();
            }
        } else {
            activity.updateBleView();
        }
    }
}
