package com.dormeren.smartms.lib.hardware.api.bluetooth.ble;

/**
 * Used to call to notify when the Bluetooth service is connected
 */
public interface IServiceListener {

    /**
     * Called every time the Bluetooth service is connected
     *
     * @param msg message that describe the service on which the event is triggered
     */
    void onServiceConnected(String msg);
}
