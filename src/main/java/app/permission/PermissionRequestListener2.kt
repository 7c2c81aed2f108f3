package app.permission

import android.app.Activity
import android.content.Context
import app.callbacks.BluetoothCallback

/**
 * Handed to BaseActivity.registerForPermission by HardwareMainManager when a Bluetooth permission
 * (BLUETOOTH_SCAN / BLUETOOTH_CONNECT) has to be asked again; it keeps what the retry after the
 * answer needs: the device address to connect to again, or whether the connection came from a
 * broadcast and the activity that asked.
 */
class PermissionRequestListener2 private constructor(
    val context: Context,
    val address: String?,
    val connectBroadcast: Boolean,
    val activity: Activity?
) : BluetoothCallback {

    /** Retry of the connection to the device at address (the last connected one). */
    constructor(context: Context, address: String?) : this(context, address, false, null)

    /** Retry of the connection started by a broadcast (connectBroadcast) from activity. */
    constructor(connectBroadcast: Boolean, context: Context, activity: Activity) : this(context, null, connectBroadcast, activity)
}
