/*
 * Receives the outcome of starting the ValviRo service and passes it to the favourite item through
 * the optional GeoCoderManager. Success cycles the item with true. An error logs the message,
 * cycles the item with false and, only when a listener was given, sets ValviRoSettings2 back to
 * disabled.
 */
package app.settings

import android.util.Pair
import app.channel.ValviRoSettings2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback
import geolocation2.GeoCoderManager
import logging.LogHelper

/**
 * With the default null listener, both callbacks only log.
 */
class ValviRoStartListener(val listener: GeoCoderManager? = null) : ValviRoStartCallback {


    override fun onError(error: ValviRoError) {
        LogHelper.logValue("ValviRo service failed to start :  ", error.message, STWLoggerHelper.LOGGER,
                Pair.create("IxnoTroFragment", "valviRoChanged"), "SETTINGS|SETTINGS_USER")
        listener?.cycleFavoriteItem(false)
        // The favourite (the only caller passing a listener) set the flag before the start; clear it again.
        if (listener != null) ValviRoSettings2.setEnabled(false)
    }

    override fun onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("IxnoTroFragment", "valviRoChanged"),
                "SETTINGS|SETTINGS_USER", "ValviRo service started successfully")
        listener?.cycleFavoriteItem(true)

    }
}
