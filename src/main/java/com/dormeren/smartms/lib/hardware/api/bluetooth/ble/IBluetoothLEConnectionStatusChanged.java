package com.dormeren.smartms.lib.hardware.api.bluetooth.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Used to call to notify the Bluetooth BLE connection status callback
 */
public interface IBluetoothLEConnectionStatusChanged {
    /**
     * Called every time the bluetooth BLE connection is successful
     *
     * @param device the connected BLE device
     */
    void onBLEConnectionSuccess(BluetoothDevice device);

    /**
     * Called every time the bluetooth BLE connection is stopped
     */
    void onBLEConnectionStopped();

    /**
     * Called every time the bluetooth BLE disconnected
     */
    void notifyBLEDisconnected();

    /**
     * Called every time the Bluetooth BLE connection status is changed
     *
     * @param status the status
     */
    void onConnectionStatusChanged(int status);
}
