package receiver

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import bluetooth.BleManager
import com.dormeren.smartms.lib.hardware.logger.Logger
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager

/**
 * Broadcast receiver with two roles: the Jitsi conference events (sent on the local broadcast
 * manager) handed to JitsiMeetManager, and (kind 9) the bond state of the BLE accessory being
 * bonded: once [device] is bonded, the BLE manager connects to it again.
 */
class StateReceiver private constructor(private val kind: Int, private val manager: JitsiMeetManager?) :
    BroadcastReceiver() {

    /** The BLE device whose bonding is awaited (kind 9). */
    @JvmField
    var device: BluetoothDevice? = null

    constructor(kind: Int) : this(kind, null)

    constructor(manager: JitsiMeetManager) : this(0, manager)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (kind != 9) {
            manager?.onBroadcastReceived(context, intent)
            return
        }
        if (context == null || intent?.action != BluetoothDevice.ACTION_BOND_STATE_CHANGED) return
        @Suppress("DEPRECATION")
        val bondedDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        if (bondedDevice == null || bondedDevice != device) return
        if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED) {
            Logger.info("BLEManager", "onReceive : device bonded, connect again.")
            BleManager.getInstance().connect(context, bondedDevice)
        }
    }
}
