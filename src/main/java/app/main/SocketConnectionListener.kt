/*
 * Reacts to classic Bluetooth socket events, mainly by retrying the socket start when the socket
 * closes. Below Android 12 the retry runs at once. From Android 12 on, the retry needs
 * BLUETOOTH_CONNECT. Without that permission, the code asks for it through the current
 * BaseActivity when the app is in the foreground, or through a notification when it is not, and
 * makes no retry itself. getLastConnectedBluetoothDeviceAddress returns the connected classic
 * device's address, or null when there is none.
 */
package app.main

import logging.LogHelper
import android.Manifest
import android.os.Build
import android.util.Pair
import androidx.appcompat.app.AppCompatActivity
import app.notification4.PermissionRequestNotifier
import app.util.CommonUtil
import app.util.PermissionUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.BluetoothSocketConnectionListener
import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.STWBluetoothClassicManager
import com.dormeren.smartms.ui.activity.BaseActivity
import text.StringFormatter

class SocketConnectionListener : BluetoothSocketConnectionListener {
    override fun getLastConnectedBluetoothDeviceAddress(): String? {
        val device = STWBluetoothClassicManager.getInstance().getBluetoothConnectedDevice(MainApplication.context)
        return device?.address
    }

    override fun onSocketClosed() {
        STWLoggerHelper.LOGGER.w(Pair.create("MainManager", "onSocketClosed"), "BLUETOOTH", "bluetooth socket closed")
        // Whether a call session is active is read once here and passed unchanged to
        // retryStartSocket or to the permission callback, so a retry after a later grant uses the
        // value seen when the socket closed.
        val reloadSession = STWCallManager.getInstance().existActiveSession()
        val context = MainApplication.context
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // no bluetooth connect permission needed
            STWBluetoothClassicManager.getInstance().retryStartSocket(reloadSession, context)
        } else {
            val isBluetoothPermissionGranted = PermissionUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
            LogHelper.logValue("isBluetoothPermissionGranted = ", isBluetoothPermissionGranted, STWLoggerHelper.LOGGER,
                    Pair.create("HardwareMainManager", "retryStartSocket"), "BLUETOOTH")

            if (isBluetoothPermissionGranted) {
                STWBluetoothClassicManager.getInstance().retryStartSocket(reloadSession, context)
            } else {
                // Requires MainApplication.instance to be set and its current activity to be an
                // AppCompatActivity; the !! and the cast throw otherwise.
                val mlastOpenedActivity = MainApplication.instance!!.currentActivity as AppCompatActivity
                // display permission request dialog
                if (CommonUtil.isApplicationInForeground(context)) {
                    if (mlastOpenedActivity is BaseActivity) {
                        val fragmentBaseActivity = mlastOpenedActivity
                        // Android returns false both before the first request and after a
                        // permanent denial, so those cases go to PermissionUtil's dialog; on true,
                        // a SocketRetryPermissionCallback is registered on the activity instead.
                        val shouldShowRequestPermission = fragmentBaseActivity.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)
                        if (shouldShowRequestPermission) {
                            val context1 = context
                            fragmentBaseActivity.registerForPermission(Manifest.permission.BLUETOOTH_CONNECT,
                                    SocketRetryPermissionCallback(context1, reloadSession))
                        } else {
                            PermissionUtil.showRequestPermissionDialog(fragmentBaseActivity, arrayOf(fragmentBaseActivity.getString(2132018753)),
                                    882, null)
                        }
                    } else {
                        // Only logs: no retry and no prompt happen on this path.
                        STWLoggerHelper.LOGGER.i(Pair.create("HardwareMainManager", "retryStartSocket"), "BLUETOOTH_LE", "activity is not an instance of BaseActivity")
                    }
                } else {
                    // In the background the request becomes a notification, and no retry is made
                    // from this path.
                    PermissionRequestNotifier(context).showPermissionNotification(55,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            context.getString(2132017302))
                }
            }
        }
    }

    override fun onSocketConnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("MainManager", "onSocketConnected"), "BLUETOOTH", "bluetooth socket connected")
    }
}
