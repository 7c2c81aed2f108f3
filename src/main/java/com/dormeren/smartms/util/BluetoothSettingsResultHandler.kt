/*
 * Takes a result Intent, ignores its contents, logs that Bluetooth connect permission was enabled
 * from the app settings, and then calls AppSettingsOpener.openAppSettings with the activity it
 * holds.
 */
package com.dormeren.smartms.util

import android.app.Activity
import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import helpers.AppSettingsOpener

class BluetoothSettingsResultHandler(private val activity: Activity) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        STWLoggerHelper.LOGGER.i(Pair.create("BeaconUtilKt", "requestBluetoothIntent"), "BLUETOOTH", "enabled bluetooth connect permission from the app settings ")
        AppSettingsOpener.openAppSettings(activity)
    }

}
