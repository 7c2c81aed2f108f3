package v4

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import app.media.CommonLocationUtil
import app.util.PermissionUtil

/**
 * The checks the Bluetooth and BLE managers make before scanning or connecting: Bluetooth
 * permission, BLE support, location permission and location turned on.
 */
object AudioDeviceConfig {
    @JvmStatic
    fun hasBluetoothPermission(context: Context): Boolean = PermissionUtil.hasBluetoothConnectPermission(context)

    /** The device has Bluetooth Low Energy. */
    @JvmStatic
    fun isBleSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    /** LE scans need the fine location permission. */
    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean =
        PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)

    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean = CommonLocationUtil.isLocationEnabled(context)
}
