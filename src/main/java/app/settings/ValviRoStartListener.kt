package app.settings

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback
import geolocation2.GeoCoderManager
import app.util.debug.ValueMappers
import com.dormeren.smartms.lib.core.api.Error

/**
 * Reports the lone worker start result as a boolean transaction. A null listener means only the
 * log line is written.
 */
class ValviRoStartListener(val listener: GeoCoderManager?) : ValviRoStartCallback {


    override fun onError(error: Error) {
        // The cast throws ClassCastException for any other Error type, and then no false result is
        // sent.
        error as ValviRoError
        ValueMappers.logMessage("ValviRo service failed to start :  ", error.message, STWLoggerHelper.LOGGER,
                Pair.create("IxnoTroFragment", "valviRoChanged"), "SETTINGS|SETTINGS_USER")
        listener?.sendBooleanTransaction(false)
    }

    override fun onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("IxnoTroFragment", "valviRoChanged"),
                "SETTINGS|SETTINGS_USER", "ValviRo service started successfully")
        listener?.sendBooleanTransaction(true)

    }
}
