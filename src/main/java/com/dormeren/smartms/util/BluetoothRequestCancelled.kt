/*
 * When invoked, it only writes a log entry saying the Bluetooth request was cancelled, and it
 * holds no state.
 */
package com.dormeren.smartms.util

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

object BluetoothRequestCancelled : () -> Unit {

    override fun invoke() {
        STWLoggerHelper.LOGGER.i(Pair.create("BeaconUtilKt", "requestBluetoothIntent"), "BLUETOOTH", "cancel ")

    }

}
