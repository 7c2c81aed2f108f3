package v4

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import app.media.CommonLocationUtil
import app.util.PermissionUtil
import com.dormeren.smartms.lib.logger.Logger
import java.util.Timer

/**
 * The checks the Bluetooth and BLE managers make before scanning or connecting: Bluetooth
 * permission, BLE support, location permission and location turned on.
 * R8 merged the VoIP "StopCallTimer" into this name too: the pending timer that stops a call
 * after its grace period (app.voip2.StopCallTimerTask) and its cancel.
 */
object AudioDeviceConfig {
    /** The pending stop-call timer; null when no call stop is scheduled. */
    @JvmStatic
    var stopCallTimer: Timer? = null

    /** Cancels the pending stop-call timer (the call is not stopped for the moment). */
    @JvmStatic
    fun cancelStopCallTimer() {
        val timer = stopCallTimer
        if (timer != null) {
            Logger.d(android.util.Pair.create("StopCallTimer", "cancelStopCallTimer"), "VOIP", "Cancel the timer, the call will not be stopped for the moment")
            timer.cancel()
            timer.purge()
        } else {
            Logger.d(android.util.Pair.create("StopCallTimer", "cancelStopCall"), "VOIP", "No need to cancel the timer.")
        }
        stopCallTimer = null
    }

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
