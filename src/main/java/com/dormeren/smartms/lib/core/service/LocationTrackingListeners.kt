package com.dormeren.smartms.lib.core.service

import android.util.Pair
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.geolocation.TrackingDeviceLocationCallback
import com.dormeren.smartms.lib.logger.Logger

/** Logs the outcome of starting the device location tracking when imported settings enable geolocation. */
class LocationTrackingStartListener : TrackingDeviceLocationCallback {
    override fun onSuccess() {
        Logger.i(Pair.create("SettingExportImportManager", "handleChangeGeolocation"), "SETTINGS|SETTINGS_USER", "start tracking device location succeeded")
    }

    override fun onError(error: Error?) {
        Logger.w(Pair.create("SettingExportImportManager", "handleChangeGeolocation"), "SETTINGS|SETTINGS_USER", "start tracking device location failed : $error")
    }
}

/** Logs the outcome of stopping the device location tracking when imported settings disable geolocation. */
class LocationTrackingStopListener : TrackingDeviceLocationCallback {
    override fun onSuccess() {
        Logger.i(Pair.create("SettingExportImportManager", "handleChangeGeolocation"), "SETTINGS|SETTINGS_USER", "stop tracking device location succeeded")
    }

    override fun onError(error: Error?) {
        Logger.w(Pair.create("SettingExportImportManager", "handleChangeGeolocation"), "SETTINGS|SETTINGS_USER", "stop tracking device location failed : $error")
    }
}
