package permission

import android.content.Context
import app.util.PermissionUtil

/**
 * The Bluetooth permission check of the Bluetooth and BLE device code (BLUETOOTH_CONNECT from
 * Android S on, always granted before): every name here is PermissionUtil.hasBluetoothConnectPermission.
 */
object AudioDeviceConfig {
    @JvmStatic
    fun hasBluetoothPermission(context: Context): Boolean = PermissionUtil.hasBluetoothConnectPermission(context)

    @JvmStatic
    fun isGranted(context: Context): Boolean = PermissionUtil.hasBluetoothConnectPermission(context)

    @JvmStatic
    fun hasPermission(context: Context): Boolean = PermissionUtil.hasBluetoothConnectPermission(context)

    @JvmStatic
    fun isSupported(context: Context): Boolean = PermissionUtil.hasBluetoothConnectPermission(context)
}
