/*
 * Handles the Bluetooth LE switch on the accessories screen. Turning it on starts a scan and
 * leaves confirming the switch to that scan path. Turning it off disables scanning, records the
 * disabled preference, stops any scan and connection, refreshes the view and confirms at once.
 */
package app.callbacks;

import logging.LogHelper;
import android.util.Pair;

import app.config7.AppConfig;
import preferences.PreferenceHelper;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager;
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

public final class BleToggleListener implements ToggleStateListener {
    public final BLEWirelessAccessoriesActivity activity;

    public BleToggleListener(BLEWirelessAccessoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener switchResponseRevertListener) {
        LogHelper.logValue("isChecked value :", isChecked, STWLoggerHelper.LOGGER,
                Pair.create("BLEWirelessAccessoriesActivity", "initEvent"), "BLUETOOTH_LE");
        BLEWirelessAccessoriesActivity activity = this.activity;
        if (isChecked) {
            // The revert listener is passed on, so the scan path decides whether the switch stays
            // on; this branch never confirms it itself.
            activity.startBluetoothScan(switchResponseRevertListener);
            activity.scanButton.setEnabled(true);
        } else {
            activity.scanButton.setEnabled(false);
            // Turning the switch off writes false into the enabled
            // preference.
            PreferenceHelper.get(activity).putBoolean("bluetooth_low_energy_enabled", false);
            // Scan abort and disconnect both go through the shared STWBLEManager singleton with
            // the application context rather than the activity.
            STWBLEManager.getInstance().abortCurrentLeScan(MainApplication.getContext());
            STWBLEManager.getInstance().disconnect(MainApplication.getContext());
            activity.updateBleView();
            switchResponseRevertListener.onConfirmed(true);
        }
    }
}
