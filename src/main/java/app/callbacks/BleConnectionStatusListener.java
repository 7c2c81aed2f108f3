/*
 * Listens for Bluetooth LE connection events for the wireless accessories screen. Disconnect, stop
 * and success events are only logged, at debug or warning level. Only a status change reaches the
 * activity, which gets the new status paired with -1 through refreshConnectionStatus.
 */
package app.callbacks;

import android.bluetooth.BluetoothDevice;
import android.util.Pair;

import logging.LogHelper;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBluetoothLEConnectionStatusChanged;
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;

public final class BleConnectionStatusListener implements IBluetoothLEConnectionStatusChanged {

    public final BLEWirelessAccessoriesActivity activity;

    public BleConnectionStatusListener(BLEWirelessAccessoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void notifyBLEDisconnected() {
        STWLoggerHelper.LOGGER.d(Pair.create("BLEWirelessAccessoriesActivity", "mBluetoothLEConnectionStatusChanged"),
                "BLUETOOTH", "notifyBLEDisconnected");
    }

    @Override
    public final void onBLEConnectionStopped() {
        STWLoggerHelper.LOGGER.w(Pair.create("BLEWirelessAccessoriesActivity", "mBluetoothLEConnectionStatusChanged"),
                "BLUETOOTH", "onBLEConnectionStopped");
    }

    @Override
    public final void onBLEConnectionSuccess(BluetoothDevice bluetoothDevice) {
        STWLoggerHelper.LOGGER.d(Pair.create("BLEWirelessAccessoriesActivity", "mBluetoothLEConnectionStatusChanged"),
                "BLUETOOTH", "onBLEConnectionSuccess");
    }

    @Override
    public final void onConnectionStatusChanged(int status) {
        LogHelper.logValue("connectionStatus = ", status, STWLoggerHelper.LOGGER,
                Pair.create("BLEWirelessAccessoriesActivity", "mBluetoothLEConnectionStatusChanged"), "BLUETOOTH");
        // The status goes first in the pair. The second slot is fixed at -1, which is the value
        // BleStatusRunnable reads as no scan error.
        Pair pair = Pair.create(status, -1);
        activity.refreshConnectionStatus(pair);
    }
}
