package com.dormeren.smartms.lib.hardware.api.bluetooth.ble;

/**
 * Used to call to notify the Bluetooth BLE scan status callback
 */
public interface IScanCallback {
    /**
     * Called every time the bluetooth BLE scan is started
     */
    void onScanStart();

    /**
     * Called when bluetooth scan is stopped
     */
    void onScanStopped();

}
