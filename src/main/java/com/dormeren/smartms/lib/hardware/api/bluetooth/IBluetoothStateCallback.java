package com.dormeren.smartms.lib.hardware.api.bluetooth;

/**
 * Used to notify about bluetooth state changes
 */
public interface IBluetoothStateCallback {
    /**
     * Called every time the bluetooth is turned on
     */
    void onBluetoothTurnedOn();

    /**
     * Called every time the bluetooth is turned off
     */
    void onBluetoothTurnedOff();

    /**
     * Called every time when a device is connected
     *
     * @param address Bluetooth address
     */
    void onDeviceConnected(String address);

    /**
     * Called every time when a device is disconnected
     *
     * @param address Bluetooth address
     */
    void onDeviceDisconnect(String address);
}
