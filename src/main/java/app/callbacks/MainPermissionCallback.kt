/*
 * Handles the boolean result of a permission request for MainActivity, with type choosing which of
 * two requests it serves. Type 0 starts a Bluetooth connection once the permission is granted. Any
 * other type reconnects the last accessory only when the permission is granted and STWBLEManager
 * reports no current connection.
 */
package app.callbacks

import android.util.Pair
import androidx.activity.result.ActivityResultCallback
import app.hardware.HardwareMainManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.ui.activity.MainActivity

class MainPermissionCallback(private val activity: MainActivity, private val type: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        when (type) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "mConnectBluetoothPermissionRequest"),
                    "APPLICATION",
                    "isBluetoothConnectGranted $result")
                if (result) {
                    HardwareMainManager.connectBluetooth(activity)
                }
            }
            else -> {
                // Read once, so the log line and the decision below both use the same connection
                // value.
                val connected = STWBLEManager.getInstance().isConnected
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "mScanBluetoothPermissionRequest"),
                    "APPLICATION",
                    "isBluetoothConnectGranted $result, isBlueLowEnergyConnected = $connected ")
                // When a BLE link already exists, nothing is started even though the permission
                // was granted; a refusal does nothing for either type.
                if (result && !connected) {
                    HardwareMainManager.connectLastAccessoryIfExist(activity)
                }
            }
        }
    }

}
