/*
 * Receives a Bluetooth profile proxy, records the address of each connected device as the
 * manager's last device address, passes it to the manager's service listener, and then closes the
 * proxy; disconnection is only logged.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.dormeren.smartms.lib.hardware.logger.Logger;

/**
 * BLE profile listener
 */
public final class BleProfileListener implements BluetoothProfile.ServiceListener {
    public final BleManager manager;

    public BleProfileListener(BleManager bleManager) {
        manager = bleManager;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        Logger.info("BLEManager", "onServiceConnected, profile = " + profile);
        //retrieve the connected devices list
        for (BluetoothDevice device : proxy.getConnectedDevices()) {
            if (manager.serviceListener != null) {
                BleManager.lastDeviceAddress = device.getAddress();
                manager.serviceListener.onServiceConnected(device.getAddress());
            }
        }
        // The proxy is closed once its device list has been read, and with no service listener set
        // no address is recorded.
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        Logger.info("BLEManager", "onServiceDisconnected");
    }
}
