/*
 * When invoked, logs that Bluetooth connect permission was granted and then calls
 * AppSettingsOpener.openAppSettings with the activity it holds.
 */
package com.dormeren.smartms.util

import android.app.Activity
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import helpers.AppSettingsOpener

class BluetoothPermissionGrantedHandler(private val activity: Activity) : () -> Unit {

    override fun invoke() {
        STWLoggerHelper.LOGGER.i(Pair.create("BeaconUtilKt", "requestBluetoothIntent"), "BLUETOOTH", "Bluetooth connect permission is granted ")
        AppSettingsOpener.openAppSettings(activity)
    }

}
