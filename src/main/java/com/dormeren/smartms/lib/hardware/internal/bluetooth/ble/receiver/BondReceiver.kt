/*
 * Listens for bond-state broadcasts and, once the device stored in device reports being bonded,
 * asks BleManager to connect to it. Other actions are ignored, and a null intent, action or
 * context is only logged.
 */
package com.dormeren.smartms.lib.hardware.internal.bluetooth.ble.receiver

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import bluetooth.BleManager
import com.dormeren.smartms.lib.hardware.logger.Logger

/**
 * Broadcast Receiver for bond state
 */
class BondReceiver : BroadcastReceiver() {

    /**
     * This is set by the owner before bonding; while it is null, the address check cannot match,
     * so no connect happens.
     */
    var device: BluetoothDevice? = null

    override fun onReceive(context: Context?, intent: Intent?) {

        intent?.let { receivedIntent ->
            receivedIntent.action?.let { action ->
                when (action) {
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        val bluetoothDevice = receivedIntent.extras?.get(BluetoothDevice.EXTRA_DEVICE) as BluetoothDevice
                        val bondState = receivedIntent.extras?.get(BluetoothDevice.EXTRA_BOND_STATE)
                        Logger.error(TAG, " bluetoothDevice ${bluetoothDevice.address}" +
                                " - bondState = $bondState" +
                                "  - bluetoothDevice.bondState = ${bluetoothDevice.bondState}")

                        // The addresses must match and both the broadcast's EXTRA_BOND_STATE and
                        // the device's own bondState must be BOND_BONDED, so BOND_BONDING events
                        // and other devices are skipped.
                        if(device?.address == bluetoothDevice.address
                            && bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED
                            && bondState == BluetoothDevice.BOND_BONDED){

                            context?.let {
                                BleManager.getInstance().connect(it, bluetoothDevice)
                            }?: let {
                                Logger.error(TAG," cnannot connect the context is null ")
                            }
                        }
                    }
                    else -> {
                    }
                }
            }?:let{
                Logger.error(TAG," action is null ")
            }
        }?:let{
            Logger.error(TAG," intent is null ")
        }
    }

    companion object {
        private const val TAG = "BondReceiver"
    }
}
