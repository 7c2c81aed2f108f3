package com.dormeren.smartms.lib.hardware.api.bluetooth.ble;

/**
 * Used to call to get battery level
 */
public interface IBatteryLevelChanged {
    /**
     * Called when the battery level of the BLE device is changed
     *
     * @param value Battery level value
     */
    void onBatteryLevelChanged(int value);
}
