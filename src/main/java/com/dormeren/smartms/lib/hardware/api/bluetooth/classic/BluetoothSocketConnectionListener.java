package com.dormeren.smartms.lib.hardware.api.bluetooth.classic;

/**
 * Listener for the classic socket opened on the service and custom audio accessory UUIDs;
 * instances are kept in a set, so registering the same one twice has no effect.
 */
public interface BluetoothSocketConnectionListener {
    /**
     * Interface method that is called when the socket is successfully connected on service and custom audio accessory uuids.
     */
    void onSocketConnected();

    /**
     * Interface method that is called when the socket is successfully disconnected on service and custom audio accessory uuids.
     */
    void onSocketClosed();

    /**
     * Returns the address of the last connected bluetooth device.
     */
    @Deprecated
    String getLastConnectedBluetoothDeviceAddress();
}
