package com.dormeren.smartms.lib.core.service

import android.content.Context
import app.geolocation.GeolocationManager
import app.geolocation.StartTrackingCallback
import app.geolocation.StopTrackingCallback

/**
 * Applies a geolocation activation the server already holds (remote settings): the same local
 * steps as an accepted start or stop tracking request. Starting stores GeolocationActivated and
 * launches the location monitoring; stopping clears it and stops the monitoring unless an
 * emergency feature still needs it (then the LOCATION_APP_DISABLED reason is sent).
 */
object GeolocationTrackingHelper {

    @JvmStatic
    fun updateTracking(context: Context, enabled: Boolean) {
        val manager = GeolocationManager.instance ?: return
        if (enabled) {
            StartTrackingCallback(manager, context, null).onResult(true)
        } else {
            StopTrackingCallback(manager, context, null).onResult(true)
        }
    }
}
