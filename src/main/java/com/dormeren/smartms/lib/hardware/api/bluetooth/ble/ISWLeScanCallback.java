/*
 * Receives BLE scan results as a BleDevice list, or an error code.
 */
package com.dormeren.smartms.lib.hardware.api.bluetooth.ble;

import java.util.List;

public interface ISWLeScanCallback {
    void onScanCompleted(List<BleDevice> devices);

    void onScanError(int errorCode);
}
