/*
 * Handles BLE scan callbacks for a BleManager. With no target address, every LE or dual-mode
 * device seen is added to the manager's list and the scan keeps running. With an address, only the
 * matching device is added, and the scan stops as soon as that device is seen. Scan failures go to
 * the manager's listener and also stop the scan.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.BleDevice;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.ISWLeScanCallback;
import com.dormeren.smartms.lib.hardware.logger.Logger;
import app.util.PermissionUtil;

public final class ScanResultCallback extends ScanCallback {

    public final Context context;
    public final String address;
    public final BleManager manager;

    public ScanResultCallback(BleManager manager, Context context, String address) {
        super();
        this.manager = manager;
        this.context = context;
        this.address = address;
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        ISWLeScanCallback listener = manager.leScanListener;
        if (listener != null) {
            listener.onScanError(errorCode);
        }
        // The scan is stopped even when no listener is set.
        manager.stopLeScan(context);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        Context ctx = context;
        // Results are dropped without connect permission, because reading the device name and type
        // below needs it on newer Android versions.
        if (!PermissionUtil.INSTANCE.hasBluetoothConnectPermission(ctx)) {
            Logger.debug("BLEManager", "bluetooth permission required");
            return;
        }
        BluetoothDevice device = null;
        if (result != null) {
            device = result.getDevice();
        }
        String devAddr = device != null ? device.getAddress() : null;
        String addr = this.address;
        // A null or empty address means discovery mode: devices are collected and the scan is not
        // stopped here.
        if (addr == null || addr.isEmpty()) {
            if (device != null) {
                Logger.debug("BLEManager", "Scanning for BLE Device Name =" + device.getName() + " , Device Type = " + device.getType());
                if (device.getType() == 2 || device.getType() == 3) {
                    manager.addToDeviceList(new BleDevice(device, null));
                }
            }
        } else if (addr.equals(devAddr)) {
            // Reaching this branch means devAddr equals a non-empty address, so device is not
            // null.
            Logger.debug("BLEManager", "Bluetooth device is founded : BLE Device Name =" + device.getName() + " , Device Type = " + device.getType());
            // Types 2 and 3 are BluetoothDevice.DEVICE_TYPE_LE and DEVICE_TYPE_DUAL, so
            // classic-only devices are skipped.
            if (device.getType() == 2 || device.getType() == 3) {
                manager.addToDeviceList(new BleDevice(device, null));
            }
            // The scan stops on a match even when the device type was rejected and nothing was
            // added.
            manager.stopLeScan(ctx);
        } else {
            Logger.debug("BLEManager", "Found an other device");
        }
    }
}
