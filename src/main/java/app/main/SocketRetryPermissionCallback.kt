package app.main

import android.content.Context
import app.callbacks.BluetoothCallback

/**
 * Handed to BaseActivity.registerForPermission when the closed Bluetooth socket waits for the
 * BLUETOOTH_CONNECT permission; it keeps the context and whether a call session was active when
 * the socket closed, which the socket retry needs.
 */
class SocketRetryPermissionCallback(
    val context: Context,
    val reloadSession: Boolean
) : BluetoothCallback
