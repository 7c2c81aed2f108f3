/*
 * Runs one of several deferred actions when a timer fires the task: the integer kind picks a
 * branch of run, and target and argument hold the objects that branch casts and uses. The general
 * constructor accepts any kind, while each shorter constructor fixes one kind and fills target and
 * argument for it. Each branch casts without checking, so a task built for one kind must carry
 * objects of the types that branch expects, or run throws a ClassCastException.
 */
package app.util

import android.app.Activity
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.util.Pair
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import bluetooth.GattCallback
import com.dormeren.smartms.lib.logger.Logger
import app.geolocation.GeolocationManager
import app.attachment3.AttachmentManager
import app.process3.ProcessFormModelView
import java.util.TimerTask

class ActionTimerTask : TimerTask {

    /**
     * Selects the branch of run: values 0 to 4 have their own branches, and every other value,
     * including the 5 set by the Bluetooth constructor, takes the last branch.
     */
    val kind: Int
    val target: Any?
    val argument: Any?

    constructor(kind: Int, target: Any?, argument: Any?) : super() {
        this.kind = kind
        this.target = target
        this.argument = argument
    }

    constructor(helper: Any?, context: Context?) : super() {
        this.kind = 2
        this.argument = helper
        this.target = context
    }

    constructor(context: Context) : super() {
        this.kind = 3
        this.argument = AttachmentManager.retentionPolicy
        this.target = context
    }

    constructor(gattCallback: GattCallback, bluetoothGatt: BluetoothGatt) : super() {
        this.kind = 5
        this.argument = gattCallback
        this.target = bluetoothGatt
    }

    override fun run() {
        when (this.kind) {
            // Kind 0 asks the input method service of the activity in target to show the soft
            // keyboard for the view held in argument.
            0 -> {
                ((this.target as Activity).getSystemService("input_method") as InputMethodManager).showSoftInput(this.argument as View, 1)
            }
            1 -> {
                (this.target as AccessibilityManager).sendAccessibilityEvent(this.argument as AccessibilityEvent)
            }
            2 -> {
                Logger.i(
                    Pair.create(
                        "GeolocationAutoRefreshPositionHelper",
                        "GeolocTimerTask"
                    ), "GEOLOC_REALTIME", "on timeout reached"
                )
                // The nullable cast lets a task built with a null context log the timeout and then
                // do nothing more.
                val context = this.target as Context?
                if (context != null) {
                    // The !! throws when the geolocation manager instance has not been created
                    // yet.
                    GeolocationManager.instance!!.handleStartGeolocationEvent(context)
                }
            }
            3 -> {
                Logger.i(
                    Pair.create(
                        "AttachmentAutoDeletionHelper",
                        "AutoDeletionTimerTask"
                    ), "TIMER", "on timeout reached"
                )
                val context3 = this.target as Context
                AttachmentManager.handleAttachmentsAutoDeletion(context3)
            }
            // Kind 4 saves the process form with the context held in argument, and no shorter
            // constructor sets this kind.
            4 -> {
                val formModelView = this.target as ProcessFormModelView
                formModelView.saveProcess(this.argument as Context, true)
            }
            else -> {
                // The gatt callback in argument supplies the manager whose timer, device and
                // context are read below.
                val bleManager = (this.argument as GattCallback).manager
                // The timer is cancelled and cleared first so that a new connection attempt can
                // start a fresh one, even when discovery is skipped.
                bleManager.timer?.cancel()
                bleManager.timer = null
                // Service discovery starts only when a device is still set and the connect
                // permission is granted; a missing permission is logged, and nothing else happens.
                if (bleManager.bleDevice != null) {
                    if (!PermissionUtil.hasBluetoothConnectPermission(bleManager.context)) {
                        com.dormeren.smartms.lib.hardware.logger.Logger.error("BLEManager", "bluetooth permission required")
                    } else {
                        // discoverServices returns whether the request was started, and that
                        // result is only logged.
                        val discoverServices = (this.target as BluetoothGatt).discoverServices()
                        com.dormeren.smartms.lib.hardware.logger.Logger.info("BLEManager", "onConnectionStateChange : Attempting to start service discovery, discoverServices = $discoverServices")
                    }
                }
            }
        }
    }
}
