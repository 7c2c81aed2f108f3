package app.dispatch

import android.content.Context
import android.os.Build
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import app.hardware.HardwareMainManager

/**
 * Runs one of several start-up steps for a [Context], chosen by [kind].
 */
class StartupTask : Runnable {

    val context: Context
    val kind: Int

    constructor(context: Context, kind: Int) {
        this.context = context
        this.kind = kind
    }

    override fun run() {
        when (kind) {
            2 -> {
                val context1: Context = context
                // BLE setup is skipped when the adapter is off. From API 31 a separate setup path
                // with a completion handler is used (the bluetooth-permission path of
                // HardwareMainManager.connectBluetoothDevice; its kind-0 completion stands nowhere).
                if (STWBLEManager.getInstance().isBluetoothAdapterEnabled((context1))) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        HardwareMainManager.connectBluetoothDevice(context1, false, null)
                    } else {
                        HardwareMainManager.handleStartSocket(context1)
                    }
                }
            }
        }
    }
}
